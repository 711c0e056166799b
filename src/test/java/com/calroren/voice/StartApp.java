/*
 * Launches MainActivity through AppTestSupport, prints the title of every tab and the name of
 * every card in the list, then sizes the window's decor view by hand and draws it into a bitmap.
 * The @Config qualifiers and the pixel sizes below must agree, or the image and the layout differ.
 * Runs as a JUnit test method only so Robolectric can host the app.
 */
package com.calroren.voice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.calroren.voice.ui.main.MainActivity;
import com.calroren.voice.ui.main.fragment.IndexCardAdapter;
import com.jugao.voice.R;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not one of the tests): runs the app under Robolectric against the
 * API server stand-in, prints the main screen and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * JUnit only applies a rule held in a public field, so AppTestSupport runs around start() as
     * it does in the real tests.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView cards = activity.findViewById(R.id.fragment_index_recycler);
        // Casts the adapter to IndexCardAdapter, so this only works while the visible list is the
        // first index page.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            System.out.println("card: " + ((IndexCardAdapter) cards.getAdapter()).getPackageEntity(i).name);
        }
        View window = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured w360dp-h640dp at xhdpi, where one dp is two pixels.
        // The view must be measured and laid out before draw(), or it has zero size and paints
        // nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        // ARGB_8888 takes four bytes per pixel, so 720 * 1280 * 4 = 3,686,400 bytes.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // FileOutputStream throws if the target directory does not exist. PNG is lossless, so the
        // quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}

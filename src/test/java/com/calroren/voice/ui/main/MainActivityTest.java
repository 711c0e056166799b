/*
 * Drives MainActivity end to end under Robolectric. It checks what the first screen shows, the
 * delayed playback after a card is tapped, and where the tab slider image is drawn. Time is
 * advanced by idling the main looper, and MediaPlayer instances are collected by
 * AppTestSupport.capturePlayers.
 */
package com.calroren.voice.ui.main;

import static com.calroren.voice.AppTestSupport.capturePlayers;
import static com.calroren.voice.AppTestSupport.launch;
import static com.calroren.voice.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.calroren.voice.AppTestSupport;
import com.calroren.voice.data.DataManager;
import com.calroren.voice.ui.main.fragment.IndexCardAdapter;
import com.calroren.voice.ui.view.SliderLayout;
import com.jugao.voice.R;
import com.youth.banner.Banner;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void startShowsBannerTabsAndFirstPageFromServer() throws Exception {
        MainActivity activity = launch();

        Banner banner = activity.findViewById(R.id.banner);
        // Banner keeps its ViewPager as child 0, and the test expects three banner pages.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        XTabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        // There is one pager page per tab, so both counts must be five.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("热门", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(4).getText());
        RecyclerView cards = activity.findViewById(R.id.fragment_index_recycler);
        // Nine cards is the size of the first page. The load-more test in
        // IndexPackageListFragmentTest starts from this count.
        assertEquals(9, cards.getAdapter().getItemCount());
        assertEquals("大家好", ((IndexCardAdapter) cards.getAdapter()).getPackageEntity(0).name);
    }

    @Test
    public void clickedCardPlaysItsVoiceAfterTheDelay() throws Exception {
        MainActivity activity = launch();
        // The delay is saved after launch but before the tap, so the click handler reads two
        // seconds.
        DataManager.getInstance().saveConfigDelaySecond(2);
        List<MediaPlayer> players = capturePlayers();
        RecyclerView cards = activity.findViewById(R.id.fragment_index_recycler);

        tap(cards, cards.getChildAt(0));
        // 1900 ms is just under the 2000 ms delay, so no player may exist yet. The next 200 ms
        // brings the total to 2100 ms, past the delay, and exactly one player must then be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(players.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        String url = ((IndexCardAdapter) cards.getAdapter()).getPackageEntity(0).url;
        // The player must be given the tapped card's url, compared as a Robolectric DataSource.
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sliderFollowsTheTabWidthsWhileThePageScrolls() throws Exception {
        MainActivity activity = launch();
        XTabLayout tabs = activity.findViewById(R.id.tab_layout);
        // A longer title on tab 1 makes it wider than tab 0. Idling the looper runs the layout
        // pass that measures the new width.
        tabs.getTabAt(1).setText("很长很长的分类名");
        shadowOf(Looper.getMainLooper()).idle();
        SliderLayout slider = activity.findViewById(R.id.slider);
        ColorDrawable image = new ColorDrawable();
        slider.setSliderImage(image);
        // Drawing on a plain Canvas makes SliderLayout set the bounds of its image. This needs
        // NATIVE graphics mode.
        slider.draw(new Canvas());
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        int w0 = strip.getChildAt(0).getMeasuredWidth(), w1 = strip.getChildAt(1).getMeasuredWidth();
        int h = slider.getHeight();
        assertTrue(w1 > w0);
        // Rect takes left, top, right, bottom. For example, with w0 = 200 and h = 60 the expected
        // bounds are (10, 20, 180, 50).
        assertEquals(new Rect(h / 6, w0 / 10, w0 - w0 / 10, h - h / 6), image.getBounds());

        // The listener is called directly with position 0 and offset 0.6, which is the state 60%
        // of the way from page 0 to page 1.
        new SliderLayout.SliderOnPageChangeListener(tabs, slider).onPageScrolled(0, 0.6f, 0);
        slider.draw(new Canvas());
        // The width is linear between the two tab widths and the int cast truncates it. With w0 =
        // 200 and w1 = 300 it is 200 + 100 * 0.6 = 260, giving bounds (h/6, 26, 234, h - h/6).
        int width = (int) (w0 + (w1 - w0) * 0.6f);
        assertEquals(new Rect(h / 6, width / 10, width - width / 10, h - h / 6), image.getBounds());
    }
}

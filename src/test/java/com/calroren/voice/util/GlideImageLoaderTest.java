/*
 * Checks that GlideImageLoader creates a QMUIRadiusImageView with 8 dp corners and shows a bundled
 * drawable for a known banner address. The load is asynchronous, so the test polls until the view
 * holds a bitmap.
 */
package com.calroren.voice.util;

import static com.calroren.voice.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageLoaderTest {
    @Test
    public void knownBannerShowsTheLocalDrawableInARoundedView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlideImageLoader loader = new GlideImageLoader();
        ImageView view = loader.createImageView(context);
        // The expected radius is 8 dp converted to pixels by DensityUtil for the test density.
        assertEquals(DensityUtil.dip2px(context, 8f), ((QMUIRadiusImageView) view).getCornerRadius());

        // The address is not reachable: only the local banner2 (green) can show.
        loader.displayImage(context, "http://banner.invalid/a/971ccc57198c063e9203aab6983725f8.jpg", view);
        // Polls because the load finishes later. The check is on the pixel at (0, 0), an opaque
        // ARGB value.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF66BB6A);
    }
}

package com.calroren.voice.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public class DensityUtil {
    /** dp to px, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The whole screen's size in px. */
    public static Size getDevicePx(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}

/*
 * Checks the overlay permission and starts or stops FloatService, which draws the floating button.
 * Below Android M the permission is granted at install, so Settings.canDrawOverlays is only asked
 * on M and later.
 */
package com.calroren.voice.floatdialg;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * The floating "变声" button over other apps.
 */
public class FloatDialogHelper {
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void startFloatService(Context context) {
        context.startService(new Intent(context, FloatService.class));
    }

    public static void stopFloatService(Context context) {
        context.stopService(new Intent(context, FloatService.class));
    }
}

/*
 * Adds a button to the WindowManager when the service is created and removes it when the service
 * is destroyed, so the button lives exactly as long as the service. It is a started, unbound
 * service that FloatDialogHelper starts and stops. Tapping the button brings up MainActivity.
 */
package com.calroren.voice.floatdialg;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.calroren.voice.ui.main.MainActivity;

/**
 * Shows a "变声" button over other apps while it runs; the button opens MainActivity.
 */
public class FloatService extends Service {
    private Button button;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        button = new Button(this);
        button.setText("变声");
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        button.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        // Overlays need TYPE_APPLICATION_OVERLAY from Android O on, and earlier versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the end edge (the right in left-to-right layouts) and centred vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        getSystemService(WindowManager.class).addView(button, params);
    }

    @Override
    public void onDestroy() {
        // Removes the view added in onCreate; without this the overlay window would outlive the
        // service.
        getSystemService(WindowManager.class).removeView(button);
        super.onDestroy();
    }
}

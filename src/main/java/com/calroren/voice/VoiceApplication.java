/*
 * Sets up the DataManager singleton when the process starts, before any activity or service can
 * call DataManager.getInstance().
 */
package com.calroren.voice;

import android.app.Application;

import com.calroren.voice.data.DataManager;

public class VoiceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
    }
}

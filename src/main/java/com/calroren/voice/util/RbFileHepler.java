package com.calroren.voice.util;

import android.content.Context;

import java.io.File;

/**
 * Where recordings are kept. context is set by the screens that record or list recordings.
 */
public class RbFileHepler {
    public static Context context;

    /** The app's record folder, made if absent. */
    public static String getNewRecordFileStorageFolder() {
        File folder = new File(context.getExternalFilesDir(null), "record");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}

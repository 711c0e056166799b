/*
 * Keeps the app-wide settings in the private "config" SharedPreferences file, and keeps fetched
 * package-list pages in memory for the rest of the process, keyed by category and page. init()
 * must run first, because getInstance() returns null until then. Pages are put by
 * RxRemoteDataFetcher on an io-scheduler thread and read by IndexCardAdapter, so the page map is a
 * ConcurrentHashMap.
 */
package com.calroren.voice.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's settings, on SharedPreferences, and the package pages fetched in this run, per category.
 */
public class DataManager {
    private static DataManager instance;
    private final SharedPreferences sp;
    private final Map<String, List<PackageEntity>> packagePages = new ConcurrentHashMap<>();

    private DataManager(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity alive. A second
        // init replaces the instance and its cached pages.
        instance = new DataManager(context.getApplicationContext());
    }

    public static DataManager getInstance() {
        return instance;
    }

    public void setPrivacyPopupDialogAllowed() {
        sp.edit().putBoolean("privacy_allowed", true).apply();
    }

    public boolean isConfigShowFloatDialog() {
        return sp.getBoolean("float_dialog", false);
    }

    public void saveConfigFloatDialog(boolean show) {
        sp.edit().putBoolean("float_dialog", show).apply();
    }

    public int getConfigDelaySecond() {
        // Defaults to 0 seconds, meaning playback at once, until a delay has been chosen.
        return sp.getInt("delay_second", 0);
    }

    public void saveConfigDelaySecond(int second) {
        sp.edit().putInt("delay_second", second).apply();
    }

    public void savePackageListPage(int category, int page, List<PackageEntity> packages) {
        // The key joins both numbers, e.g. category 2, page 3 gives "2/3". A page saved again
        // replaces the earlier list.
        packagePages.put(category + "/" + page, packages);
    }

    /** null when that page has not been fetched. */
    public List<PackageEntity> getPackageListPage(int category, int page) {
        return packagePages.get(category + "/" + page);
    }
}

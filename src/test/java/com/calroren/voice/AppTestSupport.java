package com.calroren.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pinode.serveradapter.UserCenter;

import com.calroren.voice.http.FetchStratgyManager;
import com.calroren.voice.http.RxRemoteDataFetcher;
import com.calroren.voice.ui.main.MainActivity;
import com.jugao.voice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Shared by the tests. As a rule: points the app at the API server stand-in and forgets what an earlier
 * test fetched or set before each test, and closes the screens it launched after it.
 */
public class AppTestSupport extends ExternalResource {
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        RxRemoteDataFetcher.BASE_URL = ApiServer.startForApp();
        ReflectionHelpers.setStaticField(FetchStratgyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    /** Launches the app as the launcher does, and waits until page 1 of the first category shows. */
    public static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
        ActivityController<? extends MainActivity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        launched.add(controller);
        RecyclerView cards = controller.get().findViewById(R.id.fragment_index_recycler);
        waitFor(() -> cards.getAdapter().getItemCount() > 0 && cards.getChildCount() > 0);
        return controller.get();
    }

    /** Pauses and resumes the last launched main screen, as leaving it for another screen does. */
    public static void pauseAndResume() {
        launched.get(launched.size() - 1).pause().resume();
    }

    /** The view an activity set as its content. */
    public static View contentOf(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Shows the main screen's page at index (0 is the first category) and returns the activity. */
    public static MainActivity showPage(MainActivity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Players made from now on; every data source plays. */
    public static List<MediaPlayer> capturePlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Clicks the view with that text in the latest dialog. */
    public static void clickInDialog(String text) {
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest permission request with a denial of all, as the system does. */
    public static void denyPermissions(Activity activity) {
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a child of parent the way a finger does: down and up at its centre. */
    public static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 20 ms at a time, until the condition holds; at most 250 steps. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    /** The first view under root whose text is the given text, or null. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

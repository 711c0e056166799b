/*
 * Tests the "mine" page, tab index 4. Each row either opens a screen, shows a dialog, starts or
 * stops FloatService, saves a preference or writes the clipboard. Started activities are taken one
 * at a time from the shadow's queue, so the checks must come in the same order as the clicks.
 * Activities opened this way are then built with Robolectric from the recorded intent, so their
 * own content can be checked too.
 */
package com.calroren.voice.ui.main.fragment;

import static com.calroren.voice.AppTestSupport.clickInDialog;
import static com.calroren.voice.AppTestSupport.contentOf;
import static com.calroren.voice.AppTestSupport.launch;
import static com.calroren.voice.AppTestSupport.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.pinode.serveradapter.VipUser;

import com.calroren.voice.AppTestSupport;
import com.calroren.voice.DelayActivity;
import com.calroren.voice.ShopActivity;
import com.calroren.voice.floatdialg.FloatService;
import com.calroren.voice.ui.MyRecordActivity;
import com.calroren.voice.ui.main.BootStrapActivity;
import com.calroren.voice.ui.main.MainActivity;
import com.calroren.voice.util.RbFileHepler;
import com.jugao.voice.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private static final int MINE_PAGE = 4;

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * getNextStartedActivity takes the intent off the queue, so each call checks the next click.
     * If nothing was started, it returns null and getComponent throws.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rowsOpenTheirScreensAndTheChosenDelayShows() throws Exception {
        MainActivity activity = showPage(launch(), MINE_PAGE);
        TextView delay = activity.findViewById(R.id.mine_list_textview2);
        // The page shows this text when no delay has been saved.
        assertEquals("不延迟", delay.getText().toString());

        activity.findViewById(R.id.re00).performClick();
        // ShopActivity is built from the intent that was actually started, so its content reflects
        // the current user, who is not VIP.
        Activity shop = Robolectric.buildActivity(ShopActivity.class, next(activity, ShopActivity.class)).setup().get();
        assertTrue(((TextView) contentOf(shop)).getText().toString().contains("还不是会员"));
        activity.findViewById(R.id.re1).performClick();
        next(activity, MyRecordActivity.class);
        activity.findViewById(R.id.btn_jc).performClick();
        next(activity, BootStrapActivity.class);
        activity.findViewById(R.id.btn_wf).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // Clicking the help_text button in the help dialog must close it.
        clickInDialog(activity.getString(R.string.help_text));
        assertFalse(help.isShowing());

        activity.findViewById(R.id.re2).performClick();
        // In DelayActivity, list position 2 is the "延迟2秒" choice. Picking it finishes the
        // activity, and pausing and resuming the main activity makes the page read the saved delay
        // again.
        Activity delays = Robolectric.buildActivity(DelayActivity.class, next(activity, DelayActivity.class)).setup().get();
        ((ListView) contentOf(delays)).performItemClick(null, 2, 2);
        assertTrue(delays.isFinishing());
        AppTestSupport.pauseAndResume();
        assertEquals("延迟2秒", delay.getText().toString());
    }

    @Test
    public void myRecordsListsTheRecordingsAndOpensOne() throws Exception {
        // The static context must be set before MyRecordActivity or getNewRecordFileStorageFolder
        // uses it.
        RbFileHepler.context = RuntimeEnvironment.getApplication();
        Activity none = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        assertTrue(((TextView) contentOf(none)).getText().toString().contains("还没有录音"));
        // createNewFile returns false if the file already exists, so the folder must start empty
        // for this test.
        File file = new File(RbFileHepler.getNewRecordFileStorageFolder(), "record_1.wav");
        assertTrue(file.createNewFile());

        // A second activity is built because the first one read the folder during setup, before
        // the file existed.
        Activity records = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        ((ListView) contentOf(records)).performItemClick(null, 0, 0);
        // The only recording is at position 0, and its path must arrive as the filePath extra.
        assertEquals(file.getPath(), next(records, com.calroren.voice.voicemakeup.VoiceMakeUpActivity.class).getStringExtra("filePath"));
    }

    @Test
    public void floatWindowWithoutOverlayPermissionAsksForIt() throws Exception {
        MainActivity activity = showPage(launch(), MINE_PAGE);
        activity.findViewById(R.id.re3).performClick();
        // Robolectric grants no overlay permission by default, so clicking the row shows the
        // dialog that asks for it.
        clickInDialog("去授权");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void vipSwitchesTheFloatWindowOnAndOff() throws Exception {
        // With the overlay permission granted and a VIP user, the row switches the float window
        // directly. The first click starts FloatService and the second click stops it.
        ShadowSettings.setCanDrawOverlays(true);
        VipUser.make();
        MainActivity activity = showPage(launch(), MINE_PAGE);
        SwitchCompat button = activity.findViewById(R.id.mine_list_switch_button);

        activity.findViewById(R.id.mine_list_switch_box).performClick();
        assertTrue(button.isChecked());
        assertEquals(FloatService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.mine_list_switch_box).performClick();
        assertFalse(button.isChecked());
        assertEquals(FloatService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rewardAdSwitchesTheFloatWindowOnForUsersWhoAreNotVip() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = showPage(launch(), MINE_PAGE);

        activity.findViewById(R.id.re3).performClick();
        // A user who is not VIP is asked first; choosing this button ends with the switch on and
        // FloatService started.
        clickInDialog("确定");
        assertTrue(((SwitchCompat) activity.findViewById(R.id.mine_list_switch_button)).isChecked());
        assertEquals(FloatService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void privacyAgreeStoresTheConsent() throws Exception {
        MainActivity activity = showPage(launch(), MINE_PAGE);
        activity.findViewById(R.id.re4).performClick();
        clickInDialog("同意");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The consent is stored under privacy_allowed in the "config" preferences.
        assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("privacy_allowed", false));
    }

    @Test
    public void feedbackWithoutAMailAppCopiesTheQqGroup() throws Exception {
        MainActivity activity = showPage(launch(), MINE_PAGE);
        activity.findViewById(R.id.re5).performClick();
        // With no mail app installed, clicking shows two toasts and copies the xk_qq_group string.
        assertEquals(2, ShadowToast.shownToastCount());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(activity.getString(R.string.xk_qq_group), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clearing the clipboard first proves that the re6 click wrote the string itself.
        clipboard.clearPrimaryClip();
        activity.findViewById(R.id.re6).performClick();
        assertEquals(activity.getString(R.string.xk_copy_success), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.xk_qq_group), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

/*
 * Builds the "mine" settings page: rows open the shop, records, delay and bootstrap screens, show
 * the privacy dialog, send feedback and switch the floating dialog service. Turning the floating
 * dialog on requires overlay permission and either VIP status or a watched rewarded video; the ad
 * is preloaded in onCreateView for non-VIP users and only shown when the user confirms. The stored
 * switch state in DataManager is the single source for the on-screen switch, which updataDialog
 * redraws after every change and on each resume. onRewardVerify and openFloat share the same
 * toggle logic on that stored flag.
 */
package com.calroren.voice.ui.main.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import cn.pinode.serveradapter.UserCenter;
import cn.pinode.serveradapter.model.LoginData;

import com.calroren.voice.DelayActivity;
import com.calroren.voice.ShopActivity;
import com.calroren.voice.config.TTAdManagerHolder;
import com.calroren.voice.data.DataManager;
import com.calroren.voice.floatdialg.FloatDialogHelper;
import com.calroren.voice.ui.MyRecordActivity;
import com.calroren.voice.ui.main.BootStrapActivity;
import com.calroren.voice.ui.main.PrivacyPopupDialog;
import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.util.FeedbackUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jugao.voice.R;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public class MineFragment extends Fragment {

    /**
     * Log tag for the ad callbacks below.
     */
    private static final String TAG = "RewardVideoActivity";
    /**
     * Ad loader created in onCreateView; loadAd depends on it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Rewarded video kept from the latest successful load and shown only by showDialog's positive
     * action; null until a load succeeds.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Read by getExtraInfo from the host activity's intent; decides whether loadAd requests an
     * express size.
     */
    private boolean mIsExpress = false; //是否请求模板广告
    View inflate;
    private TextView textView;
    /**
     * Host activity cached in onCreateView and used by the click handlers, permission dialog and
     * float service calls.
     */
    private FragmentActivity activity;
    private SwitchCompat mine_list_switch_button;

    public PrivacyPopupDialog privacyPopupDialog;
    View.OnClickListener onPopUpDialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Each button in PrivacyPopupDialog carries its choice as a String tag; tags other
            // than "disagree" and "agree" are ignored.
            String status = (String) view.getTag();
            if (status.equals("disagree")) {
                privacyPopupDialog.dismiss();
                ActivityManager am = (ActivityManager) getActivity()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Disagreeing ends every task of the app and then the process, so no screen stays
                // open after the refusal.
                List<ActivityManager.AppTask> appTasks = am.getAppTasks();
                for (ActivityManager.AppTask task : appTasks
                ) {
                    task.finishAndRemoveTask();
                }
                System.exit(0);
            } else if (status.equals("agree")) {
                privacyPopupDialog.dismiss();
                // Agreeing records the consent in DataManager.
                DataManager.getInstance().setPrivacyPopupDialogAllowed();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.activity_setup, container ,false);

        // Stores the application context in a static field of RbFileHepler, so it outlives this
        // fragment.
        RbFileHepler.context = getActivity().getApplicationContext();

        activity = getActivity();

        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        //创建TTAdNative对象

        mTTAdNative = ttAdManager.createAdNative(activity);

        //获取上个界面传来的值：模板广告（按照模板广告规则设置的广告）or 非模板广告（原生广告）
        getExtraInfo();
        UserCenter userCenter = UserCenter.getInstance(getContext());

        LoginData loginData=  userCenter.getData();

        // VIP users skip the ad preload since openFloat never asks them to watch one.
        if(loginData != null && loginData.isVip()){
            Log.e("--","vip");


        }else{
            // Preloads the ad so it is ready when showDialog's positive action runs.
            loadAd("your_reward_video_code_id");
        }


        RelativeLayout re1        = inflate.findViewById(R.id.re1);
        RelativeLayout re2        = inflate.findViewById(R.id.re2);
        RelativeLayout re3        = inflate.findViewById(R.id.re3);
        RelativeLayout re4        = inflate.findViewById(R.id.re4);
        RelativeLayout re5        = inflate.findViewById(R.id.re5);
        ImageView      btn_wf     = inflate.findViewById(R.id.btn_wf);
        ImageView      btn_jc = inflate.findViewById(R.id.btn_jc);
        textView =  inflate.findViewById(R.id.mine_list_textview2);
        LinearLayout   mine_list_switch_box = inflate.findViewById(R.id.mine_list_switch_box);
        mine_list_switch_button  =inflate.findViewById(R.id.mine_list_switch_button);
        // The switch only displays the stored flag; taps reach openFloat through its surrounding
        // box instead of toggling the switch directly.
        mine_list_switch_button.setClickable(false);
        inflate.findViewById(R.id.re00).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ShopActivity.class));
        });
        re1.setOnClickListener(view -> {

            Intent intent = new Intent();

            intent.setClass(activity, MyRecordActivity.class);

            startActivity(intent);
        });
        re2.setOnClickListener(v -> {
            Intent intent = new Intent();

            intent.setClass(activity, DelayActivity.class);

            startActivity(intent);
        });
        re3.setOnClickListener(v -> {
            openFloat();
        });
        mine_list_switch_box.setOnClickListener(v -> {
            openFloat();
        });
        re4.setOnClickListener(v -> {
            privacyPopupDialog = new PrivacyPopupDialog(getContext(), onPopUpDialogClickListener);
            privacyPopupDialog.show();
        });
        re5.setOnClickListener(view -> {
            Intent itemIntent = FeedbackUtil.getFeedbackIntent(activity);
            // Without an email app the QQ group string is copied to the clipboard as the fallback
            // and both Toasts are shown.
            if (itemIntent == null) {
                Toast.makeText(activity, "未找到Email App，请使用QQ反馈", Toast.LENGTH_SHORT).show();
                Toast.makeText(activity, getString(R.string.xk_copy_success), Toast.LENGTH_SHORT).show();
                FeedbackUtil.copy(activity, getString(R.string.xk_qq_group));
            } else {
                activity.startActivity(itemIntent);
            }
        });
        inflate.findViewById(R.id.re6).setOnClickListener(view -> {
            FeedbackUtil.copy(activity, getString(R.string.xk_qq_group));
            Toast.makeText(activity, getString(R.string.xk_copy_success), Toast.LENGTH_SHORT).show();
        });
        btn_wf.setOnClickListener(v-> {
            onButtonRightTextClicked();
        });
        btn_jc.setOnClickListener(v-> {
            Intent intent = new Intent();
            intent.setClass(activity, BootStrapActivity.class);
            startActivity(intent);
        });


        return inflate;
    }

    /**
     * Permission is checked first; with it, an enabled flag is turned off for anyone, while
     * turning it on needs VIP or goes through the ad dialog, whose reward callback finishes the
     * change.
     */
    private void openFloat() {
        boolean show  = DataManager.getInstance().isConfigShowFloatDialog();
        if(!FloatDialogHelper.hasPermission(activity)){
            showFloatDialogPermissonDialog();
        }else {
            UserCenter userCenter = UserCenter.getInstance(getContext());
            LoginData loginData =  userCenter.getData();
            if(show){
                // Saving !show writes false here, since show is true in this branch.
                DataManager.getInstance().saveConfigFloatDialog(!show);
                updataDialog();

                FloatDialogHelper.stopFloatService(activity);
            }else{
                if(loginData !=null && loginData.isVip()){
                    DataManager.getInstance().saveConfigFloatDialog(!show);
                    updataDialog();

                    FloatDialogHelper.startFloatService(activity);
                }else{
                    showDialog(getActivity());
                }
            }
        }


    }

    /**
     * "去广告" opens ShopActivity; the positive action plays the preloaded ad and does nothing if no
     * load has succeeded yet.
     */
    private void showDialog(Context context) {
        new QMUIDialog.MessageDialogBuilder(context)
                .setTitle("观看完广告就可以使用了")
                .setMessage("确定要使用吗？？")
                .setSkinManager(QMUISkinManager.defaultInstance(context))
                .addAction("去广告", (dialog, index) -> {

                    Intent intent = new Intent(context, ShopActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }).addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, (dialog, index) -> {

                    dialog.dismiss();
                    if (mttRewardVideoAd != null) {
                        mttRewardVideoAd.showRewardVideoAd(getActivity());
                    }
                }).create().show();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Redrawn on each resume so the switch matches the stored flag after changes made
        // elsewhere.
        updataDialog();


        textView.setVisibility(View.VISIBLE);
        int configDelaySecond = DataManager.getInstance().getConfigDelaySecond();
        // A stored delay of 0 shows "不延迟"; any other value is formatted, so 5 becomes "延迟5秒".
        if (configDelaySecond == 0) {
            textView.setText("不延迟");
        } else {
            textView.setText(String.format("延迟%d秒", configDelaySecond));
        }

    }

    /**
     * Copies the stored floating-dialog flag into the switch.
     */
    private void updataDialog() {
        boolean showDialog  = DataManager.getInstance().isConfigShowFloatDialog();

        mine_list_switch_button.setChecked(showDialog);
    }

    public void showFloatDialogPermissonDialog() {
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("悬浮窗权限设置")
                .setMessage("您需要打开系统悬浮窗权限，才能正常使用悬浮窗功能，现在立即去授权？")
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                    Toast.makeText(activity, "您尚未开启系统悬浮窗权限，将无法正常使用悬浮框功能", Toast.LENGTH_LONG).show();
                }).addAction("去授权", (dialog, index) -> {
                    dialog.dismiss();
                    // Below Android M nothing opens, since the overlay settings screen is only
                    // sent from M upward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        // Opens the system overlay permission screen for this package with request
                        // code 0.
                        activity.startActivityForResult(intent, 0);
                    }
                }).show();
    }

    private void getExtraInfo() {
        Intent intent = activity.getIntent();
        // A host started without an intent leaves mIsExpress false.
        if (intent == null) {
            return;
        }
        mIsExpress = intent.getBooleanExtra("is_express", false);
    }

    /**
     * 加载广告
     */
    private void loadAd(String codeId) {

        //创建广告请求参数AdSlot
        AdSlot adSlot;
        // The express slot differs from the other only by the accepted view size of 500 x 500 dp.
        if (mIsExpress) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId) //广告位id
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    //期望的模板广告大小,单位dp
                    .setExpressViewAcceptedSize(500,500)
                    .setUserID("user123")//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：竖屏
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId) //广告位id
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setUserID("user123")//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：竖屏
                    .build();
        }
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError: " + code + ", " + message);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is only stored here, not shown; showing waits for the dialog
                // confirmation.
                Log.e(TAG, "onRewardVideoAdLoad");
                //保存加载好的广告，待用户确认后展示
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                        //播放完成后预加载下一个广告
                        loadAd("your_next_reward_video_code_id");
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The reward toggles the stored flag: an enabled flag is turned off and
                        // the service stopped, otherwise the flag is enabled only if overlay
                        // permission is granted.
                        boolean show  = DataManager.getInstance().isConfigShowFloatDialog();

                        if(show){
                            DataManager.getInstance().saveConfigFloatDialog(false);
                            updataDialog();
                            FloatDialogHelper.stopFloatService(activity);
                            return;
                        }
                        if(!FloatDialogHelper.hasPermission(activity)){
                            showFloatDialogPermissonDialog();
                        }else{
                            // With show false here, !show writes true.
                            DataManager.getInstance().saveConfigFloatDialog(!show);
                            updataDialog();
                            FloatDialogHelper.startFloatService(activity);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A shown ad does not show again, so a skipped one is replaced as a
                        // finished one is.
                        loadAd("your_next_reward_video_code_id");
                    }
                });
            }
        });
    }


    /**
     * Shows the help dialog with no dismiss listener.
     */
    public void onButtonRightTextClicked() { popUpHelpDialog(null);
    }
    public void popUpHelpDialog(DialogInterface.OnDismissListener dismissListener ){
        // The layout is inflated without a parent, so the dialog's setView provides its container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_help_dialog, null, false);
        AlertDialog ad = new AlertDialog.Builder(getContext(),R.style.MyDialog)
                .setView(view)
                .create();
        // Tapping anywhere on the help content closes the dialog, as does back or an outside touch
        // since it is cancelable.
        view.setOnClickListener(x -> {
            ad.dismiss();
        });
        // A null listener, as passed by onButtonRightTextClicked, leaves no dismiss callback.
        ad.setOnDismissListener(dismissListener);
        ad.setCancelable(true);
        ad.show();
    }}

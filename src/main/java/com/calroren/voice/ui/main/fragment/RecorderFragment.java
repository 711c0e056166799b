/*
 * A fragment that records audio with one toggle button. Each tap asks again for storage and
 * microphone permissions. The tap then either starts a recording, with the bar chart running and a
 * mm:ss timer, or stops it and resets the screen. The button's selected state is the flag for
 * "recording now", and the timer task and onDestroyView both read it. RecordManager writes the
 * file to the folder given by RbFileHepler. Its result listener then opens VoiceMakeUpActivity
 * with the file path, or shows an error toast when no file exists.
 */
package com.calroren.voice.ui.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calroren.voice.ui.BarChartView;
import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.voicemakeup.VoiceMakeUpActivity;
import com.jugao.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.util.Timer;
import java.util.TimerTask;

public class RecorderFragment extends Fragment {
    private static final int RECORD_PERMISSIONS_CODE = 1;
    /**
     * Asked for once when the view is created. The answer comes back to onRequestPermissionsResult
     * and is matched there by RECORD_PERMISSIONS_CODE.
     */
    private static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private View mainButton;
    private TextView rec_tv;
    //记录是当前录制文件的本地文件路径。
    public String currentFilePath = "";
    public long recordingStartTimestamp = 0;
    FragmentActivity activity;
    public TextView textViewTimer;
    private BarChartView barChartView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_record, container, false);
        // RbFileHepler keeps a context in a static field. The application context is stored here,
        // not the activity.
        RbFileHepler.context = getActivity().getApplicationContext();
        activity = getActivity();
        // This is the fragment's own request, so the result goes to this fragment's
        // onRequestPermissionsResult below.
        requestPermissions(RECORD_PERMISSIONS, RECORD_PERMISSIONS_CODE);
        barChartView = view.findViewById(R.id.chart);
        textViewTimer = view.findViewById(R.id.time_tv);
        mainButton = view.findViewById(R.id.rec_re);
        mainButton.setOnClickListener(v -> {
            // RxPermissions emits true only when all three permissions are granted. The request
            // repeats on every tap, so revoking a permission in settings is caught before the next
            // recording.
            new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> {
                if (granted) {
                    // Selected means a recording is running, so the tap stops it. Otherwise the
                    // tap starts one.
                    if (mainButton.isSelected()) {
                        reset();
                        barChartView.stop();
                    } else {
                        barChartView.start();
                        mainButton.setSelected(true);
                        rec_tv.setText("录制中");
                        // Any leftover timer is cancelled first, so only one task ever writes to
                        // the timer label.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        timer = new Timer();
                        recordingStartTimestamp = System.currentTimeMillis();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                String mMin, mSecond;
                                // Worked example: 125300 ms elapsed gives second = 125 and min =
                                // 2, which formats as "02:05". Minutes are padded only to two
                                // digits, so 100 minutes or more shows three.
                                int second = (int) ((System.currentTimeMillis() - recordingStartTimestamp) / 1000);
                                int min = second / 60;
                                mMin = min + "";
                                mSecond = second % 60 + "";
                                if (mSecond.length() == 1) {
                                    mSecond = "0" + mSecond;
                                }
                                if (mMin.length() == 1) {
                                    mMin = "0" + mMin;
                                }
                                final String mm = mMin + ":" + mSecond;
                                // 计时器在后台线程运行，界面更新需回到主线程. A tick queued before a stop
                                // is dropped so that it cannot overwrite the reset label.
                                textViewTimer.post(() -> {
                                    if (mainButton.isSelected()) {
                                        textViewTimer.setText(mm);
                                    }
                                });
                            }
                        }, 0, 100);
                        // Recording starts only after the button, label, chart and timer are
                        // already in the recording state.
                        startVoiceRecorder();
                    }
                } else {
                    // Oups permission denied
                    Toast.makeText(activity, "录音出现错误:请检查是否有些权限没有提供（录音、文件读写）", Toast.LENGTH_SHORT).show();
                }
            });
        });

        rec_tv = view.findViewById(R.id.rec_tv);
        return view;
    }

    /**
     * The button is deselected first. Ticks already posted by the timer check that flag and are
     * dropped, so none overwrite "00:00". The recorder is stopped last, once the screen is idle.
     */
    public void reset() {
        mainButton.setSelected(false);
        rec_tv.setText("按下录音");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        textViewTimer.setText("00:00");
        stopVoiceRecorder();
    }

    /**
     * Null whenever no recording is running. Start and reset both cancel it before replacing or
     * dropping it.
     */
    public Timer timer = null;

    /**
     * A recording still running when the view goes stops as a stop tap would; the file stays in
     * the record folder, and no effects screen opens for a page the user has left.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mainButton.isSelected()) {
            RecordManager.getInstance().setRecordResultListener(null);
            reset();
            barChartView.stop();
        }
    }

    /**
     * Stops any earlier recording and clears the stored path. It then points the recorder at the
     * record folder and installs fresh listeners before starting. This replaces the null result
     * listener that onDestroyView may have left behind.
     */
    public void startVoiceRecorder() {
        final RecordManager recordManager = RecordManager.getInstance();
        recordManager.stop();
        currentFilePath = "";
        //录音生成文件的目录
        String newRecordFileStorageFolder = RbFileHepler.getNewRecordFileStorageFolder();
        Log.e("recorder", newRecordFileStorageFolder);
        recordManager.changeRecordDir(RbFileHepler.getNewRecordFileStorageFolder());

        //监听录音状态
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                // Called for each state change, not only the start, but it logs the same text
                // every time.
                Log.e("recorder", "开始录音");
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, "录音出现错误:请检查是否有些权限没有提供（录音、文件读写）", Toast.LENGTH_SHORT).show();
            }
        });
        //设置录音结果监听
        recordManager.setRecordResultListener(result -> {
            // Opens the effects screen only for a file that exists. A missing file falls through
            // to the error toast.
            if (result.exists()) {
                currentFilePath = result.getAbsolutePath();
                if (currentFilePath != null && !currentFilePath.isEmpty()) {
                    Intent intent = new Intent(activity, VoiceMakeUpActivity.class);
                    intent.putExtra("filePath", currentFilePath);
                    activity.startActivity(intent);
                    return;
                }
            }
            Toast.makeText(activity, "录音出现错误，无法读取录音文件", Toast.LENGTH_LONG).show();

        });
        // Sound size is only logged. The bar chart is started and stopped separately and is not
        // fed by it.
        recordManager.setRecordSoundSizeListener(soundSize -> Log.e("recorder", String.format("setRecordSoundSizeListener soundSize is : %d", soundSize)));
        recordManager.start();
    }

    public void stopVoiceRecorder() {
        RecordManager.getInstance().stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If all three results come back, any single denial shows the settings dialog and a toast.
        // If the result count differs, for example an empty array from an interrupted request, it
        // shows the "granted" toast. When all three are granted it shows nothing.
        if (requestCode == RECORD_PERMISSIONS_CODE) {
            if (grantResults.length == RECORD_PERMISSIONS.length) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showDialog();
                        Toast.makeText(activity, "请求权限被拒绝", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                Toast.makeText(activity, "已授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog can't be cancelled, so the user has to pick yes or no.
     */
    private void showDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("变声器需要录音和读写权限，是否去设置？")
                .setPositiveButton("是", (dialog, which) -> {
                    dialog.dismiss();
                    goToAppSetting();
                }).setNegativeButton("否", (dialog, which) -> {
            dialog.dismiss();
        })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens this app's own details page in
        // system settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}

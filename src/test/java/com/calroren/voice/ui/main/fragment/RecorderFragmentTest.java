/*
 * Tests the recorder page, tab index 3: recording with two taps, stopping when the page is left,
 * and handling denied permissions. setUp feeds silent audio through ShadowAudioRecord, so the
 * recorder's own thread gets data at a steady pace. The tests sleep on the test thread to let it
 * record. The recording is checked by its WAV header bytes and by the intent that opens
 * VoiceMakeUpActivity.
 */
package com.calroren.voice.ui.main.fragment;

import static com.calroren.voice.AppTestSupport.capturePlayers;
import static com.calroren.voice.AppTestSupport.clickInDialog;
import static com.calroren.voice.AppTestSupport.contentOf;
import static com.calroren.voice.AppTestSupport.denyPermissions;
import static com.calroren.voice.AppTestSupport.findByText;
import static com.calroren.voice.AppTestSupport.launch;
import static com.calroren.voice.AppTestSupport.showPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.calroren.voice.AppTestSupport;
import com.calroren.voice.ui.main.MainActivity;
import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.voicemakeup.VoiceMakeUpActivity;
import com.jugao.voice.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {
    private static final int RECORDER_PAGE = 3;

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Runs before each test so every recorder in it reads from this source.
     */
    @Before
    public void setUp() {
        // The microphone: silence, at about the pace of a real one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeping 5 ms per read keeps the recording thread from spinning; the
                    // interrupt flag is restored so the thread can still stop.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports the whole requested size as read and leaves the buffer untouched.
                return sizeInBytes;
            }
        });
    }

    @Test
    public void twoTapsRecordAWavAndOpenItsVoiceEffects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = showPage(launch(), RECORDER_PAGE);
        TextView label = activity.findViewById(R.id.rec_tv);

        // The first tap starts recording, and the label changes at once, on the main thread.
        activity.findViewById(R.id.rec_re).performClick();
        assertEquals("录制中", label.getText().toString());
        // 100 ms lets the recording thread run about twenty 5 ms reads before the second tap stops
        // it.
        Thread.sleep(100);
        activity.findViewById(R.id.rec_re).performClick();

        assertEquals("按下录音", label.getText().toString());
        // Stopping resets both the label and the timer text.
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceMakeUpActivity.class.getName(), started.getComponent().getClassName());
        File file = new File(started.getStringExtra("filePath"));
        assertEquals(RbFileHepler.getNewRecordFileStorageFolder(), file.getParent());
        // WAV header fields are little-endian, so the buffer is set to that byte order before
        // reading the ints.
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header.array(), 0, 4));
        assertEquals("WAVE", new String(header.array(), 8, 4));
        // The RIFF size at offset 4 counts everything after the first 8 bytes. The data size at
        // offset 40 counts everything after the 44-byte header. For a 1044-byte file these are
        // 1036 and 1000.
        assertEquals(file.length() - 8, header.getInt(4));
        assertEquals(file.length() - 44, header.getInt(40));

        // Players are captured before VoiceMakeUpActivity is built, so the player it creates is
        // collected.
        List<MediaPlayer> players = capturePlayers();
        // In the effects list, item 1 plays the recorded file; the player must be started on that
        // file's path.
        VoiceMakeUpActivity effects = Robolectric.buildActivity(VoiceMakeUpActivity.class, started).setup().get();
        ((ListView) contentOf(effects)).performItemClick(null, 1, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void leavingThePageWhileRecordingStopsTheRecorderAndTimer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = showPage(launch(), RECORDER_PAGE);
        activity.findViewById(R.id.rec_re).performClick();
        // After 100 ms of recording, switching to page 0 must end the recording.
        Thread.sleep(100);
        showPage(activity, 0);

        File[] files = new File(RbFileHepler.getNewRecordFileStorageFolder()).listFiles();
        // Leaving the page still writes a complete file, whose first bytes are RIFF. files[0]
        // assumes the folder holds just this recording.
        assertEquals("RIFF", new String(Files.readAllBytes(files[0].toPath()), 0, 4));
        // Unlike the second tap, leaving the page opens no effects screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsLeadToTheSettingsAndRecordNothing() throws Exception {
        MainActivity activity = showPage(launch(), RECORDER_PAGE);
        // The settings dialog appears when permissions are denied as the page opens. The "是"
        // button sends the user to the app details settings.
        denyPermissions(activity);
        assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "变声器需要录音和读写权限，是否去设置？"));
        clickInDialog("是");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.rec_re).performClick();
        // Denying again after a tap shows the error toast, and the check on the folder proves no
        // file was created.
        denyPermissions(activity);
        assertEquals("录音出现错误:请检查是否有些权限没有提供（录音、文件读写）", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(RbFileHepler.getNewRecordFileStorageFolder()).list().length);
    }
}

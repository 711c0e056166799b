// Replacement for the recorder library's RecordManager (the library is not served): records the
// microphone with AudioRecord into a 16 kHz mono 16-bit WAV file in the record dir, and hands the file to
// the result listener on stop.
package com.zlw.main.recorderlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;
    private static RecordManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String recordDir;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private RecordSoundSizeListener soundSizeListener;
    private volatile boolean recording;
    private Thread thread;
    private File file;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    /**
     * This recorder records straight from this singleton on its own thread and has no pause or
     * resume. The recorder library instead needs init with the Application before start, and
     * records through its own service.
     */
    public void start() {
        if (recording) {
            return;
        }
        String name = new SimpleDateFormat("'record_'yyyyMMdd_HHmmss'.wav'", Locale.US).format(new Date());
        file = new File(recordDir, name);
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            notifyError("AudioRecord could not be initialized");
            return;
        }
        recording = true;
        thread = new Thread(() -> record(audioRecord, bufferSize), "recorder");
        thread.start();
        if (stateListener != null) {
            stateListener.onStateChange(RecordHelper.RecordState.RECORDING);
        }
    }

    private void record(AudioRecord audioRecord, int bufferSize) {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("AudioRecord read error " + read);
                }
                out.write(buffer, 0, read);
                if (soundSizeListener != null && read > 1) {
                    soundSizeListener.onSoundSize(soundSize(buffer, read));
                }
            }
            out.seek(0);
            out.write(wavHeader((int) out.length() - HEADER_SIZE));
        } catch (IOException e) {
            recording = false;
            notifyError(e.getMessage());
        } finally {
            audioRecord.release();
        }
    }

    /** Loudness of a buffer of 16-bit little-endian samples, in dB of its peak (0 to about 90). */
    private static int soundSize(byte[] buffer, int length) {
        int peak = 1;
        for (int i = 0; i + 1 < length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        return (int) (20 * Math.log10(peak));
    }

    private static byte[] wavHeader(int dataLength) {
        byte[] header = new byte[HEADER_SIZE];
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        return header;
    }

    private void notifyError(String error) {
        if (stateListener != null) {
            RecordStateListener listener = stateListener;
            mainHandler.post(() -> listener.onError(error));
        }
    }

    /** Stops a running recording; the finished file goes to the result listener on this thread. */
    public void stop() {
        if (thread == null) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        if (stateListener != null) {
            // Stopping reports IDLE here, unlike the recorder library, whose RecordState also has
            // PAUSE, STOP and FINISH states that this stub never reports.
            stateListener.onStateChange(RecordHelper.RecordState.IDLE);
        }
        if (resultListener != null) {
            resultListener.onResult(file);
        }
    }
}

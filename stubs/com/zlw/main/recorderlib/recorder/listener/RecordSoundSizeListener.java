// Replacement for the recorder library's loudness listener (the library is not served).
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}

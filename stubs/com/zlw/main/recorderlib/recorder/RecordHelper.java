// Replacement for the recorder library's state holder (the library is not served): the recorder's states.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState { IDLE, RECORDING }
}

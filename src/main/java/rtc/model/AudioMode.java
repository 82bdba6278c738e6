/*
 * Names the two audio outputs, speakerphone and earpiece, each carrying a code, 0 or 1, that
 * equals its ordinal.
 */
package rtc.model;

/**
 * 音频路由
 */
public enum AudioMode {
    /**
     * 扬声器
     */
    BRTCAudioModeSpeakerphone(0),

    /**
     * 听筒
     */
    BRTCAudioModeEarpiece(1);

    public final int value;

    AudioMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

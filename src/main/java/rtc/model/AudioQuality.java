/*
 * Lists three audio quality presets whose codes run from 1 to 3, so each value is its ordinal plus
 * one; BRTCAudioQualitySpeech has ordinal 0 and value 1.
 */
package rtc.model;

public enum AudioQuality {
    /**
     * 通话音质
     */
    BRTCAudioQualitySpeech(0x1),

    /**
     * 默认音质
     */
    BRTCAudioQualityDefault(0x2),

    /**
     * 音乐音质
     */
    BRTCAudioQualityMusic(0x3);

    public int value;

    AudioQuality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

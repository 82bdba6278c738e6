/*
 * Two weak-network preferences, smooth or clear, carrying the values 0 and 1, which equal their
 * ordinals.
 */
package rtc.model;

/**
 * 网络质量控制模式
 */
public enum VideoQosPreference {

    /**
     * 弱网下保流畅
     * 当网络较差时，画面帧率将会降低以保证流畅度，但会伴有一定的模糊和马赛克
     */
    BRTCVideoQosPreferenceSmooth(0),

    /**
     * 弱网下保清晰
     * 当网络较差时，画面会更加清晰，但可能会更卡
     */
    BRTCVideoQosPreferenceClear(1);

    public final int value;

    VideoQosPreference(int value) {
        this.value = value;
    }
}

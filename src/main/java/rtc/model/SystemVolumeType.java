/*
 * Picks which system volume gets adjusted: automatic, call or media. Each value, 0 to 2, equals
 * its ordinal.
 */
package rtc.model;

public enum SystemVolumeType {
    /**
     * 让引擎自己判断调节的到底是手机通话的音量还是系统多媒体的音量
     */
    BRTCSystemVolumeTypeAuto(0),

    /**
     * 通话音量
     */
    BRTCSystemVolumeTypeVOIP(1),

    /**
     * 多媒体音量
     */
    BRTCSystemVolumeTypeMedia(2);

    public final int value;

    SystemVolumeType(int value) {
        this.value = value;
    }
}

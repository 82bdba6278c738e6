/*
 * Names the big, small and sub video streams, with values 0 to 2.
 */
package rtc.model;

/**
 * 视频流类型
 *
 */
public enum VideoStreamType {
    /**
     * 主要画面
     */
    BRTCVideoStreamTypeBig(0),

    /**
     * 小画面流
     */
    BRTCVideoStreamTypeSmall(1),

    /**
     * 辅流画面
     */
    BRTCVideoStreamTypeSub(2),;

    public final int value;

    VideoStreamType(int value) {
        this.value = value;
    }

    /**
     * Clamps the input to the range 0 to 2 and indexes values() with it, so -1 gives the big
     * stream and 7 gives the sub stream.
     */
    public static VideoStreamType fromValue(int value) {
        return values()[Math.min(VideoStreamType.BRTCVideoStreamTypeSub.ordinal(), Math.max(0, value))];
    }

}

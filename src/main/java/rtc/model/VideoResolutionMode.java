package rtc.model;

/**
 * 分辨率模式（横屏分辨率或竖屏分辨率）
 */
public enum VideoResolutionMode {
    /**
     * 自动分辨率模式
     */
    BRTCVideoResolutionModeAuto,

    /**
     * 竖屏分辨率：以竖屏模式进入房间。适用于手机竖直，即 Home 键在手机屏幕下面的使用方式
     */
    BRTCVideoResolutionModePortrait,

    /**
     * 横屏分辨率：以横屏模式进入房间。适用于手机横持，即 Home 键在手机屏幕旁边的使用方式
     */
    BRTCVideoResolutionModeLandscape,
}

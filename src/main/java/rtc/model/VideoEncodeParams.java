/*
 * Groups target size, bitrate, frame rate and resolution mode for video encoding. The defaults are
 * 640 x 360 at 15 fps and 400 Kbps.
 */
package rtc.model;

/**
 * 视频编码参数
 */
public class VideoEncodeParams {
    /**
     * 目标视频宽度
     * 目标视频长度
     */
    public int width = 640, height = 360;

    /**
     * 目标视频编码码率，单位：Kbps
     */
    public int bitrate = 400;

    /**
     * 视频渲染帧率（FPS）
     */
    public int fps = 15;

    /**
     * 分辨率模式（横屏分辨率或竖屏分辨率）
     */
    public VideoResolutionMode resolutionMode = VideoResolutionMode.BRTCVideoResolutionModeAuto;

    /**
     * Only the four numbers are checked; resolutionMode is not. The defaults pass, while an fps of
     * 0 fails.
     */
    public boolean isValid() {
        return width > 0 && height > 0 && bitrate > 0 && fps > 0;
    }

    @Override
    public String toString() {
        return "(" + width + " x " + height + " @ " + fps + "fps, " + bitrate + " kbps, " + resolutionMode + ")";
    }
}

/*
 * Three mirror modes, auto, enable and disable, each with a value from 0 to 2 that equals its
 * ordinal.
 */
package rtc.model;

/**
 * 画面镜像模式
 *
 */
public enum VideoMirrorType {

    /**
     * 默认模式：前置摄像头镜像，后置摄像头不镜像
     */
    BRTCVideoMirrorTypeAuto(0),

    /**
     * 前置摄像头、后置摄像头都镜像
     */
    BRTCVideoMirrorTypeEnable(1),

    /**
     * 前置摄像头、后置摄像头都不镜像
     */
    BRTCVideoMirrorTypeDisable(2);

    public int value;

    VideoMirrorType(int value) {
        this.value = value;
    }
}

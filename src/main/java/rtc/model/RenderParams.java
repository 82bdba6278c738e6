package rtc.model;

/**
 * 渲染模式设置
 */
public class RenderParams {
    /**
     * 画面顺时针旋转的角度
     */
    public VideoRotation rotation = VideoRotation.BRTCVideoRotation_0;

    /**
     * 画面填充模式
     */
    public VideoFillMode fillMode = VideoFillMode.BRTCVideoFillMode_Fill;

    /**
     * 镜像模式
     */
    public VideoMirrorType mirrorType = VideoMirrorType.BRTCVideoMirrorTypeAuto;
}

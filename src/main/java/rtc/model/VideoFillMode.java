/*
 * Two fill modes, fill and fit, whose values 0 and 1 equal their ordinals.
 */
package rtc.model;

public enum VideoFillMode {
    /**
     * 图像填充模式：充满窗口（画面可能会被拉伸裁剪）
     */
    BRTCVideoFillMode_Fill(0),

    /**
     * 图像填充模式：适应窗口（画面可能会有黑边）
     */
    BRTCVideoFillMode_Fit(1),;

    public int value;

    VideoFillMode(int value) {
        this.value = value;
    }
}

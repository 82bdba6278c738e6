/*
 * Four clockwise rotations whose value is a step index, not degrees: 90 degrees is 1 and 270
 * degrees is 3, so each value equals its ordinal.
 */
package rtc.model;

public enum VideoRotation {
    /**
     * 画面旋转：旋转0度，即不旋转（默认）
     */
    BRTCVideoRotation_0(0),

    /**
     * 画面旋转：顺时针旋转90度
     */
    BRTCVideoRotation_90(1),

    /**
     * 画面旋转：顺时针旋转180度
     */
    BRTCVideoRotation_180(2),

    /**
     * 画面旋转：顺时针旋转270度
     */
    BRTCVideoRotation_270(3);

    public int value;

    VideoRotation(int value) {
        this.value = value;
    }
}

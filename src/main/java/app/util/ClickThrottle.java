/*
 * Lets an action through only when more than a given number of milliseconds has passed since the
 * last allowed one.
 */
package app.util;

/**
 * 点击事件限制
 */
public class ClickThrottle {

    public static long lastActionTime = 0; // 上次触发的时间

    public static boolean isIntervalElapsed(int intervalMilliseconds) {
        long currentTime = System.currentTimeMillis(); // 当前系统时间
        long elapsedTime = currentTime - lastActionTime; // 计算时间间隔
        // The check is strict, and lastActionTime is shared by every caller and updated only on
        // success.
        if (elapsedTime > intervalMilliseconds) {
            lastActionTime = currentTime; // 更新上次触发的时间
            return true;
        }
        return false;
    }
}

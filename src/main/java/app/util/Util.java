package app.util;

/** Helpers of {@link AppUtils} under the names the screens call. */
public class Util extends AppUtils {

    /** 剩余免费观看时长（秒）换算为分钟 */
    public static String formatWatchLength(long seconds) {
        return toMinutes(seconds);
    }
}

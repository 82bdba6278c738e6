/*
 * Keeps one lazily created instance backed by the application context and formats a count of
 * seconds as zero-padded hours:minutes:seconds.
 */
package app.util;

import android.content.Context;

public class TimeFormatter {
    /**
     * 获取实例对象
     */
    public static TimeFormatter instance;
    /**
     * 上下文对象
     */
    public Context appContext;

    public TimeFormatter(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public static TimeFormatter getInstance(Context appContext) {
        // The instance is created only on the first call; later calls ignore their context
        // argument.
        instance = instance == null ? new TimeFormatter(appContext) : instance;
        return instance;
    }

    /**
     * 格式化时间为 时:分:秒
     */
    public String formatDuration(int durtion) {


        int hh = 0;
        int mm = 0;
        int ss = 0;
        // Worked example: 3725 gives a remainder of 125, so hh is 1, mm is 2 and ss is 5, printed
        // "01:02:05". Under an hour, 125 gives "00:02:05".
        double minute = durtion % 3600;
        if (durtion >= 3600) {
            hh = durtion / 3600;
            if (minute != 0) {
                if (minute >= 60) {
                    mm = (int) (minute / 60);
                    ss = (int) (minute % 60);
                    ss = ss == 0 ? 0 : ss;
                } else {
                    ss = (int) minute;
                }
            }
        } else {
            mm = durtion / 60;
            ss = durtion % 60;

            ss = ss == 0 ? 0 : ss;
        }

        // Padding applies only below 10, so 100 or more hours print in full, for example
        // "123:00:00".
        return (hh < 10 ? "0" + hh : hh) + ":" +
                (mm < 10 ? "0" + mm : mm) + ":" +
                (ss < 10 ? "0" + ss : ss);
    }
}

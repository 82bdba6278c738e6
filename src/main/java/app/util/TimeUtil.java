/*
 * Formats millisecond durations and timestamps into display strings. It also holds two other
 * helpers: one shows or hides the soft keyboard shortly after the call, and one picks the selected
 * category's first course title. Each duration formatter first truncates to whole seconds and then
 * splits them into units by division and remainder. The formatters differ in which units they
 * keep, whether hours wrap at 24 and whether fields are zero-padded.
 */
package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prisavan.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    public static String formatHms(long duration) {
        String auto_second, auto_minute, auto_hour;
        long ms = duration / 1000;
        long second = ms % 60;
        long minute = ms / 60 % 60;
        // Hours are not wrapped into days: 3,725,000 ms gives 3725 s and "01:02:05", and 100 hours
        // gives "100:00:00".
        long hour = ms / 60 / 60;

        if (String.valueOf(hour).length() == 1) {
            auto_hour = "0" + String.valueOf(hour);
        } else {
            auto_hour = String.valueOf(hour);
        }

        if (String.valueOf(minute).length() == 1) {
            auto_minute = "0" + String.valueOf(minute);
        } else {
            auto_minute = String.valueOf(minute);
        }

        if (String.valueOf(second).length() == 1) {
            auto_second = "0" + String.valueOf(second);
        } else {
            auto_second = String.valueOf(second);
        }

        return auto_hour + ":" + auto_minute + ":" + auto_second;
    }


    public static void toggleKeyboard(final EditText editText, final String action) {
        // A new single-thread executor is made per call. The shutdown below still lets the already
        // scheduled task run, because delayed tasks run after shutdown by default; the thread then
        // ends.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

        executor.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Runs on the executor thread after a 10 ms delay; any action other than "open"
                // hides the keyboard.
                if (action.equals("open")) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 10, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    public static String formatDate(long timeInMili, String format) {
        // Uses the default locale and time zone, with a new formatter on every call.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timeInMili));
    }

    public static String formatDateTime(long timeInMili) {
        return formatDate(timeInMili, "yyyy-MM-dd HH:mm:ss") ;
    }

    public static String now() {
        return formatDateTime(System.currentTimeMillis());
    }

    public static String formatRemain(long duration) {
        long ms = duration / 1000;
        long second = ms % 60;
        long minute = ms / 60 % 60;
        long hour = ms / 60 / 60 % 24;
        long day = ms / 60 / 60 / 24;
        String auto_time = "00:00:00";
        // Only the largest nonzero unit is shown, truncated: 2 days 5 hours gives "2天", and 90,000
        // ms gives "1分钟". Any 1 to 59 seconds also gives "1分钟", and under one second gives
        // "00:00:00".
        if (day > 0)
            auto_time = day + "天";
        else if(hour > 0)
            auto_time = String.valueOf(hour) + "小时";
        else if (minute > 0)
            auto_time = String.valueOf(minute) + "分钟";
        else if (second > 0)
            auto_time = "1分钟";
        return auto_time;
    }

    public static String formatCountdown(long duration) {
        String auto_day, auto_second, auto_minute, auto_hour;
        long ms = duration / 1000;
        long second = ms % 60;
        long minute = ms / 60 % 60;
        long hour = ms / 60 / 60 % 24;
        long day = ms / 60 / 60 / 24;
        // From one full day on, only the day count is shown, e.g. 90,000,000 ms gives "1天后"; below
        // that the time is shown as zero-padded hh:mm:ss.
        if(day > 0){
            return day + "天后";
        }else{
            if (String.valueOf(hour).length() == 1) {
                auto_hour = "0" + String.valueOf(hour);
            } else {
                auto_hour = String.valueOf(hour);
            }
            if (String.valueOf(minute).length() == 1) {
                auto_minute = "0" + String.valueOf(minute);
            } else {
                auto_minute = String.valueOf(minute);
            }
            if (String.valueOf(second).length() == 1) {
                auto_second = "0" + String.valueOf(second);
            } else {
                auto_second = String.valueOf(second);
            }
            return auto_hour + ":" +  auto_minute + ":" + auto_second;
        }
    }

    public static String formatHhMmSs(long duration) {
        long seconds = duration / 1000;

        long second = seconds % 60;
        long minute = seconds / 60 % 60;
        long hour = seconds / 60 / 60 % 24;
        long day = seconds / 60 / 60 / 24;

        // No padding is added and hours wrap at 24, e.g. 3,725,000 ms gives "1:2:5".
        return String.format("%d:%d:%d", hour, minute, second);
    }

    public static String formatMmSs(long duration) {
        long seconds = duration / 1000;

        long second  =  seconds % 60;
        // Hours are dropped, e.g. 3,725,000 ms gives "02:05".
        long minute  =  seconds / 60 % 60;

        String auto_second, auto_minute;

        if (String.valueOf(minute).length() == 1){
            auto_minute = "0" + String.valueOf(minute);
        } else {
            auto_minute = String.valueOf(minute);
        }

        if (String.valueOf(second).length() == 1){
            auto_second = "0" + String.valueOf(second);
        } else {
            auto_second = String.valueOf(second);
        }
        return auto_minute + ":" + auto_second;
    }

    public static String titleOrDefault(String defaultTitle) {
        // Falls back to the default when there is no first course or when its title is null or
        // empty.
        if (App.loadSelectedCategory().firstCourse != null && App.loadSelectedCategory().firstCourse.getTitle() != null) {
            if (!App.loadSelectedCategory().firstCourse.getTitle().isEmpty()) {
                return  App.loadSelectedCategory().firstCourse.getTitle();
            } else {
                return defaultTitle;
            }
        } else {
            return defaultTitle;
        }
    }

    public static Map<String, Long> splitDuration(long duration) {
        Map<String, Long> splitted = new HashMap<>();

        long seconds = duration / 1000;
        long second  =  seconds % 60;
        long minute  =  seconds / 60 % 60;
        // Hours wrap at 24 and whole days are not returned.
        long hour = seconds / 60 / 60 % 24;

        splitted.put("hour", hour);
        splitted.put("minute", minute);
        splitted.put("second", second);

        return splitted;
    }

    public static String formatDays(long duration) {
        long seconds = duration / 1000;

        long second  =  seconds % 60;
        long minute  =  seconds / 60 % 60;
        long hr = seconds / 60 / 60;
        long hour = hr % 24;
        // e.g. 90,061,000 ms is 90,061 s, or 25 hours, 1 minute and 1 second, giving "1天1:1:1"
        // without padding.
        long day = hr / 24;

        return String.format("%d天%d:%d:%d", day, hour, minute, second);
    }
}

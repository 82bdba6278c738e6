/*
 * Formats and parses dates as text in yyyy-MM-dd and yyyy-MM-dd HH:mm:ss patterns, and joins year,
 * month and day parts with hyphens. Each SimpleDateFormat sits in a ThreadLocal, so every thread
 * parses with its own instance, because SimpleDateFormat keeps mutable state while it works.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 格式为年-月-日
     */
    public static ThreadLocal<SimpleDateFormat> dateFormatCn = new ThreadLocal<>();

    /**
     * 判断date是否为今天
     *
     * @param date 格式为 yyyy-MM-dd
     * @return 是否为今天
     */
    public static boolean isToday(String date) throws ParseException {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        Calendar calendar = Calendar.getInstance();
        // Parsing yyyy-MM-dd yields midnight of that day in the default time zone, so only year
        // and day-of-year are compared below; text that does not match throws ParseException to
        // the caller.
        calendar.setTime(getDateFormatCn().parse(date));

        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                (calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0)     // 是同一天
                ;
    }

    public static String getDateAfterDays(int day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        // Calendar is lenient by default, so an out-of-range day rolls over: day of month 30 plus
        // 5 gives 35, which moves into the next month, and a negative count moves back.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);

        Date newDate = null;
        try {
            newDate = dateFormat.parse(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormat.format(newDate);
    }


    public static SimpleDateFormat getDateFormatCn() {
        if (dateFormatCn.get() == null) {
            //init
            dateFormatCn.set(new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA));
        }
        return dateFormatCn.get();
    }
    public static String joinNonEmpty(String y, String m, String d) {
        // d must not be null since it is trimmed first; y and m may be null or empty and are then
        // left out, so ("", "3", "7") gives "3-7".
        d = d.trim();
        if (!TextUtils.isEmpty(y)) {
            y = y.trim();
            if (!TextUtils.isEmpty(m)) {
                return y + "-" + m.trim() + "-" + d;
            }
            return y + "-" + d;
        } else if (!TextUtils.isEmpty(m)) {
            return m + "-" + d;
        } else {
            return d;
        }
    }

    public static Date parseDateTime(String dateTimeStr) {
        try {
            return dateTimeFormat.get().parse(dateTimeStr);
        } catch (ParseException e) {
            return null;
        }
    }
}

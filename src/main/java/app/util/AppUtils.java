/*
 * Static helpers for dates, durations, number formatting, URL and HTML text, and input checks,
 * sharing no mutable state; the one static value is the precompiled PHONE_PATTERN. Dates use a new
 * SimpleDateFormat or Calendar per call, in the default locale and time zone. Several helpers
 * chain or pair up: isSameDay calls isSameMonth, which calls isSameYear; formatNumber picks
 * formatInteger or format1Decimal; extractImageUrls runs each match through extractUrl;
 * formatHours and unitFor share the same thresholds. Parse failures are printed and returned as an
 * empty string or zero instead of being thrown.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.prisavan.App;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期、数字和字符串工具方法
 */
@SuppressLint("SimpleDateFormat")
public class AppUtils {

    /**
     * 判断是否是身份证号码
     *
     * @param idCardNum
     * @return
     */
    public static boolean isIdCard(String idCardNum) {
        // Accepts exactly 15 digits, or 17 digits followed by a digit or X/x. matches() requires
        // the whole string to fit, and no checksum or embedded date is checked.
        String regExp = "(\\d{14}[0-9])|(\\d{17}[0-9Xx])";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(idCardNum);
        return matcher.matches();
    }

    /**
     * 判断两个日期是不是在同一天
     */
    public static Boolean isSameDay(final Date d1, final Date d2) {
        // Year and month are already checked through isSameMonth, so comparing only the
        // day-of-month field is enough. Both Calendars use the default time zone, so the same two
        // instants can fall on one day in one zone and on two days in another.
        if (!isSameMonth(d1, d2))
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(d2);
        return (calendar.get(Calendar.DATE) == calendar2.get(Calendar.DATE) ? true
                : false);
    }

    /**
     * 判断两个月份是否是在同一个月
     */
    public static Boolean isSameMonth(final Date d1, final Date d2) {
        // Delegates the year check to isSameYear, then compares the zero-based MONTH fields.
        if (!isSameYear(d1, d2))
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(d2);
        return (calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) ? true
                : false);
    }

    /**
     * 判断是在同一个年
     */
    public static boolean isSameYear(final Date d1, final Date d2) {
        // Compares only Calendar.YEAR in the default time zone; the time within the year does not
        // matter.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(d2);
        return (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) ? true
                : false);
    }


    /**
     * 时间单位 : 秒 ; 格式化为 时:分:秒
     */
    public static String formatDuration(int questionTime) {
        int hour = 0;
        int min = 0;
        int second = 0;
        // Example: 3725 s gives hour 1 and a leftover of 125, then min 2 and second 5, so
        // "01:02:05". 125 s takes the under-an-hour branch and gives "00:02:05".
        int jyushu = questionTime % 3600;
        if (questionTime >= 3600) {
            hour = questionTime / (3600);
            if (jyushu != 0) {
                if (jyushu >= 60) {
                    min = jyushu / 60;
                    jyushu = jyushu % 60;
                    if (jyushu == 0) {
                        second = 0;
                    } else {

                        second = jyushu;
                    }
                } else {
                    second = jyushu;
                }

            } else {
                min = 0;
                second = 0;
            }

        } else {
            hour = 0;
            min = questionTime / 60;
            jyushu = questionTime % 60;
            if (jyushu == 0) {
                second = 0;
            } else {

                second = jyushu;
            }
        }
        // Each part is zero-padded only when it is below 10, so 100 hours prints as "100" and the
        // hour field can grow past two digits.
        return (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min) + ":" + (second < 10 ? "0" + second : second);
    }

    /**
     * Set once in the static initializer below and read by isMobileNumber; being public, other
     * code can also match against it directly.
     */
    public static final Pattern PHONE_PATTERN;

    static {
        // Leading 1 plus the listed two-digit prefixes, then 8 more digits, for 11 in total.
        String phoneRegex = "^((13[0-9])|(15[^4\\D])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(14[57]))\\d{8}$";
        PHONE_PATTERN = Pattern.compile(phoneRegex); // 静态变量提升，只编译一次
    }

    public static Double toPercent(int a, int b) {
        // Returns a fraction, not a value times 100: toPercent(1, 3) divides in float to 0.333...,
        // formats to "0.33" and parses back to 0.33. The float cast keeps the integer division
        // from truncating to 0.
        double c = (float) a / b;
        DecimalFormat df = new DecimalFormat("0.00");
        // The round trip through text keeps two decimals, rounded with DecimalFormat's default
        // HALF_EVEN mode.
        return Double.valueOf(df.format(c));
    }

    /**
     * 秒转换为小时
     *
     * @param time
     * @return
     */
    public static String secondsToHours(long time) {
        // BigDecimal divides before rounding to one place, half up: 5400 gives 1.5, 4000 gives
        // 1.111... and so 1.1, and 7200 gives the text "2.0", so a decimal always appears.
        BigDecimal v1 = new BigDecimal(Double.toString(time));
        BigDecimal v2 = new BigDecimal(Double.toString(60 * 60));
        // 获得除法的结果，结果保留1位小数，四舍五入
        double v3 = v1.divide(v2, 1, BigDecimal.ROUND_HALF_UP).doubleValue();

        return String.valueOf(v3);
    }

    public static String formatNumber(double v) {
        // Math.round(v) - v is zero only for whole values, so 3.0 prints "3" through formatInteger
        // and 2.5 prints "2.5" through format1Decimal; other fractions are rounded to one decimal.
        if (Math.round(v) - v == 0) {
            return formatInteger(v);
        } else {
            return format1Decimal(v);
        }
    }

    public static String encodeUrl(String url) {
        String fileName = null;
        String parentUrl = null;
        String newUrl = null;
        // A null url skips every step and null is returned.
        if (url != null) {
            // Only the text after the last slash is percent-encoded. A URL with no slash, or one
            // ending in a slash, keeps its text as it is.
            int index = url.lastIndexOf("/");
            if (index >= 0 && index + 1 != url.length()) {
                parentUrl = url.substring(0, index + 1);
                fileName = url.substring(index + 1);
                try {
                    // URLEncoder uses form encoding, which turns spaces into "+". The replace
                    // below then changes them to "%20".
                    newUrl = parentUrl + URLEncoder.encode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                newUrl = url;
            }
            // Runs in both branches, so every "+" in the result, including any in the unencoded
            // prefix or in an unsplit URL, becomes "%20".
            newUrl = newUrl.replaceAll("\\+", "%20");
        }
        return newUrl;
    }


    /**
     * 保留2位小数
     */
    public static String format2Decimals(Double d) {
        // Pads to two decimals, so 3 gives "3.00". Rounding is HALF_EVEN, and the decimal
        // separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d);
    }


    /**
     * 保留1位小数
     */
    public static String format1Decimal(Double d) {
        // Always one decimal place, so 2 gives "2.0" and 2.46 gives "2.5".
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(d);
    }

    public static String formatInteger(Double d) {
        // No fraction digits are kept, so 2.6 rounds to "3".
        DecimalFormat df = new DecimalFormat("0");
        return df.format(d);
    }

    public static boolean isElevenDigits(String a) {
        // Only the length is tested; the characters are not checked to be digits. isMobileNumber
        // does the pattern check.
        if (a.length() != 11) {
            return false;
        }
        return true;
    }


    /**
     * 获取6位数随机码
     *
     * @return
     */
    public static String randomCode() {
        // nextInt(900000) yields 0 to 899999, and adding 100000 shifts the range to 100000 to
        // 999999. The code therefore always has six digits with no leading zero and passes
        // isVerifyCode.
        SecureRandom random = new SecureRandom();
        // 生成6位随机数
        int code = random.nextInt(900000) + 100000;
        return String.valueOf(code);
    }

    public static String formatNow(String format) {
        // Builds a formatter from the caller's pattern on each call; an invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date());
    }

    public static String toMonthDay(String createDate) {
        String formatDate = "";
        try {
            String oldFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(oldFormat);

            // The input must begin with the full "yyyy-MM-dd HH:mm:ss" form. Otherwise the
            // ParseException is printed, formatDate stays "" and that is returned.
            Date date = sdf.parse(createDate);
            String newFormat = "MM月dd日";
            SimpleDateFormat newSdf = new SimpleDateFormat(newFormat);

            formatDate = newSdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatDate;
    }

    /**
     * 判断是否是11位手机号
     *
     * @param a
     * @return
     */
    public static boolean isMobileNumber(String a) {
        return PHONE_PATTERN.matcher(a).matches();
    }

    public static long[] splitDuration(long totalSeconds) {
        long[] duration = new long[4];
        // The result is [days, hours, minutes, seconds]. For 90061 s: the remainder is 1 s, 1501
        // min leaves 1 min, 25 h leaves 1 h, and there is 1 day.
        duration[3] = totalSeconds % 60; // 秒
        duration[2] = totalSeconds / 60 % 60; // 分钟
        duration[1] = totalSeconds / 60 / 60 % 24; // 小时
        duration[0] = totalSeconds / 60 / 60 / 24; // 天
        return duration;
    }

    public static List<String> extractImageUrls(String content) {
        // Empty or null content returns null rather than an empty list, so callers must check for
        // it.
        if (TextUtils.isEmpty(content)) return null;
        // Matches only tags written as "<img src=" with src as the first attribute, quoted with
        // single or double quotes; group 1 holds the quoted value, and the rest of the tag runs to
        // the closing ">".
        String imgRegex = "<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>";
        Pattern pattern = Pattern.compile(imgRegex);
        Matcher matcher = pattern.matcher(content);
        List<String> imgSrcs = new ArrayList<>();
        while (matcher.find()) {
            imgSrcs.add(matcher.group(1)); // 1 captures URL inside quotes
        }
        for (int i = 0; i < imgSrcs.size(); i++) {
            String src = imgSrcs.get(i);
            imgSrcs.set(i, AppUtils.extractUrl(src));
        }
        return imgSrcs;
    }


    public static int indexOfString(String bizType, String[] bizTypes) {
        // Returns the first index whose element equals bizType, or -1 for an empty bizType, a null
        // array or no match; null elements never match.
        if (TextUtils.isEmpty(bizType) || bizTypes == null) return -1;
        for (int i = 0; i < bizTypes.length; i++) {
            if (bizType.equals(bizTypes[i])) return i;
        }
        return -1;
    }

    /**
     * Both inputs need at least "yyyy-MM-dd HH:mm". A day-only parse decides the layout, and a
     * minute-level parse builds the text. The same day yields "MM.dd HH:mm-HH:mm", and different
     * days yield "MM.dd HH:mm-MM.dd HH:mm". Any ParseException yields "".
     */
    public static String formatRange(String timeStart, String timeEnd) {
        String start;
        String end;
        // 创建日期格式化对象
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 解析日期字符串
            Date start1 = dateFormat.parse(timeStart);
            Date end1 = dateFormat.parse(timeEnd);
            // 比较日期是否相同
            if (dateFormat.format(start1).equals(dateFormat.format(end1))) {
                start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeStart));
                // substring(5) drops the four-digit year and its dash, and the remaining dashes
                // become dots.
                start = start.substring(5);
                start = start.replace("-", ".");
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeEnd));
                // Starts two characters before the colon, keeping only the "HH:mm" part of the end
                // time.
                end = end.substring(end.indexOf(":") - 2);
                return start + "-" + end;
            } else {
                start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeStart));
                start = start.substring(5);
                start = start.replace("-", ".");
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeEnd));
                end = end.substring(5);
                end = end.replace("-", ".");
                return start + "-" + end;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 传入秒传出分钟
     */
    public static String toMinutes(long seconds) {
        long second = seconds % 3600; // 不足一小时的剩余秒数
        long result = 0;
        // Up to 3600 s this is plain floor division, so 3600 gives 60. Above that, the result is
        // whole hours times 60 plus the leftover's whole minutes, and a leftover of 60 s or less
        // adds nothing: 3700 gives 60 + 1 = 61, and 3660 gives 60.
        if (seconds > 3600) {
            if (second != 0) {
                int h = (int) (seconds / 3600);
                if (second > 60) {
                    if (h > 0) {
                        result = second / 60 + h * 60;
                    } else {
                        result = second / 60;
                    }
                } else {
                    result = h * 60;
                }
            } else {
                result = (seconds / 3600) * 60;
            }
        } else {
            result = seconds / 60;
        }

        // Returned as bare decimal text with no unit.
        return result + "";
    }


    /**
     * 当前时间
     */
    public static String nowDateTime() {
        // DateFormat.format accepts the millisecond count as a Number, so no Date object is built;
        // the output uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }

    public static String nowDateTimeStamp() {
        // Produces the same text as nowDateTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(System.currentTimeMillis());//这个就是把时间戳经过处理得到期望格式的时间
    }

    /**
     * 当前时间
     */
    public static String nowDateTimeMinutes() {
        // Like nowDateTime, but stops at minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(System.currentTimeMillis());
    }


    /**
     * 今天日期
     */
    public static String todayDate() {
        // Date part only, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(System.currentTimeMillis());

    }


    /**
     * The value is cut, not rounded, to one decimal through its float text, and a trailing ".0" is
     * dropped: 5400 becomes 1.5 and "1.5"; 7200 becomes "2"; 100 becomes 1.6666666 and "1.6".
     * unitFor gives the matching unit for the same input.
     */
    public static String formatHours(float s) {
        // From 3600 s on, hours; below 60, the seconds are returned as they are.
        if (s >= 60 * 60) {
            s = s / 3600;
        } else if (s < 3600 && s >= 60) {
            s = s / 60;
        } else if (!(s < 60)) {
            // 非数值时归零
            s = 0;
        }
        String mS = s + "";
        mS = mS.substring(0, mS.indexOf(".") + 2);
        String msN = mS.substring(mS.indexOf(".") + 1);
        String z = mS.substring(0, mS.indexOf("."));
        if (TextUtils.equals(msN, "0")) {
            mS = z;
        }

        return mS;
    }

    public static boolean isEmail(String address) {
        // Leading and trailing whitespace are allowed. The local part is letters, digits, "_" or
        // "-", optionally followed by dot-separated word parts. The domain needs at least one
        // label ending in a dot, then a final part of 2 to 10 word characters. Empty or null input
        // returns false.
        return !TextUtils.isEmpty(address) &&
                address.matches("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@([\\w-]+\\.)+\\w{2,10})\\s*$");
    }


    /**
     * 计算两个时间之间的毫秒数，结束不晚于开始时返回 0
     */
    public static long durationMillis(String start, String end) {
        // Both strings must use "yyyy-MM-dd HH:mm:ss", and a parse failure also returns 0. Two
        // times one minute apart, in the right order, give 60000.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) return 0L;
        long durationMillis = 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate, endDate;
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
            if (endDate.after(startDate))
                durationMillis = endDate.getTime() - startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return durationMillis;
    }


    /**
     * 提取字符串中的链接，并去掉引号
     */
    public static String extractUrl(String content) {
        // 正则表达式模式
        String regex = "[a-zA-z]+://[^\\s]*";
        // find() takes the first run made of letters, then "://", then everything up to
        // whitespace. A closing quote right after the link is therefore captured and then removed
        // by the replaces below. When no such run exists, the whole input is kept, still with its
        // quotes stripped.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        String src = "";
        if (matcher.find()) {
            // 提取到链接
            src = matcher.group();
        } else {
            // 不存在链接
            src = content;
        }
        src = src.replace("\"", "");
        src = src.replace("'", "");
        return src;
    }

    /**
     * 秒数格式化为时长字符串，如 01:23:45
     *
     * @param totalSeconds 传入的总秒数
     * @return 格式化后的时长字符串
     */
    public static String formatClock(int totalSeconds) {
        // Non-positive input gives "00:00". 125 gives "02:05". 3725 gives 62 minutes, which
        // becomes 1 hour and 2 minutes, so "01:02:05". The hour part appears only from 3600 s on.
        if (totalSeconds <= 0) {
            return "00:00";
        }

        int hours = 0;
        int minutes = 0;
        int seconds = totalSeconds;

        if (totalSeconds >= 60) {
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;
            if (minutes >= 60) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }
        }

        String hoursStr = hours < 10 ? "0" + hours : "" + hours;
        String minutesStr = minutes < 10 ? "0" + minutes : "" + minutes;
        String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;

        if (hours > 0) {
            return hoursStr + ":" + minutesStr + ":" + secondsStr;
        } else {
            return minutesStr + ":" + secondsStr;
        }
    }

    /**
     * Uses the same thresholds as formatHours: 3600 or more is hours, 60 up to 3600 is minutes,
     * and below 60 is seconds.
     */
    public static String unitFor(double v1) {
        String s = null;
        // A value that is not a number matches none of the branches, so this returns the string "null".
        if (v1 >= 60 * 60) {
            s = "时";
        } else if (v1 < 3600 && v1 >= 60) {
            s = "分";

        } else if (v1 < 60) {
            s = "秒";

        }
        return "" + s;
    }


    public static String maskPhone(String phone,Integer tail) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        Integer t=3;
        if(tail!=null){
            t=tail;
        }

        // Keeps the first three characters and the last t characters (3 when tail is null) around
        // four asterisks, so an 11-character input with tail 4 gives 3 + 4 + 4 = 11 characters.
        // Input shorter than 3 or than t throws StringIndexOutOfBoundsException.
        return phone.substring(0,3) + "****" +  phone.substring(phone.length()- t);
    }

    /**
     * 根据数字返回大写字母前提i<26
     */
    public static String letterFor(int i) {
        // 65 is the code point of "A", so 0 gives "A" and 25 gives "Z".
        return (String.valueOf(Character.toChars(65 + i)));

    }

    /** 6位数字验证码 */
    public static boolean isVerifyCode(String code) {
        // null returns false. Any six digits pass, including ones with a leading zero, so every
        // randomCode value qualifies.
        return code != null && code.matches("^\\d{6}$");
    }

    public static boolean isQQ(String qq) {
        // Requires 5 to 11 digits with no leading zero; null returns false.
        return qq != null && qq.matches("^[1-9]\\d{4,10}$");
    }

    /** 重复点击（1秒内）时为 true，调用方此时不再处理这次点击 */
    public static boolean shouldSkipPrompt() {
        return !ClickThrottle.isIntervalElapsed(1000);
    }

    public static boolean isDebug() {
        return App.isDebugBuild;
    }
}

package cn.talnono.util;

import app.util.AppUtils;

/** Money and time strings, from the helpers of {@link AppUtils}. */
public class StringUtil extends AppUtils {

    /** 金额保留2位小数 */
    public static String formatAmount(double amount) {
        return format2Decimals(amount);
    }

    public static String getCurrentTime(String format) {
        return formatNow(format);
    }
}

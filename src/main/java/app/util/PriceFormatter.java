package app.util;

import com.prisavan.App;

/**
 * 价格、数字、日期和输入校验 (the helpers of {@link AppUtils}, under the names the screens call).
 */
public class PriceFormatter extends AppUtils {

    public static String format(double value) {
        return format2Decimals(value);
    }

    /** 整数不带小数，否则保留1位，如 2.0 → "2" */
    public static String formatDecimal(double value) {
        return formatNumber(value);
    }

    public static String formatDouble(double value) {
        return formatNumber(value);
    }

    /** 金额（分）取整 */
    public static String formatAmount(Double amount) {
        return formatInteger(amount);
    }

    public static String currentTime(String format) { return formatNow(format); }
    public static String formatCurrentTime(String format) { return formatNow(format); }
    public static String getCurrentDate(String format) { return formatNow(format); }

    public static String getDateTime() {
        return nowDateTime();
    }

    public static boolean isMobile(String mobile) { return isMobileNumber(mobile); }
    public static boolean isValidMobile(String mobile) { return isMobileNumber(mobile); }
    public static boolean isValidPhoneNumber(String mobile) { return isMobileNumber(mobile); }

    /** 6位数字验证码 */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("^\\d{6}$");
    }

    public static boolean isValidCode(String code) { return isVerifyCode(code); }

    public static boolean isQQ(String qq) {
        return qq != null && qq.matches("^[1-9]\\d{4,10}$");
    }

    public static String generateNonce() {
        return randomCode();
    }

    public static String normalize(String url) { return encodeUrl(url); }
    public static String formatUrl(String url) { return encodeUrl(url); }

    /** 重复点击（1秒内）时为 true，调用方此时不再处理这次点击 */
    public static boolean shouldSkipPrompt() {
        return !ClickThrottle.isIntervalElapsed(1000);
    }

    public static boolean shouldSkipRequest() { return shouldSkipPrompt(); }
    public static boolean isBlocked() { return shouldSkipPrompt(); }
    public static boolean isValidate() { return shouldSkipPrompt(); }

    public static boolean isDebug() {
        return App.isDebugBuild;
    }
}

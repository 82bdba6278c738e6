/*
 * Collects screen and input helpers: InputFilter factories that reject typed text with a toast, a
 * usable-height measurement, conversions between dp, sp and pixels, and a pressed/normal color
 * list. Each filter follows the InputFilter contract: it returns "" to drop the inserted text and
 * null to accept it unchanged.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.ui.CustomToast;

public class DensityUtil2 {
    public static CharSequence filterSymbols(final Context context
            , CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
        // matches() needs the whole inserted text to be a single listed character, so only
        // single-symbol input such as a typed "@" or a space is rejected; an insertion like "a@"
        // passes.
        if (end > start && source.toString().length() > 0 && source.toString().
                matches("[ \\~\\!\\/\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\\\\\|\\[\\{\\}\\]\\;\\:\\'\\\"\\,\\<\\.\\>\\/\\?]")) {
            CustomToast.makeToast(context, "此格式不支持哦~", Toast.LENGTH_SHORT).show();;
            return "";
        }
        return null;
    }

    public static InputFilter[] createSymbolFilter(final Context context){
        InputFilter filter[] = new InputFilter[1];
        // Wraps filterSymbols so the context is captured for the toast; the array holds only this
        // one filter.
        filter[0] = (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) ->
                // @formatter:off
                filterSymbols(context, source, start, end, dest, dstart, dend)
                // @formatter:off
        ;
        return filter;
    }

    public static int getUsableHeight(Activity act) {
        //上半部分(可操作部分)高度。
        DisplayMetrics metrics = new DisplayMetrics();
        // heightPixels comes from the default display's metrics, and the status bar height is
        // subtracted from it, e.g. 1920 - 72 = 1848.
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //状态栏高度
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform has no status_bar_height resource, the id is 0 and nothing is
        // subtracted.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
        }
        return metrics.heightPixels - statusBarHeight;
    }

    public static CharSequence filterChineseEnglishDigits(final Context context
            , CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Every inserted character must be a CJK ideograph in U+4E00 to U+9FA5, an ASCII letter or
        // a digit; otherwise the whole insertion is dropped, so "ab1" is kept but "a b" is
        // rejected. Deletions have end == start and always pass.
        if(end>start && source.toString().length()>0&& !source.toString().matches("^[\\u4E00-\\u9FA5A-Za-z0-9]+$")){
            CustomToast.makeToast(context, "只支持汉字、英文、数字哦~", Toast.LENGTH_SHORT).show();
            return "";
        }
        return null;
    }

    public static InputFilter[] createChineseFilter(final Context context) {
        InputFilter filter[] = new InputFilter[1];
        filter[0] = (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) ->
        // @formatter:off
        filterChineseEnglishDigits(context, source, start, end, dest, dstart , dend)
        // @formatter:on
        ;
        return filter;
    }

    public static InputFilter[] createNameFilters(final Context context) {
        InputFilter filter[] = new InputFilter[2];
        // Applies the same check as filterChineseEnglishDigits, written out inline.
        filter[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(end>start && source.toString().length()>0&& !source.toString().matches("^[\\u4E00-\\u9FA5A-Za-z0-9]+$")){
                    CustomToast.makeToast(context, "只支持汉字、英文、数字哦~", Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        };
        // Caps the field at 12 characters; filters run in array order, so text passes the
        // character check before the length cap.
        filter[1] = new InputFilter.LengthFilter(12);
        return filter;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10.2 dp
        // at density 3.0 gives 30.6 + 0.5 = 31.1, which becomes 31.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so sp results change with that
        // setting while dp results do not.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (scale * spValue + 0.5f);
    }

    /** normal 为平时的颜色，pressed 为按下时的颜色 */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // The first matching state set wins and the empty set matches every state, so the pressed
        // entry must come first or the normal color would always be used.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, normal});
    }
}

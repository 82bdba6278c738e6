/*
 * Splits a function-flag string resource on underscores; the part at a position is that function's
 * flag, and "0" means disabled. isFunctionBlockedUnless reports blocked whenever isBuy is true.
 */
package app.util;

import cn.talnono.R;

import com.prisavan.App;

public class WxFunctionUtil {
    /**
     * Read when the class first loads, so App.loadSelectedCategory() must be usable by then.
     */
    public static String wxFunctions = (App
            .loadSelectedCategory().getApplicationContext().getResources()).getString(R.string.wx_function);
    //获取功能标志值
    public static String getFunctionFlag(int funcPosition) {
        String[] strings;
        String SplitStr = wxFunctions;
        strings = SplitStr.split("_");
        AppLog.debug("WXFunctionUtil","SplitStr--------> strings "+
                strings[0] + strings[1] + strings[2]);
          return strings[funcPosition];
    }
    //功能是否被屏蔽
    public static boolean isFunctionDisabled(int funcPosition) {
        String flag = getFunctionFlag(funcPosition);
        if("0".equals(flag)){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isFunctionBlocked(int funcPosition) {
        return isFunctionBlockedUnless(funcPosition, false);
    }

    //判断功能是否屏蔽
    public static boolean isFunctionBlockedUnless(int index, boolean isBuy) {
        if(!isBuy){
                return isFunctionDisabled(index);
        }else{
            return true;
        }

    }
}

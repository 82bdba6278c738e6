package app.util;

import java.util.List;

/** Another name the screens use for the helpers of {@link PriceFormatter} / {@link AppUtils}. */
public class LoginChecker extends PriceFormatter {

    /** 答案编号在选项编号中的位置，没有时为 -1 */
    public static int lookupOption(String optionId, String[] optionIds) {
        return indexOfString(optionId, optionIds);
    }

    /** 选项位置对应的字母，0 为 "A" */
    public static String optionText(int index) {
        return letterFor(index);
    }

    public static List<String> getImageUrls(String content) {
        return extractImageUrls(content);
    }
}

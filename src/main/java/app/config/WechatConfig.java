/*
 * Holds WeChat settings as mutable public static fields with no synchronization, so any part of
 * the app can read or write them. The fields cover the follow prompt's title, hint, header colour
 * and page URL, the share URL and title, an official account id, mini-program page paths, an app
 * id and two int states. Some paths end with '?' and others do not.
 */
package app.config;

/**
 * @Description : 微信相关配置，公众号，小程序
 */
public class WechatConfig {
    // 关注公众号配置
    public static boolean followEnabled;
    public static String followTitle = "关注学习助手公众号";
    public static String followHint = "点击，关注公众号免费领取考试通关资料";
    public static String headerColor = "#000";
    public static String followUrl = "http://wap.exam-service.example/page/activity/guanzhu.html?";

    public static String shareUrl = "";
    public static String shareTitle = "";

    public static String officialAccountId = "YOUR_WECHAT_ACCOUNT_ID";

    public static String signTotalPath = "/group_sign/pages/signTotal/signTotal?";

    public static String freeLessonPath = "/group_assemble/pages/freelesson/freelesson?";

    public static String serviceAdminPath = "/group_admin/pages/toService/toService?";
    // 提交报名信息
    public static String registrationPath = "/group_admin/pages/registrationform/registrationform";
    // 随书领题库
    public static String bookDetailsPath = "/group_share/pages/bookDetails/bookDetails ";

    // 理财计算器
    public static String calculatorPath = "/group_me/pages/financialCalculator/financialCalculator";

    public static String reservedPath1 = "";
    public static String reservedPath2 = "";
    public static String reservedPath3 = "";
    public static String reservedPath4 = "";

    /**
     * Starts at -1, like ClassSelection.selectedId; nothing in this class writes to it.
     */
    public static int selectedClassType = -1;

    /** 微信开放平台应用 id */
    public static String APP_ID = "";

    /** 关注公众号的结果：1 已关注，0 未关注，-1 没有待处理的结果 */
    public static int subscribeResult = -1;
}

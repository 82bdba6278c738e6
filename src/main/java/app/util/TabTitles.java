/*
 * Maps a tab id given as a string to its fixed tab label.
 */
package app.util;

public class TabTitles {
    public static String titleFor(String id) {
        // Ids "1" through "15" have labels. Any other id, such as "0" or "16", returns an empty
        // string, and a null id throws NullPointerException from the string switch.
        switch (id) {
            case "1":
                return "首页";
            case "2":
                return "考点练习";
            case "3":
                return "历年真题";
            case "4":
                return "模拟测试";
            case "5":
                return "每日一练";
            case "6":
                return "考前押题";
            case "7":
                return "高频题库";
            case "8":
                return "章节课";
            case "9":
                return "精选";
            case "10":
                return "我的";
            case "11":
                return "推广中心";
            case "12":
                return "题库";
            case "13":
                return "热卖";
            case "14":
                return "学习";
            case "15":
                return "发现";
            default:
                return "";
        }
    }
}

package app.util;

/**
 * 服务端返回的 HTML 内容是转义过的（&lt;img ...&gt;），显示前还原为 HTML。
 */
public class HtmlUtils {

    public static String formatHtml(String html) {
        if (html == null) {
            return "";
        }
        return html.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }
}

package app.util;

/** Another name the screens use for {@link HtmlUtils}. */
public class HtmlUtil extends HtmlUtils {

    public static String decode(String html) { return formatHtml(html); }
    public static String processHtml(String html) { return formatHtml(html); }
    public static String formatContent(String html) { return formatHtml(html); }
}

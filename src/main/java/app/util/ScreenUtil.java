package app.util;

/** Another name the screens use for {@link ScreenUtils}. */
public class ScreenUtil extends ScreenUtils {
}

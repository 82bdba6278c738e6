package app.util;

/** Another name the screens use for the number formats of {@link AppUtils}. */
public class NumberUtil extends AppUtils {
}

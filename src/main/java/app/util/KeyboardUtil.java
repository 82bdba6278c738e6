package app.util;

/** Another name the screens use for {@link InputMethodHelper}. */
public class KeyboardUtil extends InputMethodHelper {
}

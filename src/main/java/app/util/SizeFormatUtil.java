package app.util;

/** Another name the screens use for the size formats of {@link app.download4.FileUtils}. */
public class SizeFormatUtil extends app.download4.FileUtils {
}

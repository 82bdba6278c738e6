package app.util;

/** Another name the screens use for {@link CipherUtil}. */
public class CryptoUtil extends CipherUtil {
}

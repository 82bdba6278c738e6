package app.util;

/** Another name the screens use for {@link HexDigest}. */
public class HashUtil extends HexDigest {

    public static String hash(String algorithm, String input) {
        return digest(algorithm, input);
    }
}

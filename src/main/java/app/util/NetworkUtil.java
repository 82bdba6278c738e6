package app.util;

/** Another name the screens use for {@link NetworkUtils2}. */
public class NetworkUtil extends NetworkUtils2 {
}

package app.util;

/** Another name the screens use for {@link NetworkUtils2}. */
public class NetworkUtils extends NetworkUtils2 {
}

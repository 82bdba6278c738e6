package app.util;

/** Another name the screens use for {@link ImageLoader2}. */
public class ImageLoader extends ImageLoader2 {
}

package app.util;

/** Another name the screens use for {@link DensityUtil2}. */
public class DensityUtil extends DensityUtil2 {
}

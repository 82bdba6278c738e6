package app.compat;

import app.compat2.ColorCompat;

/** Another name the screens use for {@link ColorCompat}. */
public class ResourceColors extends ColorCompat {
}

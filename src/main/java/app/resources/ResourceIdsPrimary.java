package app.resources;

/**
 * Groups two public integer constants named as resource identifiers.
 */
public final class ResourceIdsPrimary {
    public static final int firstResId = 2131099741;
    public static final int secondResId = 2131099742;
}

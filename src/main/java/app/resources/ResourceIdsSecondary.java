package app.resources;

/**
 * Holds a single public integer constant named as a resource identifier.
 */
public final class ResourceIdsSecondary {
    public static final int resId = 2131951850;
}

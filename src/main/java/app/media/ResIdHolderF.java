/*
 * Holds one fixed integer resource id as a compile-time constant.
 */
package app.media;

public final class ResIdHolderF {
    public static final int resId = 2131364566;
}

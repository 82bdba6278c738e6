/*
 * Holds one fixed integer resource id as a compile-time constant.
 */
package app.res;

public final class ResIdHolderA {
    public static final int resId = 2130968851;
}

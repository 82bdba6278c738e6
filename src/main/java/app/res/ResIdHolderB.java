/*
 * Exposes a single constant resource id for code that refers to it.
 */
package app.res;

public final class ResIdHolderB {
    public static final int resId = 2131952392;
}

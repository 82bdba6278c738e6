/*
 * Holds one fixed integer ID as a compile-time constant.
 */
package app.resourceids;

public final class ResIdHolder {
	public static final int ID = 2130969354;
}

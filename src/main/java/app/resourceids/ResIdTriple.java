/*
 * Holds three consecutive fixed integer IDs as compile-time constants.
 */
package app.resourceids;

public final class ResIdTriple {
	public static final int FIRST = 2131165914;

	public static final int SECOND = 2131165915;

	public static final int THIRD = 2131165916;
}

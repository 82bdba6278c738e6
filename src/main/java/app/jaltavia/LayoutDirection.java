/*
 * Four layout direction values: NONE, horizontal, vertical, or both combined.
 */
package app.jaltavia;

public enum LayoutDirection {
    NONE,
    HORIZONTAL, VERTICAL, HORIZONTAL_VERTICAL
}

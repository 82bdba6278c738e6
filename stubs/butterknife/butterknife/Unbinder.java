// Stand-in for ButterKnife's butterknife.Unbinder (ButterKnife 8 API; the served 8.8.1 jars do not fit the
// callers: generated *_ViewBinding classes here leave unbind() out, and @BindViews is used without ids).
package butterknife;

public interface Unbinder {
    /** Releases what a binding holds; a binding that holds nothing to release need not override it. */
    default void unbind() {
    }

    Unbinder EMPTY = new Unbinder() {
    };
}

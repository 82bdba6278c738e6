/*
 * Keeps a view's layout height in step with the visible window area, which shrinks while the soft
 * keyboard is shown. A global layout listener, registered in the constructor, reads the visible
 * frame height on each layout pass and passes it to setLayoutHeight. That method resizes the view
 * to that height plus 80 only when the height has changed since the last pass. For example, a
 * visible height of 1500 sets the height to 1580.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardHeightAdjuster {

    /**
     * Starts at 0, so the first layout pass with any non-zero visible height always resizes.
     */
    public int previousHeight;

    public View rootView;

    public ViewGroup.LayoutParams layoutParams;

    //extra height added to the visible height
    private static final int bottomPadding = 80;

    /**
     * The adjuster is not kept by the caller; it stays alive through the listener registered on
     * the view's tree observer.
     */
    public static void attachTo(View contentView) {
        new KeyboardHeightAdjuster(contentView);
    }

    public KeyboardHeightAdjuster(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                applyHeight(KeyboardHeightAdjuster.this, readVisibleHeight(KeyboardHeightAdjuster.this));
            }
        });
        // Read after the listener is added. That works because the listener only runs on a later
        // layout pass, by which time this field is set.
        layoutParams = this.rootView.getLayoutParams();
    }

    public final int computeVisibleHeight() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // The height of the window's visible frame in pixels, from its top to its bottom, which
        // excludes the area the keyboard covers.
        return rect.bottom - rect.top;
    }

    public final void setLayoutHeight(int newHeight) {
        if (newHeight != previousHeight) {
            // This changes the shared LayoutParams object in place; requestLayout makes the new
            // height take effect.
            layoutParams.height = newHeight + bottomPadding;
            rootView.requestLayout();
            previousHeight = newHeight;
        }
    }

    public static int readVisibleHeight(KeyboardHeightAdjuster keyboardHeightAdjuster) {
        return keyboardHeightAdjuster.computeVisibleHeight();
    }

    public static void applyHeight(KeyboardHeightAdjuster keyboardHeightAdjuster, int height) {
        keyboardHeightAdjuster.setLayoutHeight(height);
    }
}

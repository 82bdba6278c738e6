/*
 * Implements the scroller operations by forwarding each one to a single OverScroller built from
 * the given context. The class is left abstract, and ScrollerV14 supplies computeOffset.
 */
package app.ui.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi( Build.VERSION_CODES.GINGERBREAD )
public abstract class ScrollerV9 extends ScrollerBase {

    public final OverScroller scroller;

    public ScrollerV9(Context context) {
        scroller = new OverScroller( context );
    }

    @Override
    public void startFling(int startX, int startY, int velocityX, int velocityY,
                           int minX, int maxX, int minY, int maxY, int overX,
                           int overY) {
        // overX and overY set how far the fling may run past the min and max limits before
        // springing back.
        scroller.fling( startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY );
    }

    @Override
    public void forceFinished(boolean finished) {
        // Passing true stops the animation where it is, and isFinished then reports true.
        scroller.forceFinished( finished );
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}

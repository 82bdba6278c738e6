/*
 * Adapts ScrollerBase calls onto a plain android.widget.Scroller, which flings within fixed bounds
 * and reports the current position and finished state.
 */
package app.scroll;

import android.content.Context;
import android.widget.Scroller;

@SuppressWarnings("unused")
public class ScrollerCompat extends ScrollerBase {

    private final Scroller scroller;

    public ScrollerCompat(Context context) {
        this.scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY, int overX, int overY) {
        // Scroller.fling takes no overscroll arguments, so overX and overY are not passed on and
        // the fling stays inside the min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }


    @Override
    public void forceFinished(boolean finish) {
        scroller.forceFinished(finish);

    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}

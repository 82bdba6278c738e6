/*
 * Adapts ScrollerBase calls onto an android.widget.OverScroller. Fling arguments, including the
 * overscroll ranges overX and overY, and the position and state queries are passed straight
 * through.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerCompat extends ScrollerBase {

    /**
     * Protected so subclasses such as ScrollerCompatV14 can drive the same OverScroller directly.
     */
    protected final OverScroller scroller;

    public OverScrollerCompat(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // While pendingRestart is set, one extra computeScrollOffset step runs and its result is
        // dropped before the step whose result is returned; clearing the flag makes this happen
        // once per setting.
        if (pendingRestart) {
            scroller.computeScrollOffset();
            pendingRestart = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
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

    private boolean pendingRestart = false;
}

/*
 * Completes ScrollerV9 by advancing the shared OverScroller. computeOffset returns true while a
 * scroll or fling is still running.
 */
package app.ui.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi( Build.VERSION_CODES.ICE_CREAM_SANDWICH )
public class ScrollerV14 extends ScrollerV9 {

    public ScrollerV14(Context context) {
        super( context );
    }

    @Override
    public boolean computeOffset() {
        return scroller.computeScrollOffset();
    }

}

/*
 * OverScrollerCompat variant whose computeScrollOffset calls the shared OverScroller directly,
 * skipping the parent's pendingRestart step.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;

@SuppressWarnings("unused")
@TargetApi(14)
public class ScrollerCompatV14 extends OverScrollerCompat {

    public ScrollerCompatV14(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}

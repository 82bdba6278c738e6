/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** View the player shows a recording's slides on; the stand-in's recordings have no slides, so it stays blank. */
public class GSDocViewGx extends View {
    private boolean touchForbidden;

    public GSDocViewGx(Context context) {
        super(context);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When set, the view ignores the user's touches (no page turning or zooming). */
    public void setTouchforbidden(boolean forbidden) {
        touchForbidden = forbidden;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !touchForbidden && super.onTouchEvent(event);
    }
}

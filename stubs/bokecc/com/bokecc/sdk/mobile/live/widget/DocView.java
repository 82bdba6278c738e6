/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The room's document board; no document reaches this device, so it shows its background. */
public class DocView extends FrameLayout {
    public enum ScaleType {
        CENTER_INSIDE, FIT_XY, CROP_CENTER
    }

    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private boolean scrollable;

    public DocView(Context context) {
        super(context);
    }

    public DocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDocScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}

/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Surface the player draws a recording's video on; the stand-in's recordings carry sound only, so it stays blank. */
public class GSVideoViewEx extends View {
    public GSVideoViewEx(Context context) {
        super(context);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

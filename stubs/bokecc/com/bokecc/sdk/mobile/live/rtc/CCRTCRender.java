/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.rtc;

import android.content.Context;
import android.view.SurfaceView;

/** The view a co-host's video is drawn in (no RTC renderer here: it stays empty). */
public class CCRTCRender extends SurfaceView {
    public CCRTCRender(Context context) {
        super(context);
    }
}

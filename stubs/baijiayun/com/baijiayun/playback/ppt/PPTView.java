/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.playback.PBRoom;

/** The courseware board of a playback; no document reaches this device, so it shows its background. */
public class PPTView extends FrameLayout {
    private PBRoom room;
    private boolean animPPTEnable;

    public PPTView(Context context) {
        super(context);
    }

    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachRoom(PBRoom room) {
        this.room = room;
    }

    public void setAnimPPTEnable(boolean enable) {
        this.animPPTEnable = enable;
    }

    public void destroy() {
        room = null;
        removeAllViews();
    }
}

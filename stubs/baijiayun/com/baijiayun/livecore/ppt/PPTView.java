/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LiveRoom;

/** The courseware board of a live room; no document reaches this device, so it shows its background. */
public class PPTView extends FrameLayout {
    private LiveRoom room;
    private boolean animPPTEnable;

    public PPTView(Context context) {
        super(context);
    }

    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachLiveRoom(LiveRoom room) {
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

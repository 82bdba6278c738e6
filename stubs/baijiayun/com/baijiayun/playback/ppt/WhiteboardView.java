/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baijiayun.playback.PBRoom;

/** The whiteboard of a playback; no drawing reaches this device, so it shows its background. */
public class WhiteboardView extends View {
    private PBRoom room;

    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachPBRoom(PBRoom room) {
        this.room = room;
    }
}

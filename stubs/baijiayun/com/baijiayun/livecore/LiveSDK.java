/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore;

import android.content.Context;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LocalLiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

/**
 * Enters a live room. The live-class servers and media are hosts that can't be had here: the room is
 * kept on this device (see LocalLiveRoom) and launches through the same listener steps.
 */
public class LiveSDK {
    public static String customEnvironmentPrefix = "";

    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LocalLiveRoom room = new LocalLiveRoom(model);
        room.launch(listener);
        return room;
    }
}

/* Stand-in for the Baijiayun SDK, old livecore package (not served by any registry): only the members this app calls. */
package com.baijiahulian.livecore;

import android.content.Context;

import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.context.LocalLiveRoom;
import com.baijiahulian.livecore.launch.LPLaunchListener;

/**
 * Enters a live room. The live-class servers and media are hosts that can't be had here: the room is
 * kept on this device (see LocalLiveRoom) and launches through the same listener steps.
 */
public class LiveSDK {
    public static String customEnvironmentPrefix = "";

    public static LiveRoom enterRoom(Context context, long roomId, String userNumber, String userName,
                                     LPConstants.LPUserType userType, String userAvatar, String sign,
                                     LPLaunchListener listener) {
        LocalLiveRoom room = new LocalLiveRoom(roomId, userNumber, userName, userType, userAvatar, sign);
        room.launch(listener);
        return room;
    }
}

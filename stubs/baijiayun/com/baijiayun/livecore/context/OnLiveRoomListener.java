/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}

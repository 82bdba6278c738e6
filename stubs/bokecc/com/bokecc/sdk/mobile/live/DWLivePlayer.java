/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;

import com.bokecc.sdk.mobile.live.player.DWBasePlayer;

/** The player of a live stream (no length); DWLive starts it once the room is in. */
public class DWLivePlayer extends DWBasePlayer {
    public DWLivePlayer(Context context) {
    }

    void startLive() {
        open(0);
    }
}

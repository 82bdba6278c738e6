/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;

import com.bokecc.sdk.mobile.live.player.DWBasePlayer;

/** The player of a recorded class. */
public class DWReplayPlayer extends DWBasePlayer {
    /** A record's length is known only to the CC server (a host): replays here run this long. */
    public static long DEFAULT_DURATION_MS = 45 * 60 * 1000L;

    public DWReplayPlayer(Context context) {
    }

    public void setLastPosition(long ms) {
        position = Math.max(0, ms);
    }

    void startReplay() {
        long from = position;
        open(DEFAULT_DURATION_MS);
        position = from;
    }
}

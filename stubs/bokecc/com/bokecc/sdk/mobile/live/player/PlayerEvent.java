/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.player;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;

/** The player's events; the app overrides those it needs. */
public abstract class PlayerEvent {
    public void onPrepared() {
    }

    public void onBufferUpdate(int percent) {
    }

    public void onPlayStateChange(DWBasePlayer.State state) {
    }

    public void onSeekComplete() {
    }

    public void onCompletion() {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onError(int what, DWLiveException exception) {
    }

    public void onBufferSpeed(float speed) {
    }
}

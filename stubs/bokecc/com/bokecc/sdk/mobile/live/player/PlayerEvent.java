/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.player;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;

public interface PlayerEvent {
    void onPrepared();

    void onBufferUpdate(int percent);

    void onPlayStateChange(DWBasePlayer.State state);

    void onSeekComplete();

    void onCompletion();

    void onVideoSizeChanged(int width, int height);

    void onError(int what, DWLiveException exception);
}

package app.listener;

import com.bokecc.sdk.mobile.live.DWLive;

/**
 * The live screen's side of LiveManager: the stream events LiveManager forwards from the CC live
 * room (stream start, stream end, play status).
 */
public interface LiveEventHandler {

    void onStreamStart();

    void onStreamEnd(boolean isClosed);

    void onLiveStatus(DWLive.PlayStatus playStatus);
}

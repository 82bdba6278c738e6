/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.rtc;

/** The live room's co-host (RTC) client. No RTC server is reached here. */
public abstract class RtcClient extends BaseRtcClient {
    public RtcClient(CCRTCRender localRender, CCRTCRender remoteRender) {
        super(localRender, remoteRender);
    }

    /** What the co-host client reports. */
    public interface RtcClientListener {
    }
}

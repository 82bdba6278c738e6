/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.core.socket.listener;

import com.bokecc.sdk.mobile.live.pojo.PunchAction;

/** The live stream's and room's state as the room socket reports it. */
public interface StreamControl {
    void onAuthorized();

    void onPublishStream();

    void onEndStream(boolean endNormal);

    void onChangeToSender();

    void onChangeToReceiver();

    void onAnnouncement(boolean removed, String announcement);

    void onStartPunch(PunchAction action);

    void onStopPunch(PunchAction action);

    void onNickNameChange(String data);

    void onBanStateChanged(boolean banned);

    void onKickOut();
}

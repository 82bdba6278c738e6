/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.core.socket.listener;

/** Co-host (speak) settings and messages of the room socket. */
public interface RoomSettingCallback {
    void onSpeakSetting(boolean allowSpeak, int thirdPartySpeakType);

    void onAcceptSpeak(String data);

    void onSpeakPeerList(String peerList);

    void onSpeakMessage(String message);

    void onSpeakDisconnect(String close);

    void onSpeakDisconnectThirdParty(String close);
}

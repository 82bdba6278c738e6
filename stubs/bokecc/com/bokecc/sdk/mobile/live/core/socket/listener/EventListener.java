/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.core.socket.listener;

/** The room socket's connection states. */
public interface EventListener {
    void onConnecting();

    void onConnect();

    void onReconnecting();

    void onReconnect();

    void onReconnectFailed();

    void onDisconnect();
}

/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.socket.connection;

import com.bokecc.socket.emitter.Emitter;

/** A room socket event's handler. */
public interface SocketCallback extends Emitter.Listener {
}

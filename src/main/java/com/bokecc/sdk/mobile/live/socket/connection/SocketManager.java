/*
 * Keeps a static list of sockets so they can all be shut down together. create builds a socket
 * with IO.socket, attaches the optional catch-all listener and records the socket. releaseAll
 * disconnects each recorded socket and removes it from the list. Both public methods synchronize
 * on the class, so creation and release never interleave.
 */
package com.bokecc.sdk.mobile.live.socket.connection;

import android.text.TextUtils;
import android.util.Log;

import com.bokecc.socket.client.IO;
import com.bokecc.socket.client.Socket;
import com.bokecc.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocketManager {

    private static final List<Socket> sockets = new ArrayList<>();

    public static synchronized Socket create(String url, IO.Options options, Emitter.AllEventListener allEventListener) {
        try {
            // An empty URL returns null, the same result as the caught failures below, so callers
            // must null-check the result.
            if (TextUtils.isEmpty(url)) return null;
            Socket socket = IO.socket(url, options);
            if (allEventListener != null){
                socket.setAllEventListener(allEventListener);
            }
            sockets.add(socket);
            return socket;
        } catch (NullPointerException exception) {
            Log.e(SocketManager.class.getName(), exception.getLocalizedMessage());
        } catch (URISyntaxException exception) {
            Log.e(SocketManager.class.getName(), exception.getLocalizedMessage());
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Not synchronized itself; it is only reached through releaseAll, which already holds the
     * class lock.
     */
    private static void disconnectAll() {
        Iterator<Socket> iterator = sockets.iterator();
        while (iterator.hasNext()){
            Socket socket = iterator.next();
            socket.disconnect();
            iterator.remove();
        }
    }

    public synchronized static void releaseAll() {
        SocketManager.disconnectAll();
    }
}

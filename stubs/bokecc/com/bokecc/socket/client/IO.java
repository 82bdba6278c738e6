/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.socket.client;

import java.net.URI;
import java.net.URISyntaxException;

/** Makes the room's socket for a server address. */
public class IO {
    public static class Options {
        public boolean forceNew;
        public boolean reconnection = true;
        public int reconnectionAttempts = Integer.MAX_VALUE;
        public long timeout = 20000;
        public String[] transports;
        public String query;
    }

    public static Socket socket(String uri, Options options) throws URISyntaxException {
        return new Socket(new URI(uri), options == null ? new Options() : options);
    }
}

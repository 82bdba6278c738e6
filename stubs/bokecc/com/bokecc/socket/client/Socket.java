/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.socket.client;

import com.bokecc.socket.emitter.Emitter;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The room's socket.io connection. The live platform's socket servers (room events, chat, Q&A, votes) are not
 * rebuilt, and no such server runs on this machine: connecting ends in connect_error, then the reconnect attempts
 * the options allow (reconnect_attempt, reconnect_error), then reconnect_failed. Nothing is sent or received.
 */
public class Socket extends Emitter {
    public static final String EVENT_CONNECT = "connect";
    public static final String EVENT_CONNECTING = "connecting";
    public static final String EVENT_DISCONNECT = "disconnect";
    public static final String EVENT_CONNECT_ERROR = "connect_error";
    public static final String EVENT_CONNECT_TIMEOUT = "connect_timeout";
    public static final String EVENT_RECONNECT_ATTEMPT = "reconnect_attempt";
    public static final String EVENT_RECONNECT_ERROR = "reconnect_error";
    public static final String EVENT_RECONNECT_FAILED = "reconnect_failed";

    private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "socket-events");
        t.setDaemon(true);
        return t;
    });

    private static final long RECONNECT_DELAY_MS = 1000;

    private final URI uri;
    private final IO.Options options;
    private AllEventListener allEventListener;
    private volatile boolean opening;

    Socket(URI uri, IO.Options options) {
        this.uri = uri;
        this.options = options;
    }

    public URI getUri() {
        return uri;
    }

    public void setAllEventListener(AllEventListener allEventListener) {
        this.allEventListener = allEventListener;
    }

    public Socket connect() {
        if (opening) {
            return this;
        }
        opening = true;
        EVENTS.execute(() -> {
            fire(EVENT_CONNECTING);
            fire(EVENT_CONNECT_ERROR, new Exception("no live-class server for " + uri.getHost()));
            if (options.reconnection) {
                attempt(1);
            } else {
                opening = false;
            }
        });
        return this;
    }

    /** One reconnect attempt a second, as many as the options allow, while not disconnected. */
    private void attempt(final int n) {
        if (!opening) {
            return;
        }
        if (n > options.reconnectionAttempts) {
            opening = false;
            fire(EVENT_RECONNECT_FAILED);
            return;
        }
        EVENTS.schedule(() -> {
            if (opening) {
                fire(EVENT_RECONNECT_ATTEMPT, n);
                fire(EVENT_RECONNECT_ERROR, new Exception("no live-class server for " + uri.getHost()));
                attempt(n + 1);
            }
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    public Socket open() {
        return connect();
    }

    public Socket disconnect() {
        opening = false;
        return this;
    }

    public Socket close() {
        return disconnect();
    }

    public boolean connected() {
        return false;
    }

    public boolean isConnected() {
        return connected();
    }

    /** Sends an event to the server; with no connection it is dropped. */
    @Override
    public Socket emit(String event, Object... args) {
        return this;
    }

    public Socket emitNoBuffer(String event, Object... args) {
        return this;
    }

    private void fire(String event, Object... args) {
        if (allEventListener != null) {
            allEventListener.call(event);
        }
        super.emit(event, args);
    }
}

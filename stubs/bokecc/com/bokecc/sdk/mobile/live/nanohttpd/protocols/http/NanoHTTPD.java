/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.nanohttpd.protocols.http;

import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response.Response;
import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The SDK's small HTTP server (its NanoHTTPD fork): GET/HEAD requests answered by serve, one thread a connection. */
public abstract class NanoHTTPD {
    private final String hostname;
    private final int myPort;
    private volatile ServerSocket serverSocket;
    private Thread listener;

    public NanoHTTPD(String hostname, int port) {
        this.hostname = hostname;
        this.myPort = port;
    }

    /** The answer to a request for uri (decoded, without its query) with the request's headers (names lower case). */
    public abstract Response serve(String uri, String method, Map<String, String> headers);

    public void start() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(hostname != null ? new InetSocketAddress(hostname, myPort) : new InetSocketAddress(myPort));
        serverSocket = socket;
        listener = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread t = new Thread(() -> handle(client), "NanoHttpd Request Processor");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "NanoHttpd Main Listener");
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Reads only the request line and headers, never a body, and answers one request before
     * closing the socket, where NanoHTTPD also parses request bodies and can keep a connection
     * open for further requests.
     */
    private void handle(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String[] parts = line.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            Response response;
            if (parts.length < 2) {
                response = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/plain", "bad request");
            } else {
                String uri = parts[1];
                int q = uri.indexOf('?');
                if (q >= 0) {
                    uri = uri.substring(0, q);
                }
                response = serve(URLDecoder.decode(uri, "UTF-8"), parts[0], headers);
            }
            response.send(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /**
     * Only closes the listening socket, while NanoHTTPD's stop also closes the open client
     * connections and waits for its listener thread to end.
     */
    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        serverSocket = null;
    }

    public boolean isAlive() {
        return serverSocket != null && !serverSocket.isClosed() && listener != null && listener.isAlive();
    }

    public int getListeningPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }
}

/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.local.webserver;

import android.webkit.MimeTypeMap;

import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.NanoHTTPD;
import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response.Response;
import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Serves a downloaded record's folder over HTTP on this device (the document board loads its pages from it).
 * Options as on a command line: --host, --port, --dir, --cors.
 */
public class SimpleWebServer extends NanoHTTPD {
    private final File root;
    private final boolean cors;

    public SimpleWebServer(String host, int port, File root, boolean cors) {
        super(host, port);
        this.root = root;
        this.cors = cors;
    }

    /** Makes and starts a server from the options. */
    public static SimpleWebServer startServer(String[] args) throws IOException {
        String host = null;
        int port = 8080;
        String dir = ".";
        boolean cors = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("--host".equals(arg) && i + 1 < args.length) {
                host = args[++i];
            } else if ("--port".equals(arg) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("--dir".equals(arg) && i + 1 < args.length) {
                dir = args[++i];
            } else if ("--cors".equals(arg)) {
                cors = true;
            }
        }
        SimpleWebServer server = new SimpleWebServer(host, port, new File(dir == null ? "." : dir), cors);
        server.start();
        return server;
    }

    @Override
    public Response serve(String uri, String method, Map<String, String> headers) {
        Response response = answer(uri, method);
        if (cors) {
            response.addHeader("Access-Control-Allow-Origin", "*");
        }
        return response;
    }

    private Response answer(String uri, String method) {
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return Response.newFixedLengthResponse(Status.METHOD_NOT_ALLOWED, "text/plain", "method not allowed");
        }
        try {
            File file = new File(root, uri);
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "forbidden");
            }
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.isFile()) {
                return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "not found");
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            return Response.newFixedLengthResponse(Status.OK, mime == null ? "application/octet-stream" : mime,
                    "HEAD".equals(method) ? null : new FileInputStream(file), file.length());
        } catch (IOException e) {
            return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", e.getMessage());
        }
    }
}

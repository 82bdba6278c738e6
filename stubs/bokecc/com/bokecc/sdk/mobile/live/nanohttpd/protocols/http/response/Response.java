/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer of the local web server: status, type, body and headers. */
public class Response {
    private final Status status;
    private final String mimeType;
    private final InputStream data;
    private final long contentLength;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected Response(Status status, String mimeType, InputStream data, long totalBytes) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data == null ? new ByteArrayInputStream(new byte[0]) : data;
        this.contentLength = data == null ? 0 : totalBytes;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        return new Response(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    public Status getStatus() {
        return status;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    /** Writes the answer to the connection. */
    public void send(OutputStream out) throws IOException {
        // Always sends Connection: close, adds no Date header and writes the body even for a HEAD
        // request, where NanoHTTPD adds a Date header, can keep the connection alive and sends no
        // body for HEAD.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status.getDescription()).append("\r\n");
        if (mimeType != null) {
            head.append("Content-Type: ").append(mimeType).append("\r\n");
        }
        head.append("Content-Length: ").append(contentLength).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        byte[] buf = new byte[8192];
        long left = contentLength;
        int n;
        try (InputStream in = data) {
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
        out.flush();
    }
}

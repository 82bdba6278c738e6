/*
 * An HTTP response with status OK, type text/html and an empty body, which carries a target URI
 * and a header map fixed at construction and read back through getters.
 */
package com.bokecc.sdk.mobile.live.replay.local.webserver;

import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response.Response;
import com.bokecc.sdk.mobile.live.nanohttpd.protocols.http.response.Status;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class InternalRewrite extends Response {

    private final Map<String, String> headers;

    private final String uri;

    public InternalRewrite(Map<String, String> headers, String uri) {
        // The body is a zero-length stream declared with length 0, so the response holds no
        // content of its own.
        super(Status.OK, "text/html", new ByteArrayInputStream(new byte[0]), 0);
        this.headers = headers;
        this.uri = uri;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String getUri() {
        return this.uri;
    }
}

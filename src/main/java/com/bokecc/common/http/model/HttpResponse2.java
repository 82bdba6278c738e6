/*
 * Pairs an HTTP response body, as text, with its headers, each name mapping to all its values.
 */
package com.bokecc.common.http.model;

import java.util.List;
import java.util.Map;

public class HttpResponse2 {

    private String body;
    private Map<String, List<String>> headers;

    public HttpResponse2(String body, Map<String, List<String>> headers) {
        this.body = body;
        // The map is stored as given, not copied, so later changes by the caller show through
        // getHeaders.
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }


    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}

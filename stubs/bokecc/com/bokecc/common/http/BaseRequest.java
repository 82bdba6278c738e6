/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sdk.mobile.live.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request of the SDK to the live platform: sent on a worker thread, its body parsed there
 * (parserTask), the outcome reported on the main thread (finishTask). The platform is a host that
 * can't be had here: the setting {@value #PLATFORM_PROPERTY} (else the app's backend,
 * {@code server.base.url}) names the server on this machine that stands in for it; the platform's
 * host in each address is replaced by it, the path and parameters are kept.
 */
public abstract class BaseRequest {
    public static final String PLATFORM_PROPERTY = "cc.platform.url";
    /** No answer (network down, refused, timed out). */
    public static final int NETWORK_ERROR = -1;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cc-request");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Context context;
    public RequestListener requestListener;
    /** The header fields of the last answer (the server's Date among them). */
    public Map<String, List<String>> responseHeaders = new HashMap<>();
    private volatile boolean cancelled;

    public BaseRequest() {
    }

    public BaseRequest(Context context) {
        this.context = context;
    }

    public void onGet(String baseUrl, Map<String, String> params, RequestListener requestListener) {
        this.requestListener = requestListener;
        String query = HttpUtil.createQueryString(params);
        String url = baseUrl + (query.isEmpty() ? "" : (baseUrl.contains("?") ? "&" : "?") + query);
        send("GET", url, null, getRequestHeaders());
    }

    public void onPost(String baseUrl, Map<String, String> body, Map<String, String> headers, RequestListener requestListener) {
        this.requestListener = requestListener;
        Map<String, String> all = new HashMap<>();
        Map<String, String> own = getRequestHeaders();
        if (own != null) {
            all.putAll(own);
        }
        if (headers != null) {
            all.putAll(headers);
        }
        send("POST", baseUrl, HttpUtil.createQueryString(body), all);
    }

    public void cancleRequest() {
        cancel();
    }

    public void cancel() {
        cancelled = true;
        if (requestListener != null) {
            MAIN.post(requestListener::onRequestCancel);
        }
    }

    public Map<String, String> getRequestHeaders() {
        return new HashMap<>();
    }

    /** Turns the answer's text into the result handed to finishTask (null for a failure). */
    public abstract Object parserTask(String jsonData) throws Exception;

    /** Reports the parsed result on the main thread. */
    public abstract void finishTask(Object responseData);

    /** The address on the stand-in server: the platform's scheme and host replaced, the rest kept. */
    public static String platformUrl(String url) {
        String base = System.getProperty(PLATFORM_PROPERTY, System.getProperty("server.base.url"));
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return base.replaceAll("/+$", "") + rest;
    }

    private void send(final String method, final String url, final String body, final Map<String, String> headers) {
        WORKERS.execute(() -> {
            String text;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(platformUrl(url)).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        if (h.getKey() != null && h.getValue() != null) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                responseHeaders = conn.getHeaderFields();
                if (status >= 400) {
                    fail(status, "HTTP " + status);
                    return;
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                    text = buf.toString("UTF-8");
                }
            } catch (Exception e) {
                fail(NETWORK_ERROR, String.valueOf(e.getMessage()));
                return;
            }
            final Object result;
            try {
                result = parserTask(text);
            } catch (Exception e) {
                fail(NETWORK_ERROR, "parse error: " + e.getMessage());
                return;
            }
            if (!cancelled) {
                MAIN.post(() -> finishTask(result));
            }
        });
    }

    private void fail(final int code, final String message) {
        if (cancelled || requestListener == null) {
            return;
        }
        MAIN.post(() -> requestListener.onRequestFailed(code, message));
    }
}

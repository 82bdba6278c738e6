/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import com.bokecc.common.http.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP of the SDK's loaders (run on their worker threads). Platform addresses go to the stand-in the
 * setting names, as BaseRequest's do.
 */
public final class HttpHelper {
    private HttpHelper() {
    }

    /** The answer's text, or null when there is none (network, HTTP error). */
    public static String get(String url, int timeoutMs) {
        byte[] body = fetch(url, timeoutMs);
        return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String retrieve(String url, int timeoutMs) {
        return get(url, timeoutMs);
    }

    /** Saves the answer to a file; an empty answer is written as the given bytes when there are some. */
    public static boolean download(String url, String filePath, byte[] whenEmpty) {
        byte[] body = fetch(url, 15000);
        if (body == null) {
            return false;
        }
        if (body.length == 0 && whenEmpty != null) {
            body = whenEmpty;
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] fetch(String url, int timeoutMs) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BaseRequest.platformUrl(url)).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toByteArray();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** URL helpers of the SDK's requests. */
public final class HttpUtil {
    private HttpUtil() {
    }

    public static String getUserAgent() {
        return "Android " + Build.VERSION.RELEASE + ";" + Build.MODEL;
    }

    /** key=value pairs joined by '&', values URL-encoded; null values are left out. */
    public static String createQueryString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** The address with the scheme the platform serves it under (https unless plain http is asked for). */
    public static String getUrl(String url, boolean http) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("//")) {
            return (http ? "http:" : "https:") + url;
        }
        return url;
    }
}

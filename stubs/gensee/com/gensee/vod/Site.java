/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.vod;

import com.gensee.entity.VodObject;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The Gensee site the SDK talks to. The stand-in's site is the backend the run points the app at (system property
 * server.base.url): GET /gensee/vod?number=&pwd= or ?id= answers a recording's details, /gensee/file/<id> its file,
 * /gensee/live?number=&pwd= a live class's.
 */
public final class Site {
    private Site() {
    }

    public static String base() {
        return System.getProperty("server.base.url", "");
    }

    public static String fileUrl(String vodId) {
        return base() + "/gensee/file/" + vodId;
    }

    /** The site's answer for the query (errcode 0 and the recording's fields), or null when the site can't be reached. */
    public static JSONObject vod(String query) {
        return get("/gensee/vod?" + query);
    }

    /** The site's answer about a live class (errcode 0 and its fields), or null when the site can't be reached. */
    public static JSONObject live(String query) {
        return get("/gensee/live?" + query);
    }

    private static JSONObject get(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base() + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** A recording's details, or null when the site has none under the id or can't be reached. */
    public static VodObject detail(String vodId) {
        JSONObject answer = Site.vod("id=" + Site.enc(vodId));
        if (answer == null || answer.optInt("errcode") != 0) {
            return null;
        }
        return new VodObject(answer.optString("vodId"), answer.optString("subject"), answer.optLong("duration"),
                answer.optString("startTime"), answer.optString("endTime"));
    }
}

/*
 * Builds socket.io client options and the connection addresses for live and replay rooms.
 * createOptions gives a new manager with up to five reconnection attempts and a five-second
 * timeout. buildUrl and buildReplayUrl look up a server host in a JSON map by key and append the
 * room and session query parameters, returning null when the key is absent.
 */
package com.bokecc.sdk.mobile.live.socket;

import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.HttpUtil;
import com.bokecc.socket.client.IO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * socket.io连接帮助类
 */
public final class SocketIOHelper {
    private static final long TIMEOUT_MS = 5000L;
    public static final int RECONNECTION_ATTEMPTS = 5;
    private static final String TAG = "SocketIOHelper";

    public static IO.Options createOptions() {
        IO.Options options = new IO.Options();
        // forceNew makes socket.io open a separate manager on each connection instead of sharing
        // one per address; the attempt count is the literal 5, equal to RECONNECTION_ATTEMPTS but
        // not tied to it.
        options.forceNew = true;
        options.reconnectionAttempts = 5;
        options.reconnection = true;
        options.timeout = SocketIOHelper.TIMEOUT_MS;
        return options;
    }

    /**
     * With useSSL true the result is the https scheme, the server value for key ip, a slash and
     * the room, then ? and the query of sessionid, platform 2 and terminal 1; a null viewer sends
     * an empty sessionid.
     */
    public static String buildUrl(JSONObject serverGroups, Viewer viewer, boolean useSSL, String ip, String room) throws JSONException {
        StringBuilder sb = new StringBuilder();
        if (serverGroups.has(ip)) {
            String server = serverGroups.getString(ip);
            if (useSSL) {
                sb.append("https://");
                sb.append(server);
            } else {
                sb.append("http://");
                sb.append(server);
            }
            sb.append("/").append(room);

            Map<String, String> params = new HashMap<String, String>();
            String sessionId = viewer == null ? "" : viewer.getKey();
            params.put("sessionid", sessionId);
            params.put("platform", "2");
            params.put("terminal", "1");
            sb.append("?").append(HttpUtil.createQueryString(params));
            return sb.toString();
        } else {
            return null;
        }
    }

    public static String buildReplayUrl(JSONObject serverGroups, String sessionId, boolean useSSL, String ip, String roomid) throws JSONException {
        StringBuilder sb = new StringBuilder();
        if (serverGroups.has(ip)) {
            String server = serverGroups.getString(ip);
            if (useSSL) {
                sb.append("https://");
                sb.append(server);
            } else {
                sb.append("http://");
                sb.append(server);
            }
            // The roomid is inserted as given, ahead of the query built from params, joined to it
            // by &.
            sb.append("/").append("replay?").append("roomid=").append(roomid).append("&");

            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionid", sessionId);
            params.put("platform", "2");
            params.put("terminal", "1");
            sb.append(HttpUtil.createQueryString(params));
            return sb.toString();
        } else {
            return null;
        }
    }
}

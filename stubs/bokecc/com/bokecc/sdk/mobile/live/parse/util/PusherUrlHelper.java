/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.parse.util;

import com.bokecc.sdk.mobile.live.pojo.Viewer;

import org.json.JSONObject;

/** The address of the room's push (socket) server, from the node the platform names at login. */
public final class PusherUrlHelper {
    private PusherUrlHelper() {
    }

    public static String buildLivePusherUrl(JSONObject node, Viewer viewer, boolean https, String which, String nsp) {
        String host = node.optString(which);
        if (host.isEmpty()) {
            return "";
        }
        return (https ? "https://" : "http://") + host + "/" + nsp + "?sessionid=" + (viewer == null ? "" : viewer.getKey());
    }

    public static String buildReplayPusherUrl(JSONObject node, String sessionId, boolean https, String which, String nsp) {
        String host = node.optString(which);
        if (host.isEmpty()) {
            return "";
        }
        return (https ? "https://" : "http://") + host + "/" + nsp + "?sessionid=" + sessionId;
    }
}

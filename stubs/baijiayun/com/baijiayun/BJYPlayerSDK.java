/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun;

import android.content.Context;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.PlaybackRoom;

/**
 * Entry point of the player SDK: keeps the configuration the app sets once and opens playback rooms.
 * The playback servers are hosts that can't be had here: a room plays what the app hands it.
 */
public class BJYPlayerSDK {
    public static String customDomain = "";
    public static boolean developMode;
    public static boolean encrypt;

    public static PBRoom newPlaybackRoom(Context context, long roomId, long sessionId, String token) {
        return new PlaybackRoom(context, roomId, sessionId, token, null, null);
    }

    public static PBRoom newPlayBackRoom(Context context, long roomId, long sessionId, String token) {
        return newPlaybackRoom(context, roomId, sessionId, token);
    }

    /** An offline room: the downloaded video and its signal (PPT/chat) file. */
    public static PBRoom newPlaybackRoom(Context context, DownloadModel video, DownloadModel signal) {
        long roomId = video == null ? 0 : video.roomId;
        long sessionId = video == null ? 0 : video.sessionId;
        return new PlaybackRoom(context, roomId, sessionId, null, video, signal);
    }

    public static class Builder {
        private final Context context;
        private boolean developMode;
        private boolean encrypt;
        private String customDomain = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDevelopMode(boolean developMode) {
            this.developMode = developMode;
            return this;
        }

        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain == null ? "" : customDomain;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public void build() {
            BJYPlayerSDK.developMode = developMode;
            BJYPlayerSDK.encrypt = encrypt;
            BJYPlayerSDK.customDomain = customDomain;
        }
    }
}

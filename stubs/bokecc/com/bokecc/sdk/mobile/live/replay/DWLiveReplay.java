/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.TreeSet;

/** Login to a recorded class; the platform (a host) lets in a login that names a room, a user and a record. */
public class DWLiveReplay {
    private static final DWLiveReplay INSTANCE = new DWLiveReplay();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ReplayLoginInfo loginInfo;

    private long lastPosition;
    private DWLiveReplayListener listener;
    private DWReplayPlayer player;
    private DocView docView;

    public static DWLiveReplay getInstance() {
        return INSTANCE;
    }

    public void startLogin(ReplayLoginInfo info, DWLiveReplayLoginListener loginListener) {
        main.post(() -> {
            if (info == null || TextUtils.isEmpty(info.getRoomId()) || TextUtils.isEmpty(info.getUserId())
                    || TextUtils.isEmpty(info.getRecordId())) {
                loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAIL, "room, user or record missing"));
                return;
            }
            loginInfo = info;
            loginListener.onLogin(new TemplateInfo(), new Marquee());
        });
    }

    /** Where the next start of the record begins, in milliseconds. */
    public void setLastPosition(long ms) {
        lastPosition = Math.max(0, ms);
    }

    public void retryReplay(long ms, boolean keepPosition) {
        if (!keepPosition) {
            lastPosition = Math.max(0, ms);
        }
        if (player != null && loginInfo != null) {
            start();
        }
    }

    public void setReplayParams(DWLiveReplayListener listener, Context context) {
        this.listener = listener;
    }

    public void setReplayPlayer(DWReplayPlayer player) {
        this.player = player;
    }

    public void setReplayDocView(DocView docView) {
        this.docView = docView;
    }

    /** Plays the logged-in record from the last position and hands over its chat. */
    public void start() {
        if (loginInfo == null) {
            if (listener != null) {
                listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST, "not logged in"));
            }
            return;
        }
        if (player != null) {
            player.setLastPosition(lastPosition);
            player.startReplay();
        }
        main.post(() -> {
            if (listener != null) {
                listener.onChatMessage(new TreeSet<ReplayChatMsg>());
            }
        });
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
        }
        listener = null;
        player = null;
        docView = null;
    }
}

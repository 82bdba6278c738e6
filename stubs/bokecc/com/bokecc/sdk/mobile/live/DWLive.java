/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocView;

/**
 * The live room. The CC live platform is a host that can't be had here: a login with a room and a
 * user is let in (the platform refuses one without), the room's stream plays through the player's
 * clock, and no other viewer or teacher sends events to this device.
 */
public class DWLive {
    public enum PlayStatus {
        PLAYING, PREPARING
    }

    public enum LiveAudio {
        OPEN, CLOSE
    }

    private static final DWLive INSTANCE = new DWLive();

    private final Handler main = new Handler(Looper.getMainLooper());
    private LoginInfo loginInfo;
    private DWLiveListener listener;
    private DWLivePlayer player;
    private DocView docView;
    private boolean started;

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public void startLogin(LoginInfo info, DWLiveLoginListener loginListener) {
        main.post(() -> {
            if (info == null || TextUtils.isEmpty(info.getRoomId()) || TextUtils.isEmpty(info.getUserId())) {
                loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAIL, "room or user missing"));
                return;
            }
            loginInfo = info;
            loginListener.onLogin(new TemplateInfo(), new Viewer(), new RoomInfo(), new PublishInfo());
        });
    }

    public void setDWLivePlayParams(DWLiveListener listener, Context context) {
        this.listener = listener;
    }

    public void setDWLivePlayer(DWLivePlayer player) {
        this.player = player;
    }

    public void setDWLivePlayDocView(DocView docView) {
        this.docView = docView;
    }

    public void start() {
        if (loginInfo == null) {
            if (listener != null) {
                listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST, "not logged in"));
            }
            return;
        }
        started = true;
        if (player != null) {
            player.startLive();
        }
        main.post(() -> {
            if (started && listener != null) {
                listener.onInitFinished();
                listener.onLiveStatus(PlayStatus.PLAYING);
                listener.onStreamStart();
            }
        });
    }

    public void stop() {
        started = false;
        if (player != null) {
            player.stop();
        }
    }

    public void onDestroy() {
        stop();
        main.removeCallbacksAndMessages(null);
        listener = null;
        player = null;
        docView = null;
        loginInfo = null;
    }
}

/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

/** Login to a recorded class; the platform (a host) lets in a login that names a room, a user and a record. */
public class DWLiveReplay {
    private static final DWLiveReplay INSTANCE = new DWLiveReplay();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ReplayLoginInfo loginInfo;

    private long lastPosition;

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
    }
}

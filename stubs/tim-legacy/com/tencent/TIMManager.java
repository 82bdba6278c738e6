// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. Init, sign-in (accepted as given: no server checks the signature here), listeners and
// conversations.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private boolean initialized;
    private boolean crashReport = true;
    private boolean groupInfoStorage;
    private TIMConnListener connListener;
    private TIMUserStatusListener userStatusListener;
    private TIMUserProfile self;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void disableCrashReport() {
        crashReport = false;
    }

    public void init(Context context) {
        initialized = true;
    }

    public void enableGroupInfoStorage(boolean enable) {
        groupInfoStorage = enable;
    }

    public void setConnectionListener(TIMConnListener listener) {
        this.connListener = listener;
    }

    /**
     * The listener is kept but never called in this stub. The real SDK calls it when the user is
     * pushed off or the signature expires.
     */
    public void setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * sdkAppId is never used here, whereas the real SDK signs in to that app's account on its
     * server.
     */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callback) {
        if (!initialized) {
            post(() -> callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized"));
            return;
        }
        if (user == null || user.getIdentifier() == null || user.getIdentifier().isEmpty()
                || userSig == null || userSig.isEmpty()) {
            post(() -> callback.onError(ERR_INVALID_PARAMETERS, "identifier or userSig is empty"));
            return;
        }
        synchronized (this) {
            if (self == null || !self.getIdentifier().equals(user.getIdentifier())) {
                self = new TIMUserProfile(user.getIdentifier());
            }
        }
        // This stub only ever calls onConnected, once per successful login. The real SDK also
        // reports disconnection and reconnection as the network changes.
        final TIMConnListener listener = connListener;
        post(() -> {
            if (listener != null) {
                listener.onConnected();
            }
            callback.onSuccess();
        });
    }

    public synchronized void logout() {
        self = null;
        TIMGroupManager.getInstance().clearMembership();
    }

    /** The signed-in user's identifier, or null when no one is signed in. */
    public synchronized String getLoginUser() {
        return self == null ? null : self.getIdentifier();
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    synchronized TIMUserProfile selfProfile() {
        return self;
    }

    void post(Runnable r) {
        handler.post(r);
    }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// Set-up, sign-in (the identifier and sig the app hands it are accepted: no server checks the sig here), message
// listeners and conversations. Outcomes reach the callbacks on the main thread, as the SDK hands them.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private TIMSdkConfig config;
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, TIMSdkConfig config) {
        this.config = config;
        return true;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void login(String identifier, String userSig, final TIMCallBack callback) {
        final int code;
        synchronized (this) {
            if (config == null) {
                code = ERR_SDK_NOT_INITIALIZED;
            } else if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
                code = ERR_INVALID_PARAMETERS;
            } else {
                code = 0;
                loginUser = identifier;
                profile(identifier);
            }
        }
        post(() -> {
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, code == ERR_SDK_NOT_INITIALIZED ? "sdk not initialized" : "identifier or userSig is empty");
            }
        });
    }

    /** Signs out; the groups the user is in stay, as on the server. */
    public void logout(final TIMCallBack callback) {
        synchronized (this) {
            loginUser = null;
        }
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    /** The signed-in user's identifier, or null when no one is signed in. */
    public synchronized String getLoginUser() {
        return loginUser;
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

    /** A user's profile, made (identifier only) the first time the user is seen. */
    synchronized TIMUserProfile profile(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            profiles.put(identifier, profile);
        }
        return profile;
    }

    /** Hands new messages to the listeners in the order they were added, until one returns true. */
    void deliver(final List<TIMMessage> msgs) {
        final List<TIMMessageListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(messageListeners);
        }
        post(() -> {
            for (TIMMessageListener listener : listeners) {
                if (listener.onNewMessages(msgs)) {
                    break;
                }
            }
        });
    }

    void post(Runnable r) {
        handler.post(r);
    }
}

// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. A chat with one user (C2C) or a group; sent messages are kept here in order.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public String getIdentifer() {
        return peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        TIMManager manager = TIMManager.getInstance();
        final TIMUserProfile self = manager.selfProfile();
        if (self == null) {
            manager.post(() -> callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (msg.getElementCount() == 0) {
            manager.post(() -> callback.onError(TIMManager.ERR_INVALID_PARAMETERS, "message has no element"));
            return;
        }
        msg.markSent(this, self, true, System.currentTimeMillis() / 1000);
        synchronized (messages) {
            messages.add(msg);
        }
        manager.post(() -> callback.onSuccess(msg));
    }

    /**
     * Up to count messages sent before lastMsg (or the newest when lastMsg is null), newest first, as the
     * SDK answers a history request.
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (messages) {
            int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            if (end < 0) {
                end = messages.size();
            }
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        TIMManager.getInstance().post(() -> callback.onSuccess(Collections.unmodifiableList(result)));
    }
}

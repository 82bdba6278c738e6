// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// A group conversation: a message sent to it goes to the group's members' listeners as the server would relay it
// (the sender's own callback answers success first); its messages are kept here in order for the history.
package com.tencent.imsdk;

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

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.post(() -> callback.onError(TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (msg.getElementCount() == 0) {
            manager.post(() -> callback.onError(TIMManager.ERR_INVALID_PARAMETERS, "message has no element"));
            return;
        }
        if (!TIMGroupManager.getInstance().isMember(peer, user)) {
            manager.post(() -> callback.onError(TIMGroupManager.ERR_GROUP_PERMISSION_DENY, "not a member of the group"));
            return;
        }
        msg.sent(this, user, true, System.currentTimeMillis() / 1000);
        synchronized (messages) {
            messages.add(msg);
        }
        manager.post(() -> callback.onSuccess(msg));
        manager.deliver(Collections.singletonList(msg));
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
        TIMManager.getInstance().post(() -> callback.onSuccess(result));
    }
}

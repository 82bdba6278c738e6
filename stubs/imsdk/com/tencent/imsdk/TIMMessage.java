// Stand-in for the Tencent IM SDK (com.tencent.imsdk, served as imsdk 5.1.62, whose native client this host lacks).
// The IM server is not rebuilt: this runs in process, with one signed-in user; groups, messages and profiles are kept
// in memory. Written from the app's callers.
// A message: its elements, sender, time and conversation; the sender's profile is answered from the profiles kept.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMConversation conversation;
    private String sender = "";
    private boolean self;
    private long timestamp;

    /** Adds an element; 0 on success, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    /** Seconds since the epoch at which the message was sent. */
    public long timestamp() {
        return timestamp;
    }

    public boolean getSenderProfile(final TIMValueCallBack<TIMUserProfile> callback) {
        final TIMUserProfile profile = TIMManager.getInstance().profile(sender);
        TIMManager.getInstance().post(() -> callback.onSuccess(profile));
        return true;
    }

    void sent(TIMConversation conversation, String sender, boolean self, long timestamp) {
        this.conversation = conversation;
        this.sender = sender;
        this.self = self;
        this.timestamp = timestamp;
    }
}

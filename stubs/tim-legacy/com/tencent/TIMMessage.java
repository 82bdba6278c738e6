// Stand-in for the legacy Tencent IM SDK v2 (package com.tencent, not served; the served imsdk 5.x has another
// API). The IM server is not rebuilt: this runs in process, with one signed-in user whose messages are kept
// per conversation in memory. A message: its elements, sender, time and conversation.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMConversation conversation;
    private TIMUserProfile senderProfile;
    private boolean self;
    private long timestamp;
    private TIMMessageStatus status = TIMMessageStatus.Sending;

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

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    public String getSender() {
        return senderProfile == null ? "" : senderProfile.getIdentifier();
    }

    public boolean isSelf() {
        return self;
    }

    /** Seconds since the epoch at which the message was sent. */
    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    void markSent(TIMConversation conversation, TIMUserProfile sender, boolean self, long timestamp) {
        this.conversation = conversation;
        this.senderProfile = sender;
        this.self = self;
        this.timestamp = timestamp;
        this.status = TIMMessageStatus.SendSucc;
    }
}

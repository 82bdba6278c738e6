package session;

import com.prisavan.cclive.activity.CCLiveChatRoomActivity;

/**
 * Holds the CC live chat room screen that is open, so that its chat input dialog can send through
 * it and tell it when the dialog closes.
 */
public class ChatRoomSession {

    /** Set by the chat room when it is created; the last one created wins. */
    public static CCLiveChatRoomActivity activity;
}

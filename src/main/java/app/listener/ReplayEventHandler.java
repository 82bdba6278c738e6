package app.listener;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/**
 * The offline replay screen's side of ReplayManager: the chat of the downloaded record, as the
 * local replay delivers it.
 */
public interface ReplayEventHandler {

    void onChatMessage(TreeSet<ReplayChatMsg> chatMsgs);
}

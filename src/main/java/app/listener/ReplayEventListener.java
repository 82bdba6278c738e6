package app.listener;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/**
 * The replay screen's side of ReplayHelper: the record's chat once the online replay has loaded
 * it, and the replay's failures.
 */
public interface ReplayEventListener {

    void onChatMessages(TreeSet<ReplayChatMsg> chatMsgs);

    void onException(DWLiveException exception);
}

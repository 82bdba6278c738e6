/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/** Events of an online replay: the record's chat once loaded, and failures. */
public interface DWLiveReplayListener {

    void onChatMessage(TreeSet<ReplayChatMsg> chatMsgs);

    void onException(DWLiveException e);
}

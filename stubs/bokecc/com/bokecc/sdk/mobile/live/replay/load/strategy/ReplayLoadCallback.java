/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.load.strategy;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.load.info.ReplayTemplateRoom;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.TreeSet;

/** What a replay load strategy reports. */
public interface ReplayLoadCallback {
    void onMediaLoaded(String media, ReplayTemplateRoom templateRoom);

    void onDocTemplateLoaded(ReplayTemplateRoom templateRoom);

    void onPageList(ArrayList<ReplayPageInfo> pageInfos);

    void onChatMessages(TreeSet<ReplayChatMsg> chatMsgs);

    void onQaMessages(TreeSet<ReplayQAMsg> qaMsgs);

    void onBroadcastList(ArrayList<ReplayBroadCastMsg> broadCastMsgs);

    void onDrawDataReset();

    void onError(DWLiveException exception);
}

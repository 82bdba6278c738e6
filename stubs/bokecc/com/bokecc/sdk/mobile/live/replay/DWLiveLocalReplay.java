/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.TreeSet;

/** Plays a downloaded record through the replay player; its chat, Q&A and pages come with it (none here). */
public class DWLiveLocalReplay {
    private static DWLiveLocalReplay instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private DWLiveLocalReplayListener listener;
    private DWReplayPlayer player;
    private DocView docView;
    private String recordId;

    public static synchronized DWLiveLocalReplay getInstance() {
        if (instance == null) {
            instance = new DWLiveLocalReplay();
        }
        return instance;
    }

    public void setReplayParams(DWLiveLocalReplayListener listener, DWReplayPlayer player, DocView docView, String recordId) {
        this.listener = listener;
        this.player = player;
        this.docView = docView;
        this.recordId = recordId;
    }

    public void start() {
        if (player != null) {
            player.startReplay();
        }
        main.post(() -> {
            if (listener != null) {
                listener.onInitFinished();
                listener.onInfo(new TemplateInfo(), new RoomInfo());
                listener.onPageInfoList(new ArrayList<ReplayPageInfo>());
                listener.onChatMessage(new TreeSet<ReplayChatMsg>());
                listener.onQuestionAnswer(new TreeSet<ReplayQAMsg>());
            }
        });
    }

    public void retryReplay(long startPosition) {
        if (player != null) {
            player.setLastPosition(startPosition);
            player.startReplay();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
        }
        listener = null;
        player = null;
        docView = null;
        synchronized (DWLiveLocalReplay.class) {
            instance = null;
        }
    }
}

/*
 * Wraps the SDK's local-replay singleton DWLiveLocalReplay behind a lazily created manager. The
 * setters only store values. prepare hands the player, view, record id and internal listener to
 * the SDK, and startReplay then starts playback, so anything set after prepare is not seen until
 * prepare runs again. Only chat messages are forwarded to the handler.
 */
package app.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import app.listener.ReplayEventHandler;

import java.util.ArrayList;
import java.util.TreeSet;

public class ReplayManager {

    private static ReplayManager instance;

    private DWReplayPlayer player;
    private DocView docView;
    private String recordId;

    private ReplayEventHandler eventHandler;

    /**
     * The first check skips the lock once an instance exists. The second, inside the lock, stops a
     * thread that waited on the lock from creating another one.
     */
    public static ReplayManager getInstance() {
        if (instance == null) {
            synchronized (ReplayManager.class) {
                if (instance == null) {
                    instance = new ReplayManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clearing instance makes the next getInstance build a new manager, so player, view, record id
     * and handler must all be set again before prepare. Code still holding the old object keeps
     * its fields.
     */
    public void destroy() {
        DWLiveLocalReplay live = DWLiveLocalReplay.getInstance();
        if (live != null) {
            live.onDestroy();
        }
        instance = null;
    }

    public void pause() {
        DWLiveLocalReplay live = DWLiveLocalReplay.getInstance();
        if (live != null) {
            live.pause();
        }
    }

    /**
     * startPosition is passed to the SDK unchanged; this class neither checks nor converts it.
     */
    public void retryReplay(long startPosition) {
        DWLiveLocalReplay live = DWLiveLocalReplay.getInstance();
        if (live != null) {
            live.retryReplay(startPosition);
        }
    }

    public void prepare() {
        DWLiveLocalReplay live = DWLiveLocalReplay.getInstance();
        if (live != null) {
            live.setReplayParams(replayListener, player, docView, recordId);
        }
    }

    public void startReplay() {
        DWLiveLocalReplay live = DWLiveLocalReplay.getInstance();
        if (live != null) {
            live.start();
        }
    }

    public void setEventHandler(ReplayEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setDocView(DocView docView) {
        this.docView = docView;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setPlayer(DWReplayPlayer player) {
        this.player = player;
    }

    private final DWLiveLocalReplayListener replayListener = new DWLiveLocalReplayListener() {
        @Override
        public void onInfo(TemplateInfo templateInfo, RoomInfo roomInfo) {

        }

        @Override
        public void onPageInfoList(ArrayList<ReplayPageInfo> arrayList) {

        }

        // The SDK's TreeSet is handed over as is, so the handler receives the same set object.
        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> treeSet) {
            if (eventHandler != null) {
                eventHandler.onChatMessage(treeSet);
            }
        }

        @Override
        public void onQuestionAnswer(TreeSet<ReplayQAMsg> treeSet) {

        }

        @Override
        public void onPageChange(String s, String s1, int i, int i1) {

        }

        @Override
        public void onException(DWLiveException e) {

        }

        @Override
        public void onInitFinished() {

        }

        @Override
        public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> treeSet) {

        }
    };

}

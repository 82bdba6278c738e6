package live;

import android.content.Context;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.TreeSet;

import app.listener.ReplayEventListener;

/**
 * Wraps the DWLiveReplay singleton for the online replay of a live class (after the replay login),
 * as ReplayManager wraps DWLiveLocalReplay for a downloaded one: the screen hands over the replay,
 * its player and document view, and hears the record's chat and failures through one listener.
 */
public class ReplayHelper {

    private static ReplayHelper instance;

    private DWLiveReplay liveReplay;
    private DWReplayPlayer player;
    private DocView docView;
    private ReplayEventListener listener;

    public static synchronized ReplayHelper getInstance() {
        if (instance == null) {
            instance = new ReplayHelper();
        }
        return instance;
    }

    public void setLiveReplay(DWLiveReplay liveReplay) {
        this.liveReplay = liveReplay;
    }

    public void setPlayer(DWReplayPlayer player) {
        this.player = player;
    }

    public void setDocView(DocView docView) {
        this.docView = docView;
    }

    public void setListener(ReplayEventListener listener) {
        this.listener = listener;
    }

    /** Hands player, document view and listener to the replay and starts the record. */
    public void start(Context context) {
        if (liveReplay == null) {
            return;
        }
        liveReplay.setReplayParams(replayListener, context);
        liveReplay.setReplayPlayer(player);
        liveReplay.setReplayDocView(docView);
        liveReplay.start();
    }

    /**
     * Starts the record again from a position in milliseconds (or where it stood, with
     * keepPosition); the replay then delivers its chat again.
     */
    public void requestChatMessages(long position, boolean keepPosition) {
        if (liveReplay != null) {
            liveReplay.retryReplay(position, keepPosition);
        }
    }

    /** The listener is dropped first, so events arriving during teardown reach no one. */
    public void release() {
        listener = null;
        if (liveReplay != null) {
            liveReplay.onDestroy();
        }
        liveReplay = null;
        player = null;
        docView = null;
        synchronized (ReplayHelper.class) {
            instance = null;
        }
    }

    private final DWLiveReplayListener replayListener = new DWLiveReplayListener() {
        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> chatMsgs) {
            if (listener != null) {
                listener.onChatMessages(chatMsgs);
            }
        }

        @Override
        public void onException(DWLiveException e) {
            if (listener != null) {
                listener.onException(e);
            }
        }
    };
}

/*
 * Loads a replay from a local directory through a DataEngine in two stages: media info first, then
 * content such as pages, chat, questions and broadcasts. Engine results become callback calls
 * posted to a Handler, so listener methods run on the looper of the thread that created this
 * strategy. A volatile state field tracks progress. updatePlayTime forwards to the engine only
 * after the content stage has produced a result, and release returns the state to idle so late
 * results are ignored.
 */
package com.bokecc.sdk.mobile.live.replay.load.strategy.impl;

import android.os.Handler;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.engine.DataEngine;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.parse.info.ReplayRoomConfig;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.load.info.ReplayTemplateRoom;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadCallback;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadStrategy;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * 新版回放加载策略（基于 DataEngine 本地加载）
 * <p>
 */
public class ReplayV2LoadStrategy implements ReplayLoadStrategy {

    private static final String LOG_TAG = "CcrV2LoadStrategy";
    private ReplayLoadCallback callback;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_FAILED = 3;
    /**
     * Moves from IDLE to LOADING in fetchLocalMedia and from LOADING to COMPLETE on the first
     * content result; release puts it back to IDLE.
     */
    private volatile int state = STATE_IDLE;

    /**
     * These public fields are filled on the engine's callback thread and read later by posted
     * runnables.
     */
    public ArrayList<ReplayPageInfo> pageInfos;
    public TreeSet<ReplayChatMsg> chatMsgs;
    public TreeSet<ReplayQAMsg> qaMsgs;
    public ArrayList<ReplayBroadCastMsg> broadCastMsgs;

    public DataEngine engine;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, which
     * must exist.
     */
    private final Handler handler = new Handler();

    @Override
    public void load(String dirPath, ReplayLoadCallback callback) {
        this.callback = callback;
        engine = new DataEngine();
        // The engine is prepared on the directory before any fetch, and each load creates a new
        // engine.
        engine.localReplayPrepare(dirPath);
        fetchLocalMedia();
    }

    @Override
    public void release() {
        ELog.i(LOG_TAG, "ccr load v2 strategy release");
        state = STATE_IDLE;
        // Pending posted runnables are dropped, and the null callback makes any runnable that
        // still runs return early.
        handler.removeCallbacksAndMessages(null);
        if (engine != null) {
            engine.releaseReplay();
        }
        callback = null;
        chatMsgs = null;
        qaMsgs = null;
        broadCastMsgs = null;
        pageInfos = null;
    }

    @Override
    public void updatePlayTime(long time, DataEngine.DataCallBack dataCallBack) {
        // Play time is ignored until content has been configured; calls before that point only
        // log.
        if (state != STATE_COMPLETE) {
            ELog.e(LOG_TAG, "updatePlayTime state is not complete,current state is " + state);
            return;
        }
        if (engine == null) {
            ELog.e(LOG_TAG, "updatePlayTime data engine is null");
            return;
        }
        engine.dataEngineUpdatePlayTime(time, dataCallBack);
    }

    private void fetchLocalMedia() {
        state = STATE_LOADING;
        engine.doFetchLocalMediaInfo(new DataEngine.Callback<DataEngine.Response>() {
            @Override
            public void onResult(DataEngine.Response result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread. If release happens between the engine
                        // result and this run, callback is null and nothing is reported.
                        if (callback == null || engine == null) {
                            return;
                        }
                        ReplayRoomConfig config = engine.getReplayLoginResponse();
                        ReplayTemplateRoom templateRoom = new ReplayTemplateRoom(config.getTemplate(), config.getRoomInfo());
                        // onMediaLoaded gets the engine's local media value together with template
                        // and room. The doc template notice follows only when the template has a
                        // document.
                        callback.onMediaLoaded(engine.fetchLocalReplayMedia(),templateRoom);
                        TemplateInfo templateInfo = config.getTemplate();
                        if (templateInfo != null && templateInfo.hasDoc()) {
                            callback.onDocTemplateLoaded(templateRoom);
                        }
                        // Content setup starts only after media info is delivered, so listeners
                        // see media before pages or messages.
                        configureLocalContent();
                    }
                });
            }
        });
    }

    private void configureLocalContent() {
        engine.configureLocalContentData(new DataEngine.Callback<DataEngine.Response>() {
            @Override
            public void onResult(DataEngine.Response result) {
                ELog.d(LOG_TAG, "configureLocalContentData response：" + result.type);
                // Unless release ran first, the state becomes COMPLETE on any result, including a
                // failed one, which allows play-time updates from then on.
                if (state != STATE_LOADING) {
                    return;
                }
                state = STATE_COMPLETE;
                handleMetaDataEvent(result);
            }
        });
    }

    /**
     * Type 65 goes to the page-list handler and type 6 to the message handler. Any other type is
     * reported as an error only when unsuccessful and is otherwise ignored.
     */
    private void handleMetaDataEvent(final DataEngine.Response response) {
        if (response == null) return;
        if (response.type == 65) {
            handlePagesList(response);
        } else if (response.type == 6) {
            handleAllMetaData(response);
        } else if (!response.isSuccess) {
            ELog.e(LOG_TAG, "handleMetaDataEvent:type:" + response.type + ",msg:" + response.msg);
            // Posted so the listener receives the error on the handler thread, like the other
            // callbacks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(new DWLiveException(ErrorCode.GET_META_DATA_FAILED,
                                "metadata request failed:" + response.type));
                    }
                }
            });
        }
    }

    private void handlePagesList(final DataEngine.Response response) {
        if (callback == null || engine == null) return;
        // Fetched on the engine thread and delivered on the handler thread; a null list is not
        // reported.
        pageInfos = engine.fetchReplayPagesListForUser(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && engine != null) {
                    if (pageInfos != null) {
                        callback.onPageList(pageInfos);
                    }
                }
            }
        });
    }

    private void handleAllMetaData(final DataEngine.Response response) {
        // On success, the three collections are rebuilt from the engine's raw lists and delivered
        // together in the order chat, questions, broadcasts. On failure, only a log line is
        // written.
        if (response == null) return;
        if (response.isSuccess) {
            chatMsgs = null;
            qaMsgs = null;
            broadCastMsgs = null;
            // TreeSet orders chat and question messages by their natural ordering and drops any
            // that compare equal.
            chatMsgs = new TreeSet<>(ReplayChatMsg.toReplayChatMsgList(engine.fetchReplayChatMsgs()));
            qaMsgs = new TreeSet<>(ReplayQAMsg.toReplayQAMsgList(engine.fetchReplayQaMsgs()));
            broadCastMsgs = ReplayBroadCastMsg.toReplayBroadCastMsgList(engine.fetchReplayBroadCastMsgs());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && engine != null) {
                        callback.onChatMessages(chatMsgs);
                        callback.onQaMessages(qaMsgs);
                        callback.onBroadcastList(broadCastMsgs);
                    }
                }
            });
        } else {
            ELog.e(LOG_TAG, "handleAllMetaDataEvent:" + response.type);
        }

    }
}

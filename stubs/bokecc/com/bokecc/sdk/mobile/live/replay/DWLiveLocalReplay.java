/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.engine.DataEngine;
import com.bokecc.sdk.mobile.live.replay.load.info.ReplayTemplateRoom;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadCallback;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadStrategy;
import com.bokecc.sdk.mobile.live.replay.load.strategy.ReplayLoadStrategyFactory;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayStaticPageInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Plays a downloaded record (recordId is its unpacked folder) through the replay player. The folder is read by
 * the SDK's load strategy for its layout (ReplayLoadStrategyFactory): template and room, pages, chat, Q&A and
 * broadcasts go to the listener; page changes follow the player's clock.
 */
public class DWLiveLocalReplay {
    private static final long TICK_MS = 1000;
    private static DWLiveLocalReplay instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private DWLiveLocalReplayListener listener;
    private DWReplayPlayer player;
    private DocView docView;
    private String recordId;
    private ReplayLoadStrategy strategy;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (strategy != null && player != null) {
                strategy.updatePlayTime(player.getCurrentPosition() / 1000, pages);
                main.postDelayed(this, TICK_MS);
            }
        }
    };
    private final DataEngine.DataCallBack pages = new DataEngine.DataCallBack() {
        @Override
        public void dataEngineDidFetchPageDataAtTime(long time, ReplayStaticPageInfo page) {
            if (listener != null && page != null) {
                listener.onPageChange(page.getDocId(), "", page.getPageNum(), 0);
            }
        }

        @Override
        public void dataEngineDidFetchAnimationDataAtTime(long time, ReplayStaticPageAnimation animation) {
        }

        @Override
        public void dataEngineDidFetchDrawDataAtTime(long time, List<ReplayDrawData> drawDatas) {
        }
    };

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
        if (strategy != null) {
            strategy.release();
        }
        main.removeCallbacks(tick);
        strategy = new ReplayLoadStrategyFactory().createStrategy(recordId);
        strategy.load(recordId, new ReplayLoadCallback() {
            @Override
            public void onMediaLoaded(String media, ReplayTemplateRoom templateRoom) {
                if (listener != null) {
                    listener.onInfo(templateRoom.getTemplate(), templateRoom.getRoom());
                    listener.onInitFinished();
                }
                if (player != null) {
                    player.startReplay();
                    main.postDelayed(tick, TICK_MS);
                }
            }

            @Override
            public void onDocTemplateLoaded(ReplayTemplateRoom templateRoom) {
            }

            @Override
            public void onPageList(ArrayList<ReplayPageInfo> pageInfos) {
                if (listener != null) {
                    listener.onPageInfoList(pageInfos);
                }
            }

            @Override
            public void onChatMessages(TreeSet<ReplayChatMsg> chatMsgs) {
                if (listener != null) {
                    listener.onChatMessage(chatMsgs);
                }
            }

            @Override
            public void onQaMessages(TreeSet<ReplayQAMsg> qaMsgs) {
                if (listener != null) {
                    listener.onQuestionAnswer(qaMsgs);
                }
            }

            @Override
            public void onBroadcastList(ArrayList<ReplayBroadCastMsg> broadCastMsgs) {
                if (listener != null) {
                    listener.onBroadCastMessage(broadCastMsgs);
                }
            }

            @Override
            public void onDrawDataReset() {
            }

            @Override
            public void onError(DWLiveException exception) {
                if (listener != null) {
                    listener.onException(exception);
                }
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
        if (strategy != null) {
            strategy.release();
            strategy = null;
        }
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

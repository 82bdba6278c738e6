/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.DWPlayScene;
import com.bokecc.sdk.mobile.live.LiveConstants;
import com.bokecc.sdk.mobile.live.doc.DocEngine;
import com.bokecc.sdk.mobile.live.doc.DrawCallback;
import com.bokecc.sdk.mobile.live.parse.info.ReplayChatStore;
import com.bokecc.sdk.mobile.live.parse.info.ReplayPageSet;
import com.bokecc.sdk.mobile.live.parse.info.ReplayRoomConfig;
import com.bokecc.sdk.mobile.live.replay.draw.ReplayDrawDataCache;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.request.ReplayChatQaRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayDrawRangeRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayInfoRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayLoginRequest;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * A recorded class played online. Login and the record's chat come from the live platform through
 * the SDK's own replay requests (the platform is a host: a setting points them at its stand-in on
 * this machine, see BaseRequest); the record plays through the replay player's clock. Its document pages and
 * strokes come the same way (replay info, draw range): each second of play the strokes due on the page shown go to
 * the document board (ReplayDrawDataCache, DocEngine).
 */
public class DWLiveReplay {
    private static final DWLiveReplay INSTANCE = new DWLiveReplay();
    private static final long DRAW_TICK_MS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private List<ReplayPageInfo> pages = new ArrayList<>();
    private DocEngine docEngine;
    private final DrawCallback board = (scene, drawArray) -> {
        if (docEngine != null) {
            docEngine.drawCache(drawArray);
        }
    };
    private final Runnable drawTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || loginInfo == null) {
                return;
            }
            long second = player.getCurrentPosition() / 1000;
            ReplayPageInfo page = pageAt(second);
            if (page != null) {
                ReplayDrawDataCache.getInstance().showDocDraw(board, page.getDocId(), loginInfo.getRecordId(), second,
                        page.getPageNum());
            }
            main.postDelayed(this, DRAW_TICK_MS);
        }
    };
    private ReplayLoginInfo loginInfo;
    private ReplayRoomConfig roomConfig;

    private long lastPosition;
    private DWLiveReplayListener listener;
    private DWReplayPlayer player;
    private DocView docView;

    public static DWLiveReplay getInstance() {
        return INSTANCE;
    }

    public void startLogin(ReplayLoginInfo info, DWLiveReplayLoginListener loginListener) {
        if (info == null || TextUtils.isEmpty(info.getRoomId()) || TextUtils.isEmpty(info.getUserId())
                || TextUtils.isEmpty(info.getRecordId())) {
            main.post(() -> loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAIL, "room, user or record missing")));
            return;
        }
        new ReplayLoginRequest(info, new RequestCallback<ReplayRoomConfig>() {
            @Override
            public void onSuccess(ReplayRoomConfig config) {
                loginInfo = info;
                roomConfig = config;
                Marquee marquee = config.getViewer() == null ? null : config.getViewer().getMarquee();
                loginListener.onLogin(config.getTemplate() == null ? new TemplateInfo() : config.getTemplate(),
                        marquee == null ? new Marquee() : marquee);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAIL, errorMsg));
            }
        });
    }

    /** The replay room as the platform described it at the last login (null before one). */
    public ReplayRoomConfig getRoomConfig() {
        return roomConfig;
    }

    /** Where the next start of the record begins, in milliseconds. */
    public void setLastPosition(long ms) {
        lastPosition = Math.max(0, ms);
    }

    public void retryReplay(long ms, boolean keepPosition) {
        if (!keepPosition) {
            lastPosition = Math.max(0, ms);
        }
        if (player != null && loginInfo != null) {
            start();
        }
    }

    public void setReplayParams(DWLiveReplayListener listener, Context context) {
        this.listener = listener;
        if (DWLiveEngine.getInstance().getContext() == null) {
            DWLiveEngine.getInstance().init(context);
        }
    }

    public void setReplayPlayer(DWReplayPlayer player) {
        this.player = player;
    }

    public void setReplayDocView(DocView docView) {
        this.docView = docView;
        docEngine = docView == null ? null : new DocEngine(docView);
        if (docEngine != null) {
            docEngine.init(DWPlayScene.REPLAY, LiveConstants.DP_URL_PREFIX + "/replay", 10000, null);
        }
    }

    /** Plays the logged-in record from the last position and hands over its chat. */
    public void start() {
        if (loginInfo == null) {
            if (listener != null) {
                listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST, "not logged in"));
            }
            return;
        }
        if (player != null) {
            player.setLastPosition(lastPosition);
            player.startReplay();
        }
        String liveId = roomConfig == null || roomConfig.getLiveInfo() == null ? loginInfo.getLiveId()
                : roomConfig.getLiveInfo().getId();
        loadDocument(liveId);
        new ReplayChatQaRequest(loginInfo.getUserId(), loginInfo.getRoomId(), liveId, loginInfo.getRecordId(),
                new RequestCallback<ReplayChatStore>() {
                    @Override
                    public void onSuccess(ReplayChatStore store) {
                        if (listener != null) {
                            listener.onChatMessage(store.getChatMsgs());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (listener != null) {
                            listener.onException(new DWLiveException(ErrorCode.GET_CHAT_FAILED, errorMsg));
                        }
                    }
                });
    }

    /** The page shown at a second of the record: the last page change at or before it. */
    private ReplayPageInfo pageAt(long second) {
        ReplayPageInfo shown = null;
        for (ReplayPageInfo page : pages) {
            if (page.getTime() > second) {
                break;
            }
            shown = page;
        }
        return shown;
    }

    /** The record's pages and strokes; once all strokes are in, they are drawn as the record plays. */
    private void loadDocument(String liveId) {
        final ReplayDrawDataCache cache = ReplayDrawDataCache.getInstance();
        cache.reset();
        Map<String, Object> user = new HashMap<>();
        user.put("userid", loginInfo.getUserId());
        cache.setParams(user);
        main.removeCallbacks(drawTick);
        new ReplayInfoRequest(loginInfo.getUserId(), loginInfo.getRoomId(), liveId, loginInfo.getRecordId(),
                new RequestCallback<ReplayPageSet>() {
                    @Override
                    public void onSuccess(ReplayPageSet set) {
                        pages = set.getPages() == null ? new ArrayList<>() : set.getPages();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        pages = new ArrayList<>();
                    }
                });
        Map<String, String> params = new HashMap<>();
        params.put("userid", loginInfo.getUserId());
        params.put("roomid", loginInfo.getRoomId());
        params.put("recordid", loginInfo.getRecordId());
        new ReplayDrawRangeRequest(params, 0, (int) (DWReplayPlayer.DEFAULT_DURATION_MS / 1000), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean any) {
                cache.markDrawRequestFinished();
                main.removeCallbacks(drawTick);
                main.post(drawTick);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onException(new DWLiveException(ErrorCode.GET_META_DATA_FAILED, errorMsg));
                }
            }
        });
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        if (docEngine != null) {
            docEngine.release();
            docEngine = null;
        }
        if (player != null) {
            player.stop();
        }
        listener = null;
        player = null;
        docView = null;
        roomConfig = null;
    }
}

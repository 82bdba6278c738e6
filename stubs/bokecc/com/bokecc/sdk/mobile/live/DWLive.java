/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.http.request.HistoryInfoRequest;
import com.bokecc.sdk.mobile.live.http.request.LotteryWinRequest;
import com.bokecc.sdk.mobile.live.http.request.RoomLoginRequest;
import com.bokecc.sdk.mobile.live.parse.info.LiveRoomConfig;
import com.bokecc.sdk.mobile.live.parse.info.MessageBundle;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;
import com.bokecc.sdk.mobile.live.pojo.LotteryWinInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocView;

/**
 * The live room. The login goes to the live platform through the SDK's own room-login request (the
 * platform is a host: a setting points the request at its stand-in on this machine, see
 * BaseRequest); the room's stream plays through the player's clock, and no other viewer or teacher
 * sends events to this device; the session's history (chat, Q&A so far) comes once at start through the SDK's own
 * history request.
 */
public class DWLive {
    public enum PlayStatus {
        PLAYING, PREPARING
    }

    public enum LiveAudio {
        OPEN, CLOSE
    }

    /** Whether the document follows the teacher's pages (normal) or the viewer turns them (free). */
    public enum DocModeType {
        NORMAL_MODE, FREE_MODE
    }

    private static final DWLive INSTANCE = new DWLive();

    private final Handler main = new Handler(Looper.getMainLooper());
    private LoginInfo loginInfo;
    private LiveRoomConfig roomConfig;
    private DWLiveListener listener;
    private DWLivePlayer player;
    private DocView docView;
    private boolean started;
    private boolean lotteryRepetition;
    private LotteryAction lotteryAction;

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public void startLogin(LoginInfo info, DWLiveLoginListener loginListener) {
        if (info == null || TextUtils.isEmpty(info.getRoomId()) || TextUtils.isEmpty(info.getUserId())) {
            main.post(() -> loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAIL, "room or user missing")));
            return;
        }
        new RoomLoginRequest(info, new RequestCallback<LiveRoomConfig>() {
            @Override
            public void onSuccess(LiveRoomConfig config) {
                loginInfo = info;
                roomConfig = config;
                loginListener.onLogin(config.getTemplate() == null ? new TemplateInfo() : config.getTemplate(),
                        config.getViewer() == null ? new Viewer() : config.getViewer(),
                        config.getRoomInfo() == null ? new RoomInfo() : config.getRoomInfo(),
                        config.getPublishInfo() == null ? new PublishInfo() : config.getPublishInfo());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loginListener.onException(new DWLiveException(ErrorCode.LOGIN_FAIL, errorMsg));
            }
        });
    }

    /** The room as the platform described it at the last login (null before one). */
    public LiveRoomConfig getRoomConfig() {
        return roomConfig;
    }

    public RoomInfo getRoomInfo() {
        return roomConfig == null ? null : roomConfig.getRoomInfo();
    }

    public TemplateInfo getTemplateInfo() {
        return roomConfig == null ? null : roomConfig.getTemplate();
    }

    /** Whether a lottery event equal to the last one kept is dropped (the room's lottery handler checks it). */
    public boolean getLotteryRepetition() {
        return lotteryRepetition;
    }

    public void setLotteryRepetition(boolean lotteryRepetition) {
        this.lotteryRepetition = lotteryRepetition;
    }

    public LotteryAction getLotteryAction() {
        return lotteryAction;
    }

    public void setLotteryAction(LotteryAction lotteryAction) {
        this.lotteryAction = lotteryAction;
    }

    /** This viewer's outcome of a lottery, asked of the platform with the SDK's own request. */
    public void getLotteryOwn(String lotteryId, final BaseCallback<LotteryWinInfo> callback) {
        if (loginInfo == null) {
            callback.onError("not logged in");
            return;
        }
        Viewer viewer = roomConfig == null ? null : roomConfig.getViewer();
        new LotteryWinRequest(loginInfo.getUserId(), loginInfo.getRoomId(), lotteryId,
                viewer == null ? loginInfo.getViewerToken() : viewer.getKey(), new RequestCallback<LotteryWinInfo>() {
            @Override
            public void onSuccess(LotteryWinInfo info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    public void setDWLivePlayParams(DWLiveListener listener, Context context) {
        this.listener = listener;
        if (DWLiveEngine.getInstance().getContext() == null) {
            DWLiveEngine.getInstance().init(context);
        }
    }

    public void setDWLivePlayer(DWLivePlayer player) {
        this.player = player;
    }

    public void setDWLivePlayDocView(DocView docView) {
        this.docView = docView;
    }

    public void start() {
        if (loginInfo == null) {
            if (listener != null) {
                listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST, "not logged in"));
            }
            return;
        }
        started = true;
        if (player != null) {
            player.startLive();
        }
        main.post(() -> {
            if (started && listener != null) {
                listener.onInitFinished();
                listener.onLiveStatus(PlayStatus.PLAYING);
                listener.onStreamStart();
            }
        });
        // the session's chat and Q&A so far, through the SDK's own history request (null while the room does not publish)
        Viewer viewer = roomConfig == null ? null : roomConfig.getViewer();
        if (viewer != null) {
            new HistoryInfoRequest(loginInfo.getUserId(), loginInfo.getRoomId(), viewer, new RequestCallback<MessageBundle>() {
                @Override
                public void onSuccess(MessageBundle bundle) {
                    if (bundle == null || !started || listener == null) return;
                    if (bundle.getChatMessages() != null) listener.onHistoryChatMessage(bundle.getChatMessages());
                    if (bundle.getBroadCastMsgs() != null) listener.onHistoryBroadcastMsg(bundle.getBroadCastMsgs());
                    if (bundle.getQuestions() != null || bundle.getAnswers() != null) {
                        listener.onHistoryQuestionAnswer(bundle.getQuestions(), bundle.getAnswers());
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
    }

    public void stop() {
        started = false;
        if (player != null) {
            player.stop();
        }
    }

    public void onDestroy() {
        stop();
        main.removeCallbacksAndMessages(null);
        listener = null;
        player = null;
        docView = null;
        loginInfo = null;
        roomConfig = null;
        lotteryAction = null;
    }
}

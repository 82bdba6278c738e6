/*
 * Keeps one shared socket client that links a live room's server events to app callbacks and sends
 * room actions back through per-feature handlers. connect stores the room, viewer and listener
 * state and opens the socket. When the base client reports the socket created on a first
 * connection, onSocketCreated binds this class's own event callbacks and builds the feature
 * handlers, handing them the stored listeners and this emitter. reconnect reopens the socket
 * without binding or building again, and connection lifecycle notices go to the EventListener. A
 * configuration event decides which message texts are counted in receivingCounts, and onMessage
 * adds to those counts.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.socket.connection.BaseSocketClient;
import com.bokecc.sdk.mobile.live.socket.connection.SocketCallback;
import com.bokecc.sdk.mobile.live.socket.room.ChatHandler;
import com.bokecc.sdk.mobile.live.socket.room.PracticeEventHandler;
import com.bokecc.sdk.mobile.live.socket.room.QuestionnaireSocketHandler;
import com.bokecc.sdk.mobile.live.socket.room.SocketEventHandler;
import com.bokecc.sdk.mobile.live.socket.room.SocketQaHandler;
import com.bokecc.sdk.mobile.live.socket.room.SocketRoomHandler;
import com.bokecc.sdk.mobile.live.core.socket.listener.EventListener;
import com.bokecc.sdk.mobile.live.core.socket.listener.RoomSettingCallback;
import com.bokecc.sdk.mobile.live.core.socket.listener.StreamControl;
import com.bokecc.sdk.mobile.live.core.socket.listener.TemplateListener;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.pojo.PunchAction;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketQuestionnaireHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketEmitter extends BaseSocketClient {
    private final String tag = SocketEmitter.class.getSimpleName();

    /**
     * Set by connect and cleared by reconnect; onSocketCreated binds callbacks and builds handlers
     * only while it is true, so a reconnect does not bind or build them a second time.
     */
    private boolean isFirstTime = true; // 判断是否是第一次创建socket连接
    /**
     * Room event listener handed to every handler in initHandlers; set by connect and nulled by
     * release.
     */
    private DWLiveListener liveListener;
    private TemplateInfo templateInfo;
    private Viewer viewer;
    /**
     * Passed to the page-change and questionnaire handlers in initHandlers.
     */
    private boolean teacher;
    /**
     * Only its private-chat flag is read here, and it decides whether the private chat listener is
     * added.
     */
    private RoomInfo roomInfo;
    /**
     * Read when each stream, announcement, punch or nickname event arrives, so it may be set after
     * connecting; the handlers only get the value it holds when initHandlers runs.
     */
    private StreamControl statusListener;
    /**
     * Target of the accept_speak and speak_* callbacks; also handed to the room-setting listener
     * in initHandlers.
     */
    private RoomSettingCallback speakListener;
    /**
     * Receives connection lifecycle notices; each forward is skipped while it is null.
     */
    private EventListener eventListener;

    /**
     * All six handlers are created together by initHandlers on the first socket creation; until
     * then they are null, and every method that uses one returns without doing anything.
     */
    private SocketQaHandler voteHandler;
    private ChatHandler interactionHandler;
    private SocketEventHandler chatHandler;
    private SocketRoomHandler eventDispatcher;
    private QuestionnaireSocketHandler questionnaireHandler;
    private PracticeEventHandler speakHandler;

    private int liveType;
    private String serial;
    private String appKey;
    private String userId;

    /**
     * Keys are the texts listed under report.receiving in the configuration event, each starting
     * at 0. onMessage adds 1 only when a whole incoming message equals a key: with keys a and b,
     * the messages a, a, c leave a=2 and b=0.
     */
    private HashMap<String, Integer> receivingCounts = new HashMap<>();
    /**
     * Template listener; the draw, page-change and animation listeners are added only if this is
     * set before initHandlers runs.
     */
    private TemplateListener roomHandler;


    // 饿汉式单例
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialized, and returned by every get call after
         * that.
         */
        public static SocketEmitter instance = new SocketEmitter();

        public static SocketEmitter get() {
            return instance;
        }
    }

    /**
     * All callers reach the same emitter, so they share its connection, listeners and counts.
     */
    public static SocketEmitter getInstance() {
        return SocketEmitter.SingletonHolder.get();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The direct callbacks read this when events arrive, but initHandlers passes the value current
     * at that moment to the room handler.
     */
    public void setStatusListener(StreamControl statusListener) {
        this.statusListener = statusListener;
    }

    public void setSpeakListener(RoomSettingCallback speakListener) {
        this.speakListener = speakListener;
    }

    /**
     * Must be called before the socket is first created for the template listeners to be added in
     * initHandlers; release clears it.
     */
    public void setTemplateListener(TemplateListener templateHandler) {
        this.roomHandler = templateHandler;
    }

    /**
     * Builds the six feature handlers and registers their server event listeners, giving each the
     * listeners and room data stored by connect, and this emitter to listen and send through. It
     * runs from onSocketCreated only on a first connection, so values set later do not reach the
     * handlers through this method.
     */
    private void initHandlers() {
        interactionHandler = new ChatHandler();
        chatHandler = new SocketEventHandler();
        voteHandler = new SocketQaHandler();
        questionnaireHandler = new QuestionnaireSocketHandler();
        speakHandler = new PracticeEventHandler();
        eventDispatcher = new SocketRoomHandler();

        // eventDispatcher
        eventDispatcher.registerUserCountListener(liveListener, this);
        eventDispatcher.registerRoomTeacherListener(liveListener, this);
        eventDispatcher.registerInformationListener(liveListener, this);
        eventDispatcher.registerNotificationListener(liveListener, this);
        eventDispatcher.registerBanStreamListener(statusListener, liveListener, this);
        eventDispatcher.registerUnbanStreamListener(statusListener, liveListener, this);
        // If roomHandler is null at this point, these three listeners are not added, and a
        // reconnect does not add them later because it never reruns this method.
        if (roomHandler != null) {
            eventDispatcher.registerDrawListener(this, templateInfo, roomHandler);
            eventDispatcher.registerPageChangeListener(this, templateInfo, roomHandler, teacher);
            eventDispatcher.registerAnimationChangeListener(this, templateInfo, roomHandler);
        }

        eventDispatcher.registerKickOutListener(statusListener, liveListener, this);
        eventDispatcher.registerBroadcastMsgListener(liveListener, this);
        eventDispatcher.registerBroadcastActionListener(liveListener, this);
        eventDispatcher.registerSwitchSourceListener(liveListener, this);
        eventDispatcher.registerRoomSettingListener(statusListener, speakListener, liveListener, this);
        eventDispatcher.registerBanChatBroadcastListener(liveListener, this);

        eventDispatcher.registerUserInRemindListener(liveListener, this);
        eventDispatcher.registerUserOutRemindListener(liveListener, this);

        // initQuestionsHandler
        voteHandler.registerQuestionListener(liveListener, this, templateInfo);
        voteHandler.registerPublishQuestionListener(liveListener, this, templateInfo);
        voteHandler.registerAnswerListener(liveListener, this, templateInfo, viewer);

        // initChatHandler
        interactionHandler.listenPublicChat(liveListener, this, templateInfo);
        interactionHandler.listenChatLogStatus(liveListener, this, templateInfo);
        interactionHandler.listenCustomMessage(liveListener, this);
        interactionHandler.listenPrivateChatSelf(liveListener, this, templateInfo);
        interactionHandler.listenSilenceUserChat(liveListener, this, templateInfo);
        interactionHandler.listenBanChat(liveListener, this, templateInfo);
        interactionHandler.listenUnbanChat(liveListener, this, templateInfo);
        interactionHandler.listenBanDeleteChat(liveListener, this, templateInfo);
        // The private chat listener is added only when room info exists and its private chat flag
        // is the string "1"; any other value, or no room info, just logs that private chat is
        // closed.
        if (roomInfo != null && roomInfo.getPrivateChat().equals("1")) {
            interactionHandler.listenPrivateChat(liveListener, this, templateInfo);
            ELog.i(tag, "private chat is open");
        } else {
            ELog.i(tag, "private chat is close");
        }

        // initSocketEventHandler
        chatHandler.registerStartRollcallListener(liveListener, this);
        chatHandler.registerStartVoteListener(liveListener, this);
        chatHandler.registerStopVoteListener(liveListener, this);
        chatHandler.registerVoteResultListener(liveListener, this);
        chatHandler.registerStartLotteryListener(liveListener, this);
        chatHandler.registerStopLotteryListener(liveListener, this);
        chatHandler.registerWinLotteryListener(liveListener, this, viewer);
        chatHandler.registerPrizeSendListener(liveListener, this);
        chatHandler.registerLotteryCreateListener(liveListener, this);
        chatHandler.registerLotteryCancelListener(liveListener, this);
        chatHandler.registerLotteryCompleteListener(liveListener, this);

        // questionnaireHandler
        questionnaireHandler.registerPublishListener(liveListener, this, teacher, viewer);
        questionnaireHandler.registerStopListener(liveListener, this);
        questionnaireHandler.registerExternalListener(liveListener, this, teacher, viewer);
        questionnaireHandler.registerStatisListener(liveListener, this, teacher, viewer);

        // 连麦功能handler
        speakHandler.registerPracticePublishListener(liveListener, this, viewer);
        speakHandler.registerPracticeStopListener(liveListener, this);
        speakHandler.registerPracticeCloseListener(liveListener, this);
    }

    @Override
    public void onSocketCreated() {
        // The callback fields named here are built when the emitter is constructed, so none of
        // them is null at this point; the event names must match what the server emits.
        if (isFirstTime) {
            on("authorized", authorizedListener);
            on("publish_stream", publishStreamListener);
            on("end_stream", endStreamListener);
            on("hd-rebroadcast-change-to-sender", senderRebroadcastListener);
            on("hd-rebroadcast-change-to-receiver", receiverRebroadcastListener);
            on("announcement", announcementListener);
            on("change_nickname", nickNameListener);
            on("start_punch", startPunchListener);
            on("stop_punch", stopPunchListener);
            on("accept_speak", acceptSpeakListener);
            on("speak_peer_list", speakPeerListListener);
            on("speak_message", speakMessageListener);
            on("speak_disconnect", speakDisconnectListener);
            on("speak_disconnect_third_party", speakDisconnectThirdPartyListener);
            on("configuration", configurationListener);

            // Handlers are built after the direct callbacks and use the fields that connect has
            // already set.
            initHandlers();
        }
    }

    @Override
    public void onConnecting() {
        // Forwarded only when a listener is set; connect, reconnecting, reconnect,
        // reconnect-failed and disconnect follow the same pattern.
        if (eventListener != null) {
            eventListener.onConnecting();
        }
    }

    @Override
    public void onConnect() {
        if (eventListener != null) {
            eventListener.onConnect();
        }
    }

    /**
     * Timeout, connect error, reconnect attempt, reconnect error and generic error are not passed
     * on to eventListener.
     */
    @Override
    public void onConnectTimeout() {

    }

    @Override
    public void onConnectError() {

    }

    @Override
    public void onReconnectAttempt() {

    }

    @Override
    public void onReconnecting() {
        if (eventListener != null) {
            eventListener.onReconnecting();
        }
    }

    @Override
    public void onReconnect() {
        if (eventListener != null) {
            eventListener.onReconnect();
        }
    }

    @Override
    public void onReconnectError() {

    }

    @Override
    public void onReconnectFailed() {
        if (eventListener != null) {
            eventListener.onReconnectFailed();
        }
    }

    @Override
    public void onDisconnect() {
        if (eventListener != null) {
            eventListener.onDisconnect();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onMessage(String jsonString) {
        // Every raw message is counted by its full text; texts not named in the configuration are
        // ignored.
        incrementCount(jsonString);
    }

    /**
     * Resets the receiving counts: each value is set to 0 and then the map is emptied, so keys
     * from an earlier configuration are gone until the next configuration event adds them again.
     * connect and reconnect call this before opening the socket.
     */
    public void registerListeners() {
        for (Map.Entry<String, Integer> entry : receivingCounts.entrySet()) {
            entry.setValue(0);
        }

        receivingCounts.clear();
    }

    // 释放所有的监听回调入参对象
    public void release() {
        if (liveListener != null) {
            liveListener = null;
        }

        if (roomHandler != null) {
            roomHandler = null;
        }

        templateInfo = null;
        viewer = null;
    }

    /**
     * Asks the room handler to request the user count; does nothing before the handlers exist.
     */
    public void startHandling() {
        if (eventDispatcher != null) {
            eventDispatcher.requestUserCount(this);
        }
    }

    /**
     * Asks the room handler to request the room teacher list; does nothing before the handlers
     * exist.
     */
    public void stopHandling() {
        if (eventDispatcher != null) {
            eventDispatcher.requestRoomTeachers(this);
        }
    }

    /**
     * Only existing keys grow, so a count of 3 for key k becomes 4; an absent key is left absent
     * rather than added.
     */
    private void incrementCount(String key) {
        if (receivingCounts.containsKey(key)) {
            int value = receivingCounts.get(key);
            receivingCounts.put(key, value + 1);
        }
    }

    /**
     * 连接webSocket
     *
     * @param url          接入地址
     * @param dwLiveEvent  事件回调
     * @param viewer       观看者信息
     * @param appKey       房间appKey
     * @param serial       房间号
     * @param templateInfo template
     * @param roomInfo     roomInfo
     */
    public void connect(String url, DWLiveListener dwLiveEvent, RoomInfo roomInfo, TemplateInfo templateInfo,
                        Viewer viewer, boolean teacher, int liveType, String serial, String appKey,
                        String userId) throws Exception {
        // Marks this as a first connection, so onSocketCreated binds the callbacks and builds the
        // handlers.
        isFirstTime = true;

        // 将变量赋值
        this.liveListener = dwLiveEvent;
        // The fields are stored before the liveness check, so a call on an already connected
        // socket still replaces them, although handlers built earlier are not rebuilt.
        this.templateInfo = templateInfo;
        this.viewer = viewer;
        this.teacher = teacher;
        this.roomInfo = roomInfo;
        this.liveType = liveType;
        this.serial = serial;
        this.appKey = appKey;
        this.userId = userId;

        // An already connected socket from the base client is kept: the counts are not reset and
        // no new connection is made.
        if (socket != null && socket.isConnected()) {
            ELog.i("--socket--", "connect is alive");
            return;
        }

        // Counts are reset before connecting, so messages on the new socket are counted from
        // empty.
        registerListeners();
        connect(url);
    }

    /**
     * Opens a new connection with isFirstTime false, so onSocketCreated neither binds callbacks
     * nor rebuilds handlers, and the data stored by connect is left as it was. Counts are reset as
     * in connect.
     */
    public void reconnect(String url) throws Exception {
        isFirstTime = false;

        registerListeners();

        connect(url);
    }

    /**
     * send socket
     **/
    public void sendSpeakRequest(Viewer viewer, DWLiveListener liveListener, String echoChannel) {
        // The request goes through speakHandler and is dropped silently before the handlers exist;
        // the send methods below guard their handler the same way.
        if (speakHandler != null) {
            speakHandler.requestPracticeRank(viewer, liveListener, echoChannel);
        }
    }

    public void sendPeerList(Viewer viewer, DWLiveListener liveListener, String connectId, ArrayList<String> peerIds) {
        if (speakHandler != null) {
            speakHandler.submitPractice(viewer, liveListener, connectId, peerIds);
        }
    }

    public void sendSpeakAccept(DWLiveListener liveListener, Viewer viewer) {
        if (speakHandler != null) {
            speakHandler.requestPracticeInfo(liveListener, viewer);
        }
    }

    public void disconnectSpeaker(Viewer viewer, DWLiveListener liveListener, String echoPeerId) {
        if (speakHandler != null) {
            speakHandler.requestPracticeStatis(viewer, liveListener, echoPeerId);
        }
    }

    /*************** 问卷 ******************/
    public void handleRoomMode(DWLiveListener dwLiveListener, boolean teacher, Viewer viewer) {
        // Fetches the questionnaire through questionnaireHandler using the given listener, teacher
        // flag and viewer, not the stored ones.
        if (questionnaireHandler != null) {
            questionnaireHandler.fetchQuestionnaire(dwLiveListener, teacher, viewer);
        }
    }

    /*************** 问卷 ******************/
    public void sendQuestionnaire(SocketQuestionnaireHandler.QuestionnaireListener listener, Viewer viewer, RoomInfo roomInfo,
                                  boolean studentTerminalHasOpen, String appKey,
                                  String contexts, String questionId) {
        if (questionnaireHandler != null) {
            questionnaireHandler.submitAnswer(listener, viewer, roomInfo, studentTerminalHasOpen, appKey, contexts, questionId);
        }
    }

    /*************** 聊天 ******************/
    public void sendPrivateMessage(String msg, String desc) {
        if (chatHandler != null) {
            // This emitter is passed so the handler sends over the same socket.
            chatHandler.answerRollcall(this, msg, desc);
        }
    }

    public void sendUserIds(ArrayList<Integer> userids) {
        if (chatHandler != null) {
            chatHandler.replyVoteOptions(this, userids);
        }
    }

    public void sendChatMode(int mode) {
        if (chatHandler != null) {
            chatHandler.replyVote(this, mode);
        }
    }

    /***** 直播事件 *****/
    public void sendQuestionAnswer(DWLiveListener dwLiveListener, TemplateInfo templateInfo,
                                   Viewer viewer, String appKey, String contexts) {
        if (interactionHandler != null) {
            // The caller supplies the listener, template, viewer and app key; the stored fields
            // are not used here.
            interactionHandler.sendPrivateChat(dwLiveListener, this, templateInfo, viewer, appKey, contexts);
        }
    }

    public void sendNotice(DWLiveListener dwLiveListener, TemplateInfo templateInfo, String appKey) {
        if (interactionHandler != null) {
            interactionHandler.sendChatMessage(dwLiveListener, this, templateInfo, appKey);
        }
    }

    public void sendDocumentUpdate(final DWLiveListener dwLiveListener, TemplateInfo templateInfo, String appKey) {
        if (interactionHandler != null) {
            // Same path as sendNotice but uses the handler's no-buffer send.
            interactionHandler.sendChatMessageNoBuffer(dwLiveListener, this, templateInfo, appKey);
        }
    }

    public void sendVoteUpdate(DWLiveListener dwLiveListener, TemplateInfo templateInfo,
                               Viewer viewer, String appKey) throws JSONException {
        // A JSONException from the handler passes straight on to the caller.
        if (voteHandler != null) {
            voteHandler.sendQuestion(dwLiveListener, this, templateInfo, viewer, appKey);
        }
    }

    /**
     * Each callback field reads its listener field when the event arrives, so a listener set after
     * binding still takes effect.
     */
    private final SocketCallback authorizedListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (statusListener != null) {
                statusListener.onAuthorized();
            }
        }
    };

    private final SocketCallback publishStreamListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (statusListener != null) {
                statusListener.onPublishStream();
            }
        }
    };

    private final SocketCallback endStreamListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            // Expects the first argument to be a JSON string such as {"value":{"endNormal":true}},
            // which gives onEndStream(true); a missing value object or endNormal key throws, is
            // logged, and no callback fires.
            if (args[0] == null) {
                ELog.e(tag, "onEndStream args is null ");
                return;
            }
            String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(tag, "onEndStream jsonString is null");
                return;
            }
            boolean isEndNormal = false;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                isEndNormal = jsonObject.getJSONObject("value")
                        .getBoolean("endNormal");
            } catch (JSONException e) {
                ELog.e(tag, String.format("onEndStream %s", e.toString()));
                return;
            }
            if (statusListener != null) {
                statusListener.onEndStream(isEndNormal);
            }
        }
    };

    private final SocketCallback senderRebroadcastListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (statusListener != null) {
                statusListener.onChangeToSender();
            }
        }
    };

    private final SocketCallback receiverRebroadcastListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (statusListener != null) {
                statusListener.onChangeToReceiver();
            }
        }
    };

    private final SocketCallback configurationListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            // Replaces the counted keys with the payload's report.receiving array, each starting
            // at 0, so receiving ["x","y"] gives {x=0, y=0}. The map is cleared before parsing, so
            // a payload without report or receiving throws inside the try and leaves the map
            // empty; the exception is only printed.
            try {
                String jsonString = (String) args[0];
                if (jsonString != null) {
                    receivingCounts.clear();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONObject reportObject = jsonObject.optJSONObject("report");
                    JSONArray receivingArray = reportObject.optJSONArray("receiving");
                    for (int i = 0; i < receivingArray.length(); i++) {
                        String targetKey = receivingArray.optString(i);
                        receivingCounts.put(targetKey, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final SocketCallback announcementListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (args[0] == null) {
                ELog.e(tag, "onAnnouncement args is null ");
                return;
            }
            String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(tag, "onAnnouncement jsonString is null");
                return;
            }
            // true when the action is anything other than "release"
            boolean removed = false;
            String announcement = "";
            // Action "release" with announcement "Hi" gives (false, "Hi"); action "remove" gives
            // (true, ""); a missing action key throws, is logged and nothing is sent.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (!"release".equals(jsonObject.getString("action"))) {
                    removed = true;
                } else {
                    announcement = jsonObject.getString("announcement");
                }
            } catch (JSONException e) {
                ELog.e(tag, String.format("onAnnouncement %s", e.toString()));
                return;
            }
            if (statusListener != null) {
                statusListener.onAnnouncement(removed, announcement);
            }
        }
    };

    private final SocketCallback startPunchListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (args[0] == null) {
                ELog.e(tag, "onStartPunch args is null ");
                return;
            }
            String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(tag, "onStartPunch jsonString is null");
                return;
            }

            PunchAction action = null;
            try {
                // Only keys that are present are copied, so missing ones keep the PunchAction
                // defaults; remainDuration must be numeric for getInt, otherwise the whole event
                // is logged and dropped. The type is set last, to START_PUNCH.
                JSONObject jsonObject = new JSONObject(jsonString);
                action = new PunchAction();
                if (jsonObject.has("punchId")) action.setId(jsonObject.getString("punchId"));
                if (jsonObject.has("expireTime")) action.setExpireTime(jsonObject.getString("expireTime"));
                if (jsonObject.has("remainDuration")) action.setRemainDuration(jsonObject.getInt("remainDuration"));
                if (jsonObject.has("tips")) action.setTips(jsonObject.getString("tips"));
                action.setType(PunchAction.Action.START_PUNCH);
            } catch (JSONException e) {
                ELog.e(tag, String.format("onStartPunch %s", e.toString()));
                return;
            }
            if (statusListener != null) {
                statusListener.onStartPunch(action);
            }
        }
    };

    private final SocketCallback stopPunchListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (args[0] == null) {
                ELog.e(tag, "onStopPunch args is null ");
                return;
            }
            String jsonString = (String) args[0];
            if (TextUtils.isEmpty(jsonString)) {
                ELog.i(tag, "onStopPunch jsonString is null");
                return;
            }

            PunchAction action = null;
            try {
                // Same parsing as start_punch, but tips is not read and the type is STOP_PUNCH.
                JSONObject jsonObject = new JSONObject(jsonString);
                action = new PunchAction();
                if (jsonObject.has("punchId")) action.setId(jsonObject.getString("punchId"));
                if (jsonObject.has("expireTime")) action.setExpireTime(jsonObject.getString("expireTime"));
                if (jsonObject.has("remainDuration")) action.setRemainDuration(jsonObject.getInt("remainDuration"));
                action.setType(PunchAction.Action.STOP_PUNCH);
            } catch (JSONException e) {
                ELog.e(tag, String.format("onStopPunch %s", e.toString()));
                return;
            }
            if (statusListener != null) {
                statusListener.onStopPunch(action);
            }
        }
    };

    private final SocketCallback nickNameListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (args[0] == null) {
                ELog.e(tag, "onNickNameChange args is null ");
                return;
            }

            // toString accepts any payload type; an empty result is logged and not forwarded.
            String data = args[0].toString();
            if (data.length() > 0) {
                if (statusListener != null) {
                    statusListener.onNickNameChange(data);
                }
            } else {
                ELog.e(tag, "onNickNameChange length is 0");
            }
        }
    };

    private final SocketCallback acceptSpeakListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            // Speak callbacks forward the first argument's text unparsed, and only when
            // speakListener is set; the four callbacks below follow the same pattern.
            if (speakListener != null) {
                String data = args[0].toString();
                speakListener.onAcceptSpeak(data);
            }
        }
    };
    private final SocketCallback speakPeerListListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (speakListener != null) {
                String peerList = args[0].toString();
                speakListener.onSpeakPeerList(peerList);
            }
        }
    };
    private final SocketCallback speakMessageListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (speakListener != null) {
                String message = args[0].toString();
                speakListener.onSpeakMessage(message);
            }
        }
    };
    private final SocketCallback speakDisconnectListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (speakListener != null) {
                String close = args[0].toString();
                speakListener.onSpeakDisconnect(close);
            }
        }
    };
    private final SocketCallback speakDisconnectThirdPartyListener = new SocketCallback() {
        @Override
        public void call(Object... args) {
            if (speakListener != null) {
                String close = args[0].toString();
                speakListener.onSpeakDisconnectThirdParty(close);
            }
        }
    };

    public HashMap<String, Integer> getCounts() {
        // Returns the map itself, not a copy, so the caller sees later increments and resets, and
        // its own changes affect counting.
        return this.receivingCounts;
    }

    public String getChannel() {
        // Returns the url field held by the base client.
        return this.url;
    }
}

/*
 * Runs the steps that put a user into a live room, then relays room events to the app's listener.
 * createRoomTaskQueue builds an ordered queue: check the network, trade the room signature for a
 * token and a server node list, connect and log in to the room server, and, for anchors only, join
 * the RTC room. The constructor subscribes to room-server events for mix streams, role switches
 * and transcode start and stop. It keeps the latest mix stream addresses by task id for audience
 * playback. setLiveParams must be called before the queue is built or any room-server event
 * arrives, because both read bLiveParams. destroy stops the queue and releases the subscriptions,
 * the room-server connection and the player.
 */
package com.baijiayun.blive.context;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiayun.blive.R;
import com.baijiayun.blive.bean.Agent;
import com.baijiayun.blive.bean.LoginReq;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.bean.User;
import com.baijiayun.blive.listener.BLiveListener;
import com.baijiayun.blive.network.ApiService;
import com.baijiayun.blive.network.RetrofitManager;
import com.baijiayun.blive.network.RoomServer;
import com.baijiayun.blive.player.BLiveRtmpEngine;
import com.baijiayun.blive.player.BLiveView;
import com.baijiayun.blive.utils.BLiveLogger;
import com.baijiayun.blive.utils.SDKTaskQueue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lc.c_2;
import rtc.model.ConnectParams;
import rtc.model.ConnectionState;
import rtc.model.ErrorInfo;
import rtc.model.RtcEngine2;
import rtc.model.RtcEngineListener;
import stats.RtcStatistics;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BLiveContextImpl implements BLiveContext {
    /**
     * Shared by the token task, which serializes the request body and parses the agent array into
     * Agent objects.
     */
    private final Gson gson = new Gson();
    /**
     * Used to get the RTC engine and player instances, read shared preferences and format error
     * strings.
     */
    private Context context;// 用于获取 RTC 引擎、播放器及资源字符串
    private BLiveListener bLiveListener;//bLiveListener 接口，内部解析通知返回类中各步骤执行后的事件
    private BLiveDef.BLiveParams bLiveParams; //房间基础信息，由第三方通过setLiveParams注入

    private SDKTaskQueue initiateTaskQueue; //room 初始化前置条件task
    private RoomServer bRoomServer;//roomsever,处理信令相关

    /**
     * Written only by TaskItemRoomTokenEnter and sent in the login request by TaskItemRoomServer,
     * so the token task must succeed before the room-server task runs.
     */
    private String token = "";// 进房接口返回的 bt，用于 roomserver 登录
    /**
     * Created lazily by the first playMixStream call; stopMixStream and destroy touch it only if
     * it exists.
     */
    private BLiveRtmpEngine rtmpEngine;
    /**
     * Replaced as a whole on each token response; TaskItemRoomServer connects to entry 0 and hands
     * over the whole list as backup addresses.
     */
    private List<Agent> agentsList = new ArrayList<>();// roomserver 节点列表

    /**
     * Keys of the JSON body that the token request posts.
     */
    private static final String ROOM_ID = "room_id";
    private static final String USER_ID = "user_id";
    private static final String SIG = "sig";

    /**
     * Keys read from the data object of the token response; bt and services must both be present,
     * and services must contain agents.
     */
    private static final String TOKEN = "bt";
    private static final String SERVICES = "services";
    private static final String AGENTS = "agents";
    private static final String PLAYER_REPORT = "collection";
    /**
     * Player report address used only when the services object in the token response has no
     * collection entry.
     */
    private static final String REPORT_URL = "https://data-collection.example/collection/player/reports";

    /**
     * Failure subscription for the room server, kept apart from disposables so each
     * TaskItemRoomServer run can release the old one and install a new one; destroy releases the
     * last one.
     */
    private c_2 subscriptionOfRoomServerFailure;

    /**
     * Set to true by onEnterRoom and to false by onExitRoom in both RTC listeners; the switch to
     * audience leaves the RTC room only when this is true.
     */
    private boolean isJoinWebRTCRoom = false; // 是否已经加入了baseRTC房间

    /**
     * Holds the latest address bean for each mix task id. Add and update events write it, remove
     * events delete it, and the audience role switch replays it to the listener.
     */
    private final Map<String, MixSteamAddressBean> streamMap = new HashMap<>();


    /**
     * Collects the room-server subscriptions made in the constructor so that destroy can release
     * them in one dispose call.
     */
    private final lc.b_2 disposables = new lc.b_2();

    public BLiveContextImpl(Context context) {
        this.context = context;
        // The deploy type is read from the "brtc" preferences (key kDeployType, default 0) into a
        // static field of RetrofitManager, before any request in this class is sent.
        RetrofitManager.deployType = context.getSharedPreferences("brtc", Context.MODE_PRIVATE)
                .getInt("kDeployType", 0);

        // Add and update both store the bean under its task id, so an update replaces the earlier
        // entry. The map is kept for every role, but only an audience listener is told. These
        // handlers read bLiveParams, so its params must be set before events arrive.
        disposables.a(getRoomServer().getSubjectOfMixAddressAdd().observeOn(kc.a_2.a()).subscribe(mixSteamAddressBean -> {
            streamMap.put(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
            if (bLiveListener != null && bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
                bLiveListener.onMixStreamAdded(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
            }
        }));
        disposables.a(getRoomServer().getSubjectOfMixAddressUpdate().observeOn(kc.a_2.a()).subscribe(mixSteamAddressBean -> {
            streamMap.put(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
            if (bLiveListener != null && bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
                bLiveListener.onMixStreamUpdate(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
            }
        }));
        // The entry is dropped for every role, and only the task id is passed on to an audience
        // listener.
        disposables.a(getRoomServer().getSubjectOfMixAddressRemove().observeOn(kc.a_2.a()).subscribe(mixSteamAddressBean -> {
            streamMap.remove(mixSteamAddressBean.getTaskId());
            if (bLiveListener != null && bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
                bLiveListener.onMixStreamRemoved(mixSteamAddressBean.getTaskId());
            }
        }));
        // The new role is stored in bLiveParams first, so later reads such as the mix stream
        // handlers see it. When switching to audience, the RTC room is left if it was joined, and
        // the listener is told. Then each stored mix stream is replayed as onMixStreamAdded, so
        // streams announced while the user was an anchor become playable. For any other role the
        // user joins the RTC room through loginBRTCRoom, and onSwitchRole is reported only once
        // that join enters the room.
        disposables.a(getRoomServer().getSubjectOfSwitchRole().observeOn(kc.a_2.a()).subscribe(user -> {
            bLiveParams.setType(user.getRoleType());
            if (user.getRoleType() == BLiveDef.BLiveRoleType.BLiveRoleAudience) {
                if (isJoinWebRTCRoom) {
                    RtcEngine2.getInstance(context).leaveRoom();
                }
                if (null != bLiveListener) {
                    bLiveListener.onSwitchRole(user.getRoleType());
                }
                if (!streamMap.isEmpty()) {
                    Set<String> keySet = streamMap.keySet();
                    for (String key : keySet) {
                        MixSteamAddressBean mixSteamAddressBean = streamMap.get(key);
                        if (null != mixSteamAddressBean && null != bLiveListener) {
                            bLiveListener.onMixStreamAdded(mixSteamAddressBean.getTaskId(), mixSteamAddressBean);
                        }
                    }
                }
            } else {
                loginBRTCRoom(user);
            }
        }));

        // Transcode start and stop events reach the listener for every role, with only the task
        // id.
        disposables.a(getRoomServer().getSubjectOfStartMixTranscode().observeOn(kc.a_2.a()).subscribe(taskId -> {
            if (bLiveListener != null) {
                bLiveListener.onStartTranscode(taskId);
            }
        }));
        disposables.a(getRoomServer().getSubjectOfStopMixTranscode().observeOn(kc.a_2.a()).subscribe(taskId -> {
            if (bLiveListener != null) {
                bLiveListener.onStopTranscode(taskId);
            }
        }));
    }

    /**
     * Joins the RTC room after a role switch, outside the task queue. Its listener only forwards
     * engine events; unlike the one in TaskItemBRTCRoomServer it never sets a task result or
     * error. It connects with the same app id, room id, user id and sig used at entry.
     */
    private void loginBRTCRoom(User user) {
        ConnectParams params = new ConnectParams(bLiveParams.getAppId(), bLiveParams.getRoomId(), bLiveParams.getUserId(), bLiveParams.getSig());
        RtcEngine2.getInstance(context).setRtcEngineListener(new RtcEngineListener() {
            @Override
            public void onConnectionLost() {
                if (bLiveListener != null) {
                    bLiveListener.onConnectionLost();
                }
            }

            @Override
            public void onConnectionRecovery() {
                if (bLiveListener != null) {
                    bLiveListener.onConnectionRecovery();
                }
            }

            @Override
            public void onEnterRoom(long elapsedTime) {
                // onSwitchRole is sent before onEnterRoom, and only here, so the listener learns
                // that the user left the audience role only after the RTC join has succeeded.
                BLiveLogger.d("onEnterRoom");
                isJoinWebRTCRoom = true;
                if (bLiveListener != null)
                    bLiveListener.onSwitchRole(user.getRoleType());
                if (bLiveListener != null)
                    bLiveListener.onEnterRoom(elapsedTime);
            }

            @Override
            public void onError(int error, String msg, Bundle extraInfo) {
                if (bLiveListener != null)
                    bLiveListener.onError(error, msg, extraInfo);

            }

            @Override
            public void onExitRoom(int reason) {
                BLiveLogger.d("onExitRoom");
                // Clearing the flag means a later switch to audience will not call leaveRoom
                // again; the exit is reported as error -70 through onError before onExitRoom.
                isJoinWebRTCRoom = false;
                BLiveError liveError = BLiveError.getNewError(-70);
                onBLiveError(liveError);
                if (bLiveListener != null)
                    bLiveListener.onExitRoom(reason);
            }

            @Override
            public void onFirstAudioFrame(String userId) {
                if (bLiveListener != null)
                    bLiveListener.onFirstAudioFrame(userId);
            }

            @Override
            public void onFirstVideoFrame(String userId, int width, int height, int elapsed) {
                if (bLiveListener != null)
                    bLiveListener.onFirstVideoFrame(userId, width, height, elapsed);
            }

            @Override
            public void onMissCustomCmdMsg(String s, int i, int i1, int i2) {
                if (bLiveListener != null)
                    bLiveListener.onMissCustomCmdMsg(s, i, i1, i2);
            }

            @Override
            public void onRecvCustomCmdMsg(String s, int i, int i1, byte[] bytes) {
                if (bLiveListener != null)
                    bLiveListener.onRecvCustomCmdMsg(s, i, i1, bytes);
            }

            @Override
            public void onRecvSEIMsg(String s, byte[] bytes) {
                if (bLiveListener != null)
                    bLiveListener.onRecvSEIMsg(s, bytes);
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                if (bLiveListener != null)
                    bLiveListener.onRemoteUserEnterRoom(userId);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                if (bLiveListener != null)
                    bLiveListener.onRemoteUserLeaveRoom(userId, reason);
            }

            @Override
            public void onScreenCapturePaused() {
                if (bLiveListener != null)
                    bLiveListener.onScreenCapturePaused();
            }

            @Override
            public void onScreenCaptureResumed() {
                if (bLiveListener != null)
                    bLiveListener.onScreenCaptureResumed();
            }

            @Override
            public void onScreenCaptureStarted() {
                if (bLiveListener != null)
                    bLiveListener.onScreenCaptureStarted();
            }

            @Override
            public void onScreenCaptureStoped(int i) {
                if (bLiveListener != null)
                    bLiveListener.onScreenCaptureStoped(i);
            }

            @Override
            public void onSendFirstLocalAudioFrame() {
                if (bLiveListener != null)
                    bLiveListener.onSendFirstLocalAudioFrame();
            }

            @Override
            public void onSendFirstLocalVideoFrame(int width) {
                if (bLiveListener != null)
                    bLiveListener.onSendFirstLocalVideoFrame(width);
            }

            @Override
            public void onStatistics(RtcStatistics statistics) {
                if (bLiveListener != null)
                    bLiveListener.onStatistics(statistics);
            }


            // Forwards per-stream connection state changes unchanged, like the other forwarding
            // callbacks here.
            public void onStreamConnectionChange(String streamId, ConnectionState state) {
                if (bLiveListener != null)
                    bLiveListener.onStreamConnectionChange(streamId, state);
            }

            @Override
            public void onTryToReconnect() {
                if (bLiveListener != null)
                    bLiveListener.onTryToReconnect();
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                if (bLiveListener != null)
                    bLiveListener.onUserAudioAvailable(userId, available);
            }

            @Override
            public void onUserSubStreamAvailable(String userId, boolean available) {
                if (bLiveListener != null)
                    bLiveListener.onUserSubStreamAvailable(userId, available);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                if (bLiveListener != null)
                    bLiveListener.onUserVideoAvailable(userId, available);
            }

            @Override
            public void onUserVoiceVolume(ArrayList<ErrorInfo> volumes, int totalVolume) {
                if (bLiveListener != null)
                    bLiveListener.onUserVoiceVolume(volumes, totalVolume);
            }

            public void onSwitchRole(int code, String msg) {

            }
        });
        // Listener registration comes before joinRoom, so the enter and error callbacks for this
        // join reach it.
        RtcEngine2.getInstance(context).joinRoom(params);
    }

    /**
     * Turns an SDK error into the listener's onError with no extra bundle; it does nothing when no
     * listener is set.
     */
    private void onBLiveError(BLiveError liveError) {
        if (bLiveListener != null) {
            bLiveListener.onError(liveError.getCode(), liveError.getMessage(), null);
        }
    }

    /**
     * 获取 room之前需要的前置条件队列
     *
     * @param taskQueueListener 前置条件队列回调
     * @return 前置条件队列
     */
    @Override
    public SDKTaskQueue createRoomTaskQueue(SDKTaskQueue.BTaskQueueListener taskQueueListener) {
        // Order matters: the token task fills token and agentsList, and the room-server task needs
        // both. The role is read once here, so only a user who is an anchor when the queue is
        // built gets the RTC join task; later role changes go through the constructor's switch
        // handler instead. Each item is created with a null item listener.
        initiateTaskQueue = new SDKTaskQueue(taskQueueListener);
        initiateTaskQueue.addTaskItem(new BLiveContextImpl.TaskItemNetCheck(null));// 网络状态
        initiateTaskQueue.addTaskItem(new BLiveContextImpl.TaskItemRoomTokenEnter(null));// 获取进房 token
        initiateTaskQueue.addTaskItem(new BLiveContextImpl.TaskItemRoomServer(null));// rs房间登录
        if (bLiveParams.getType() == BLiveDef.BLiveRoleType.BLiveRoleAnchor) {
            initiateTaskQueue.addTaskItem(new TaskItemBRTCRoomServer(null));
        }

        return initiateTaskQueue;
    }

    @Override
    public void destroy() {
        if (initiateTaskQueue != null) {
            // stop is called only on a queue that has left the Initial state; the reference is
            // dropped either way, so a later destroy skips the queue.
            if (initiateTaskQueue.getState() != SDKTaskQueue.TaskQueueState.Initial) {
                initiateTaskQueue.stop();
            }
        }
        initiateTaskQueue = null;
        disposables.dispose();
        if (subscriptionOfRoomServerFailure != null) {
            subscriptionOfRoomServerFailure.dispose();
        }

        // Only a room server that getRoomServer has created is disconnected; the constructor
        // always creates one, so this runs for any constructed instance.
        if (bRoomServer != null) {
            bRoomServer.disconnect();
        }
        if (rtmpEngine != null) {
            rtmpEngine.dispose();
        }
        // The map is emptied so that no stale stream is replayed to the listener after teardown.
        streamMap.clear();
    }

    @Override
    public RoomServer getRoomServer() {
        // Created on first use; the constructor's subscriptions call this, so every later caller
        // shares the same instance.
        if (bRoomServer == null) {
            bRoomServer = new RoomServer();
        }
        return bRoomServer;
    }

    /**
     * Waits for a usable network before the rest of the queue runs. DISCONNECTED or UNKNOWN fails
     * the task with -1 and a message built from the status; CONNECTED succeeds. Other states are
     * ignored, so the task waits for the next status from the stream. The subscription stays open
     * until onCancel releases it.
     */
    public class TaskItemNetCheck extends SDKTaskQueue.TaskItem<Boolean> {
        private c_2 connectivitySubscription;

        public TaskItemNetCheck(SDKTaskQueue.BTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public void onCancel() {
            if (connectivitySubscription != null) {
                connectivitySubscription.dispose();
            }
        }

        @Override
        public void run() {
            BLiveLogger.d(getTaskName());
            connectivitySubscription = n8.c_2.a(context).subscribeOn(fd.a_2.b()).observeOn(kc.a_2.a()).subscribe(networkStatus -> {
                if (networkStatus.g() == NetworkInfo.State.DISCONNECTED || networkStatus.g() == NetworkInfo.State.UNKNOWN) {
                    setError(BLiveError.getNewError(-1, context.getString(R.string.blive_live_network_failure, networkStatus.i())));
                } else if (networkStatus.g() == NetworkInfo.State.CONNECTED) {
                    setResult(true);
                }
            });
        }

        @Override
        public String getTaskName() {
            return "TaskItemNetCheck";
        }
    }

    public class TaskItemRoomTokenEnter extends SDKTaskQueue.TaskItem<Boolean> {// 通过签名换取 bt 及服务节点
        private c_2 subscriptionOfRequest;

        public TaskItemRoomTokenEnter(SDKTaskQueue.BTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public void onCancel() {
            if (subscriptionOfRequest != null) {
                subscriptionOfRequest.dispose();
            }
        }

        @Override
        public void run() {
            BLiveLogger.d(getTaskName());
            // The body is a JSON object with room_id, user_id and sig taken from bLiveParams,
            // posted as UTF-8 JSON.
            Map<String, String> requestBody = new HashMap<>();
            requestBody.put(ROOM_ID, bLiveParams.getRoomId());
            requestBody.put(USER_ID, bLiveParams.getUserId());
            requestBody.put(SIG, bLiveParams.getSig());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestBody));
            subscriptionOfRequest = getWebServer().getTokenBySign(body).subscribeOn(fd.a_2.b()).observeOn(kc.a_2.a()).subscribe(jsonObjectResponModel -> {
                // Outcomes: a success response with bt, services and agents stores the token, sets
                // the report params, parses the agents and succeeds. Missing data, bt or services,
                // or services without agents, fails with -5. A non-success response fails with
                // -15, and a thrown error is wrapped from the throwable. Each failure is set on
                // the task and also sent to the listener.
                if (jsonObjectResponModel.isSuccess()) {
                    JsonObject jsonObject = jsonObjectResponModel.getData();
                    if (jsonObject != null &&
                            jsonObject.has(TOKEN) && jsonObject.has(SERVICES)) {
                        token = jsonObject.get(TOKEN).getAsString();
                        JsonObject services = jsonObject.getAsJsonObject(SERVICES);
                        if (services.has(AGENTS)) {
                            String reportUrl = REPORT_URL;
                            if (services.has(PLAYER_REPORT)) {
                                reportUrl = services.get(PLAYER_REPORT).getAsString();
                            }
                            // The player report params are set here, ahead of any playback;
                            // getExtra() must be non-null because its user number is read.
                            BLiveRtmpEngine.getInstance(context)
                                    .setReportParams(bLiveParams.getAppId(),
                                            bLiveParams.getRoomId(),
                                            bLiveParams.getUserId(),
                                            bLiveParams.getExtra().getUserNumber(),
                                            reportUrl);
                            // The agents entry is read as a JSON array, then written back to a
                            // string and parsed into a typed list through TypeToken.
                            JsonElement agents = services.get(AGENTS).getAsJsonArray();
                            agentsList = gson.fromJson(agents.toString(), new TypeToken<List<Agent>>() {
                            }.getType());

                            setResult(true);
                        } else {
                            BLiveError error = BLiveError.getNewError(-5);
                            setError(error);
                            onBLiveError(error);
                        }
                    } else {
                        BLiveError error = BLiveError.getNewError(-5);
                        setError(error);
                        onBLiveError(error);
                    }
                } else {
                    BLiveError error = BLiveError.getNewError(-15);
                    setError(error);
                    onBLiveError(error);
                }
            }, throwable -> {
                // Two error objects are built from the same throwable: one fails the task, the
                // other goes to the listener.
                setError(BLiveError.getNewError(throwable));
                onBLiveError(BLiveError.getNewError(throwable));
            });

        }

        @Override
        public String getTaskName() {
            return "TaskItemRoomTokenEnter";
        }
    }

    public class TaskItemRoomServer extends SDKTaskQueue.TaskItem<Boolean> {// roomserver 连接与登录
        private c_2 subscription;

        public TaskItemRoomServer(SDKTaskQueue.BTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public void onCancel() {
            // The base cancel logic runs as well as releasing the login subscription; the failure
            // subscription is left in place until the next run or destroy.
            super.onCancel();
            if (subscription != null) {
                subscription.dispose();
            }
        }

        @Override
        public void run() {
            BLiveLogger.d(getTaskName());
            RoomServer roomServer = getRoomServer();
            // A connected socket is closed and the server state reset, so each run, including a
            // retry, starts from a fresh connection.
            if (roomServer.getWSConnectionState() == BJNetworkClientState.Connected) {
                roomServer.disconnect();
            }
            roomServer.reset();
            // The old failure subscription is released before a new one is made, so repeated runs
            // do not leave several handlers that each set errors.
            if (subscriptionOfRoomServerFailure != null) {
                subscriptionOfRoomServerFailure.dispose();
            }
            // An IOException becomes error -11 with a fixed reconnect message; other throwables
            // are wrapped as they are. The task error is always set, but the listener gets the
            // error directly only when getQueue() returns null.
            subscriptionOfRoomServerFailure = getRoomServer().getSubjectOfFailure().observeOn(kc.a_2.a()).subscribe(throwable -> {
                BLiveError liveError = BLiveError.getNewError(throwable);
                if (throwable instanceof IOException) {
                    liveError = new BLiveError(-11, "rs服务已断开，请确认网络连接，并尝试重连");
                }

                if (getQueue() == null) {
                    onBLiveError(liveError);
                }
                setError(liveError);
            });
            // The agent list comes from TaskItemRoomTokenEnter, so that task must run first; with
            // no agents the task fails with -6 and the listener, if set, is told.
            if (agentsList.isEmpty()) {
                BLiveError error = BLiveError.getNewError(-6, "");
                setError(error);
                onBLiveError(error);
                return;
            }
            // A null first entry is treated like an empty list: error -6, the listener is told,
            // and no connection is tried.
            Agent agent = agentsList.get(0);
            if (agent == null) {
                BLiveError error = BLiveError.getNewError(-6, "");
                setError(error);
                onBLiveError(error);
                return;
            }
            // The first agent's URL is the primary address; the whole list, including that first
            // entry, is passed as backups.
            roomServer.setAddress(agent.getUrl());
            roomServer.setBackupIpAddrs(agentsList);
            // If connect throws, the socket is closed and the task fails with -48. The method does
            // not return, so the login subscription and login request below still run.
            try {
                roomServer.connect();
            } catch (Exception e) {
                BLiveLogger.d(e.getMessage());
                roomServer.disconnect();
                setError(BLiveError.getNewError(-48));
                e.printStackTrace();
            }
            // The subscription is made before login is sent, so a login result raised by that call
            // is seen. true completes the task; false fails it with -7 and tells the listener.
            subscription = roomServer.getSubjectOfLogin().observeOn(kc.a_2.a()).subscribe(logined -> {
                if (logined) {
                    setResult(true);
                } else {
                    BLiveError error = BLiveError.getNewError(-7, "roomserver登录失败");
                    setError(error);
                    onBLiveError(error);
                }
            });
            // The room is identified as roomId@appId; for example room 1001 in app 7 becomes
            // "1001@7". The numeric role, the token from the token task and the extra data are
            // sent with it.
            roomServer.login(new LoginReq(bLiveParams.getRoomId() + "@" + bLiveParams.getAppId(), bLiveParams.getUserId(), bLiveParams.getType().getType(), token, bLiveParams.getExtra()));
        }

        @Override
        public String getTaskName() {
            return "TaskItemRoomServer";
        }
    }

    @Override
    public void setBLiveListener(BLiveListener bLiveListener) {
        this.bLiveListener = bLiveListener;
    }

    @Override
    public void setLiveParams(BLiveDef.BLiveParams bLiveParams) {
        this.bLiveParams = bLiveParams;
    }

    @Override
    public BLiveDef.BLiveParams getLiveParams() {
        return bLiveParams;
    }

    @Override
    public ApiService getWebServer() {
        return RetrofitManager.getApiService();
    }

    /**
     * Unlike loginBRTCRoom, this listener also drives the task: entering the room succeeds the
     * task, and a lost connection, an engine error or an exit fails it. onCancel does nothing, so
     * cancelling the queue does not leave an RTC room that was already joined.
     */
    public class TaskItemBRTCRoomServer extends SDKTaskQueue.TaskItem<Boolean> {// 主播加入 RTC 房间

        public TaskItemBRTCRoomServer(SDKTaskQueue.BTaskItemListener itemListener) {
            super(itemListener);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void run() {
            BLiveLogger.d(getTaskName());
            ConnectParams params = new ConnectParams(bLiveParams.getAppId(), bLiveParams.getRoomId(), bLiveParams.getUserId(), bLiveParams.getSig());

            RtcEngine2.getInstance(context).setRtcEngineListener(new RtcEngineListener() {
                @Override
                public void onConnectionLost() {
                    // A lost connection fails the task with -70, but the listener gets only
                    // onConnectionLost, not an onError.
                    BLiveError error = BLiveError.getNewError(-70);
                    setError(error);
                    if (bLiveListener != null)
                        bLiveListener.onConnectionLost();
                }

                @Override
                public void onConnectionRecovery() {
                    if (bLiveListener != null)
                        bLiveListener.onConnectionRecovery();
                }

                @Override
                public void onEnterRoom(long elapsedTime) {
                    BLiveLogger.d("onEnterRoom");
                    isJoinWebRTCRoom = true;
                    setResult(true);
                    if (bLiveListener != null)
                        bLiveListener.onEnterRoom(elapsedTime);
                }

                @Override
                public void onError(int error, String msg, Bundle extraInfo) {
                    // The task fails with -69, while the listener receives the engine's own error
                    // code, message and bundle.
                    BLiveError liveError = BLiveError.getNewError(-69);
                    setError(liveError);
                    if (bLiveListener != null)
                        bLiveListener.onError(error, msg, extraInfo);

                }

                @Override
                public void onExitRoom(int reason) {
                    BLiveLogger.d("onExitRoom");
                    isJoinWebRTCRoom = false;
                    // The exit fails the task and also reaches the listener twice, as error -70
                    // and as onExitRoom with the engine's reason.
                    BLiveError liveError = BLiveError.getNewError(-70);
                    setError(liveError);
                    onBLiveError(liveError);
                    if (bLiveListener != null)
                        bLiveListener.onExitRoom(reason);
                }

                @Override
                public void onFirstAudioFrame(String userId) {
                    if (bLiveListener != null)
                        bLiveListener.onFirstAudioFrame(userId);
                }

                @Override
                public void onFirstVideoFrame(String userId, int width, int height, int elapsed) {
                    if (bLiveListener != null)
                        bLiveListener.onFirstVideoFrame(userId, width, height, elapsed);
                }

                @Override
                public void onMissCustomCmdMsg(String s, int i, int i1, int i2) {
                    if (bLiveListener != null)
                        bLiveListener.onMissCustomCmdMsg(s, i, i1, i2);
                }

                @Override
                public void onRecvCustomCmdMsg(String s, int i, int i1, byte[] bytes) {
                    if (bLiveListener != null)
                        bLiveListener.onRecvCustomCmdMsg(s, i, i1, bytes);
                }

                @Override
                public void onRecvSEIMsg(String s, byte[] bytes) {
                    if (bLiveListener != null)
                        bLiveListener.onRecvSEIMsg(s, bytes);
                }

                @Override
                public void onRemoteUserEnterRoom(String userId) {
                    if (bLiveListener != null)
                        bLiveListener.onRemoteUserEnterRoom(userId);
                }

                @Override
                public void onRemoteUserLeaveRoom(String userId, int reason) {
                    if (bLiveListener != null)
                        bLiveListener.onRemoteUserLeaveRoom(userId, reason);
                }

                @Override
                public void onScreenCapturePaused() {
                    if (bLiveListener != null)
                        bLiveListener.onScreenCapturePaused();
                }

                @Override
                public void onScreenCaptureResumed() {
                    if (bLiveListener != null)
                        bLiveListener.onScreenCaptureResumed();
                }

                @Override
                public void onScreenCaptureStarted() {
                    if (bLiveListener != null)
                        bLiveListener.onScreenCaptureStarted();
                }

                @Override
                public void onScreenCaptureStoped(int i) {
                    if (bLiveListener != null)
                        bLiveListener.onScreenCaptureStoped(i);
                }

                @Override
                public void onSendFirstLocalAudioFrame() {
                    if (bLiveListener != null)
                        bLiveListener.onSendFirstLocalAudioFrame();
                }

                @Override
                public void onSendFirstLocalVideoFrame(int width) {
                    if (bLiveListener != null)
                        bLiveListener.onSendFirstLocalVideoFrame(width);
                }

                @Override
                public void onStatistics(RtcStatistics statistics) {
                    if (bLiveListener != null)
                        bLiveListener.onStatistics(statistics);
                }


                public void onStreamConnectionChange(String streamId, ConnectionState state) {
                    if (bLiveListener != null)
                        bLiveListener.onStreamConnectionChange(streamId, state);
                }

                @Override
                public void onTryToReconnect() {
                    if (bLiveListener != null)
                        bLiveListener.onTryToReconnect();
                }

                @Override
                public void onUserAudioAvailable(String userId, boolean available) {
                    if (bLiveListener != null)
                        bLiveListener.onUserAudioAvailable(userId, available);
                }

                @Override
                public void onUserSubStreamAvailable(String userId, boolean available) {
                    if (bLiveListener != null)
                        bLiveListener.onUserSubStreamAvailable(userId, available);
                }


                @Override
                public void onUserVideoAvailable(String userId, boolean available) {
                    if (bLiveListener != null)
                        bLiveListener.onUserVideoAvailable(userId, available);
                }

                @Override
                public void onUserVoiceVolume(ArrayList<ErrorInfo> volumes, int totalVolume) {
                    if (bLiveListener != null)
                        bLiveListener.onUserVoiceVolume(volumes, totalVolume);
                }

                public void onSwitchRole(int code, String msg) {

                }

            });
            // The same ConnectParams fields as loginBRTCRoom are used; the task stays pending
            // until one of the callbacks above sets a result or an error.
            RtcEngine2.getInstance(context).joinRoom(params);
        }

        @Override
        public String getTaskName() {
            return "TaskItemBRTCRoomServer";
        }
    }

    @Override
    public boolean isJoinWebRTCRoom() {
        // Reflects only the most recent enter or exit callback from either RTC listener.
        return isJoinWebRTCRoom;
    }


    @Override
    public void startMixTranscode(BLiveDef.MixStreamParams mixStreamParams) {
        // The room is identified with the same roomId@appId form as the room-server login, with
        // the app id also passed separately.
        getRoomServer().startMixTranscode(mixStreamParams, bLiveParams.getAppId(), bLiveParams.getRoomId() + "@" + bLiveParams.getAppId());
    }

    @Override
    public void stopMixTranscode(String taskId) {
        getRoomServer().stopMixTranscode(taskId);
    }

    @Override
    public void playMixStream(BLiveView liveView, String userId, String taskId, boolean isRoom, boolean isFirst) {
        // Public playback always starts at address index 0.
        playMixStream(liveView, userId, taskId, isRoom, isFirst, 0);
    }


    @Override
    public void stopMixStream(String userId, String taskId) {
        // Only the user id is passed to the player, with the same final 0 argument that
        // playMixStream uses; nothing happens if playback never created the player.
        if (null != rtmpEngine) {
            rtmpEngine.playAVClose(userId, 0);
        }
    }

    private void playMixStream(BLiveView liveView, String userId, String taskId, boolean isRoom, boolean isFirst, int addrIndex) {
        // Without a taskId, a stored bean with at least one stream address is required; otherwise
        // error -71 is reported and nothing plays.
        MixSteamAddressBean addressBean = streamMap.get(userId);
        if (TextUtils.isEmpty(taskId) && (addressBean == null || addressBean.getStreamList() == null || addressBean.getStreamList().isEmpty())) {
            onBLiveError(BLiveError.getNewError(-71, "合流地址出错"));
            return;
        }
        if (addressBean != null) {
            // The chosen index is saved on the shared bean in streamMap, so it replaces whatever
            // index the bean held before.
            addressBean.setIndex(addrIndex);
        }
        // A non-empty taskId is used as the play address itself. Otherwise the index wraps around
        // the list: with addrIndex 3 and two addresses, 3 % 2 = 1 picks the second one. With the
        // public overload's 0, the first address is always picked.
        String address = TextUtils.isEmpty(taskId) ? addressBean.getStreamList().get(addressBean.getIndex() % addressBean.getStreamList().size()) : taskId;
        if (rtmpEngine == null) {
            // The player is fetched once and reused by later play and stop calls, and destroy
            // disposes it.
            rtmpEngine = BLiveRtmpEngine.getInstance(context);
        }
        rtmpEngine.playAV(userId, address, isFirst, isRoom, liveView, 0);
    }
}

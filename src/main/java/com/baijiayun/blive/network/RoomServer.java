/*
 * Speaks JSON-RPC to a room server over the WebSocket connection it inherits from WSServer. It
 * logs in, requests role switches and starts or stops mixed-stream transcoding, then publishes
 * replies and server pushes on reactive subjects. Each request gets a rising rpcId and joins
 * workingQueue; replies are matched to that queue in send order, early arrivals wait in cashQueue,
 * and the request's method decides how a reply is parsed. Messages with no id are pushes routed by
 * their own method field. Non-login requests made before the first login reply wait in
 * waitingList, and while connected a heartbeat is sent every ten seconds.
 */
package com.baijiayun.blive.network;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;
import com.baijiayun.blive.bean.Agent;
import com.baijiayun.blive.bean.LoginReq;
import com.baijiayun.blive.bean.LoginRes;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.bean.RpcReqModel;
import com.baijiayun.blive.bean.RpcResModel;
import com.baijiayun.blive.bean.User;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.utils.BLiveLogger;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import subjects.ValueSubject;
import subjects.EventSubject;

import streams.EventStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import subscription.ChatSubscription;

public class RoomServer extends WSServer {

    private static final String TAG = "BRoomServer";

    private static final String JSON_RPC = "jsonrpc";
    private static final String RESULT = "result";
    private static final String PARAMS = "params";
    private static final String METHOD = "method";
    private static final String ID = "id";
    private static final String TIMESTAMP = "timestamp";
    private static final String SWITCH_ROLE = "switchRole";
    private static final String START_MIX_TRANSCODE = "startMixTranscode";
    private static final String STOP_MIX_TRANSCODE = "stopMixTranscode";
    private static final String STREAM_ADDED = "streamAdded";
    private static final String STREAM_UPDATE = "streamUpdate";
    private static final String STREAM_REMOVED = "streamRemoved";
    private static final String HEART_BEAT = "heartbeat";
    private static final String CONFLICT_LOGIN = "conflictLogin";

    private static final String LOGIN_REQ = "loginReq";

    private static final int HEART_PERIOD = 10;

    /**
     * Holds the last id handed out. Both sendMessage and checkWaitingList pre-increment it, so the
     * first request sent carries id 1.
     */
    private volatile long rpcId = 0;
    /**
     * Requests that have been sent and not yet answered, in send order; only a reply for the head
     * can be processed next.
     */
    private final ConcurrentLinkedQueue<Task> workingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Replies that arrived before the ones ahead of them, keyed by id, kept until the queue head
     * reaches them.
     */
    private final HashMap<Long, Task> cashQueue = new HashMap<>();
    /**
     * Requests made before any login reply. The id they are stored with goes unused, because
     * checkWaitingList assigns fresh ones.
     */
    private final List<Task> waitingList = new ArrayList<>();

    /**
     * Created lazily by getSubjectOfLogin. Its value stays null until the first login reply, and
     * sendMessage treats that null as the signal to hold requests back.
     */
    private ValueSubject<Boolean> subjectOfLogin;

    private ValueSubject<MixSteamAddressBean> subjectOfMixAddressAdd;

    private ValueSubject<MixSteamAddressBean> subjectOfMixAddressUpdate;

    private ValueSubject<MixSteamAddressBean> subjectOfMixAddressRemove;

    private EventSubject<Boolean> subjectOfConflictLogin;

    private EventSubject<String> subjectOfStartMixTranscode;
    private EventSubject<String> subjectOfStopMixTranscode;
    private EventSubject<User> subjectOfSwitchRole;

    private EventSubject<Throwable> subjectOfFailure;
    private ChatSubscription disposableOfHeartbeat;

    /**
     * The mix-address and conflict subjects are created here and the rest lazily in their getters,
     * which is why handleMessage reaches the lazy ones only through those getters.
     */
    public RoomServer() {
        super();
        setClientName(RoomServer.class.getSimpleName());

        subjectOfMixAddressAdd = ValueSubject.create();
        subjectOfMixAddressUpdate = ValueSubject.create();
        subjectOfMixAddressRemove = ValueSubject.create();
        subjectOfConflictLogin = EventSubject.create();
    }


    /**
     * Runs after the login reply, whether login succeeded or failed. Each held request gets a new
     * id, is queued and is sent in its original order, just as sendMessage would do it; the list
     * is then emptied.
     */
    private void checkWaitingList() {
        for (Task task : waitingList) {
            rpcId++;
            workingQueue.add(new Task(rpcId, task.method, task.content));
            RpcReqModel<JsonObject> rpc = new RpcReqModel<>();
            rpc.setId(rpcId);
            rpc.setMethod(task.method);
            rpc.setParams(task.content);
            sendMessage(gson.toJson(rpc));
        }
        waitingList.clear();
    }

    /**
     * Removes the head of workingQueue and copies its method into the reply, which has none of its
     * own, so that handleMessage knows how to parse it. Exceptions are printed and swallowed, so
     * one bad reply does not break the drain loop in judge.
     */
    private void divideMessageThroughQueue(Task task) {
        Task working = workingQueue.poll();
        if (null != working){
            task.method = working.method;
        }
        try {
            handleMessage(task);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replies and pushes share this switch. A login reply with result code 0 publishes true;
     * anything else, including a missing result, publishes false, and in both cases the waiting
     * list is then flushed. Role switches publish the User only for code 0, transcode replies
     * publish the task id, stream events publish the bean, and other methods such as heartbeat are
     * ignored.
     */
    private void handleMessage(Task task) {
        switch (task.method) {
            case LOGIN_REQ:
                RpcResModel<LoginRes> bLiveLoginRes = gson.fromJson(task.content, new TypeToken<RpcResModel<LoginRes>>() {
                }.getType());
                if (bLiveLoginRes.getResult() != null && bLiveLoginRes.getResult().getCode() == 0) {
                    BLiveLogger.d(TAG, "login success");
                    getSubjectOfLogin().onNext(true);
                } else {
                    BLiveLogger.d(TAG, "login fail");
                    getSubjectOfLogin().onNext(false);
                }

                checkWaitingList();
                break;
            case CONFLICT_LOGIN:
                subjectOfConflictLogin.onNext(true);
                break;
            case STOP_MIX_TRANSCODE: {
                RpcResModel<MixSteamAddressBean> rpcResModel = gson.fromJson(task.content, new TypeToken<RpcResModel<MixSteamAddressBean>>() {
                }.getType());
                if (rpcResModel.getResult() != null) {
                    getSubjectOfStopMixTranscode().onNext(rpcResModel.getResult().getTaskId());
                }
                break;
            }
            case START_MIX_TRANSCODE: {
                RpcResModel<MixSteamAddressBean> rpcResModel = gson.fromJson(task.content, new TypeToken<RpcResModel<MixSteamAddressBean>>() {
                }.getType());
                if (rpcResModel.getResult() != null) {
                    getSubjectOfStartMixTranscode().onNext(rpcResModel.getResult().getTaskId());
                }
                break;
            }
            case SWITCH_ROLE: {
                RpcResModel<User> rpcResModel = gson.fromJson(task.content, new TypeToken<RpcResModel<User>>() {
                }.getType());
                if (rpcResModel.getResult() != null && rpcResModel.getResult().getCode() == 0) {
                    getSubjectOfSwitchRole().onNext(rpcResModel.getResult());
                }
                break;
            }
            case STREAM_ADDED: {
                RpcResModel<MixSteamAddressBean> rpcResModel = gson.fromJson(task.content, new TypeToken<RpcResModel<MixSteamAddressBean>>() {
                }.getType());
                if (rpcResModel.getResult() != null) {
                    subjectOfMixAddressAdd.onNext(rpcResModel.getResult());
                }
                break;
            }
            case STREAM_REMOVED: {
                RpcResModel<MixSteamAddressBean> rpcResModel = gson.fromJson(task.content, new TypeToken<RpcResModel<MixSteamAddressBean>>() {
                }.getType());
                if (rpcResModel.getResult() != null) {
                    subjectOfMixAddressRemove.onNext(rpcResModel.getResult());
                }
                break;
            }
            case STREAM_UPDATE: {
                RpcResModel<MixSteamAddressBean> rpcResModel = gson.fromJson(task.content, new TypeToken<RpcResModel<MixSteamAddressBean>>() {
                }.getType());
                if (rpcResModel.getResult() != null) {
                    subjectOfMixAddressUpdate.onNext(rpcResModel.getResult());
                }
                break;
            }
            default:
                break;
        }
    }


    // Responses are handled in request order; out-of-order ones wait in cashQueue.
    private void judge(Task task) {
        // A null task is ignored, and a reply that arrives while no request is pending is dropped.
        if (task != null) {
            Task working = workingQueue.peek();
            if (working == null) return;

            // Example: requests 1, 2 and 3 are pending and reply 2 comes first, so it is parked.
            // When reply 1 arrives it is handled, the head becomes 2, which is found in cashQueue
            // and handled, and the loop stops at 3 because that reply has not come in yet.
            if (working.id == task.id) {
                divideMessageThroughQueue(task);


                working = workingQueue.peek();
                while (!cashQueue.isEmpty() && !workingQueue.isEmpty() && working != null && cashQueue.containsKey(working.id)) {
                    divideMessageThroughQueue(cashQueue.get(working.id));
                    cashQueue.remove(working.id);
                    working = workingQueue.peek();
                }
            } else {
                // A reply whose id matches no pending request is parked here as well and stays
                // until disconnect clears the map.
                cashQueue.put(task.id, task);

            }
        }

    }

    /**
     * Serialises the request with Gson and reparses it into a JsonObject to use as params.
     * loginReq is the one method let through before a login reply.
     */
    public void login(LoginReq bLiveLoginReq) {
        JsonObject loginParams = jsonParser.parse(gson.toJson(bLiveLoginReq)).getAsJsonObject();
        sendMessage(LOGIN_REQ, loginParams);
    }

    public void startMixTranscode(BLiveDef.MixStreamParams streamParams, String appId, String roomId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appId", appId);
        jsonObject.addProperty("roomId", roomId);
        // An empty or null mix stream id is sent as an empty taskId rather than being left out.
        jsonObject.addProperty("taskId", TextUtils.isEmpty(streamParams.getMixStreamId()) ? "" : streamParams.getMixStreamId());
        // The whole MixStreamParams object is serialised under layouts.
        jsonObject.add("layouts", jsonParser.parse(gson.toJson(streamParams)));
        sendMessage(START_MIX_TRANSCODE, jsonObject);
    }

    public void stopMixTranscode(String mixStreamId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskId", mixStreamId);
        jsonObject.addProperty("stop", "all");
        sendMessage(STOP_MIX_TRANSCODE, jsonObject);
    }

    public void switchRole(BLiveDef.BLiveRoleType roleType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("roleType", roleType.getType());
        sendMessage(SWITCH_ROLE, jsonObject);
    }

    private void sendMessage(String method, JsonObject params) {
        // Until a login response arrives, requests other than login are queued.
        if (!LOGIN_REQ.equals(method) && getSubjectOfLogin().getValue() == null) {
            // Held with the current rpcId, which is not incremented here; the id actually sent is
            // assigned later in checkWaitingList.
            waitingList.add(new Task(rpcId, method, params));

            BLiveLogger.d(TAG, "rs state error");
            return;
        }

        // An id is taken only when a request is really sent, so the ids in workingQueue follow
        // send order, which is what judge matches replies against.
        rpcId++;

        workingQueue.add(new Task(rpcId, method, params));
        RpcReqModel<JsonObject> rpc = new RpcReqModel<>();
        rpc.setId(rpcId);
        rpc.setMethod(method);
        rpc.setParams(params);
        sendMessage(gson.toJson(rpc));
    }


    /**
     * Heartbeats go through the same sendMessage path. They are queued in workingQueue and their
     * replies consumed in order, and before a login reply they are held in waitingList like any
     * other request.
     */
    private void requestHeart() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(TIMESTAMP, System.currentTimeMillis());
        sendMessage(HEART_BEAT, jsonObject);
    }

    /**
     * Fires every HEART_PERIOD seconds and sends on the Android main thread; the returned
     * subscription is kept so that onStateChanged can dispose it.
     */
    private ChatSubscription subscribeHeartBeat() {
        return EventStream.interval(HEART_PERIOD, TimeUnit.SECONDS)
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> requestHeart());
    }

    /**
     * Copies the list so later changes by the caller do not affect it, and null becomes an empty
     * list. Setting backupIndex to -1 means the first failure moves to index 0.
     */
    public void setBackupIpAddrs(final List<Agent> backupIpAddrList) {
        if (backupIpAddrList != null) {
            backupIpAddrs = new ArrayList<>(backupIpAddrList);
        } else {
            backupIpAddrs = new ArrayList<>();
        }
        backupIndex = -1;
    }

    /**
     * Pending and parked replies are dropped so that ids from the old connection cannot match
     * later requests; waitingList and the login subject's value are left untouched.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        workingQueue.clear();
        cashQueue.clear();
    }

    public void reset() {
        backupIndex = -1;
        reconnectCount = 0;
    }

    @Override
    public void onStateChanged(IBJNetworkClient client, BJNetworkClientState state) {
        super.onStateChanged(client, state);
        BLiveLogger.d(TAG, "onStateChanged:" + state);
        // A new heartbeat subscription starts on each Connected state, and any other state
        // disposes the current one.
        if (state == BJNetworkClientState.Connected) {
            disposableOfHeartbeat = subscribeHeartBeat();
        } else if (disposableOfHeartbeat != null) {
            disposableOfHeartbeat.dispose();
        }
    }

    @Override
    public void onMessage(IBJNetworkClient client, String message) {
        super.onMessage(client, message);
        BLiveLogger.d(TAG, "res:" + message);
        JsonObject receiveModel = jsonParser.parse(message).getAsJsonObject();

        // Pushes carry no id. A missing method becomes an empty string, which matches no case and
        // is ignored.
        if (!receiveModel.has(ID)) {
            String method = "";
            if (receiveModel.has(METHOD)) {
                method = receiveModel.get(METHOD).getAsString();
            }


            handleMessage(new Task(0, method, receiveModel));

        } else if (receiveModel.has(ID)) {

            // The id is read as an int and compared against the long ids of pending requests.
            int id = receiveModel.get(ID).getAsInt();


            // A reply carries no method of its own; it gets one from workingQueue once it reaches
            // the head.
            judge(new Task(id, receiveModel));
        }
    }

    public ValueSubject<Boolean> getSubjectOfLogin() {
        if (subjectOfLogin == null) {
            subjectOfLogin = ValueSubject.create();
        }
        return subjectOfLogin;
    }

    public ValueSubject<MixSteamAddressBean> getSubjectOfMixAddressAdd() {
        return subjectOfMixAddressAdd;
    }

    public ValueSubject<MixSteamAddressBean> getSubjectOfMixAddressUpdate() {
        return subjectOfMixAddressUpdate;
    }

    public ValueSubject<MixSteamAddressBean> getSubjectOfMixAddressRemove() {
        return subjectOfMixAddressRemove;
    }

    public EventSubject<Boolean> getSubjectOfConflictLogin() {
        return subjectOfConflictLogin;
    }

    /**
     * This getter and the two after it create their subject on the first call, whereas the
     * mix-address and conflict getters return subjects built in the constructor.
     */
    public EventSubject<String> getSubjectOfStartMixTranscode() {
        if (subjectOfStartMixTranscode == null) {
            subjectOfStartMixTranscode = EventSubject.create();
        }
        return subjectOfStartMixTranscode;
    }

    public EventSubject<String> getSubjectOfStopMixTranscode() {
        if (subjectOfStopMixTranscode == null) {
            subjectOfStopMixTranscode = EventSubject.create();
        }
        return subjectOfStopMixTranscode;
    }

    public EventSubject<User> getSubjectOfSwitchRole() {
        if (subjectOfSwitchRole == null) {
            subjectOfSwitchRole = EventSubject.create();
        }
        return subjectOfSwitchRole;
    }

    public EventSubject<Throwable> getSubjectOfFailure() {
        if (subjectOfFailure == null) {
            subjectOfFailure = EventSubject.create();
        }
        return subjectOfFailure;
    }

    /**
     * Logs each outgoing frame after handing it to WSServer.
     */
    @Override
    public void sendMessage(String message) {
        super.sendMessage(message);
        BLiveLogger.d(TAG, "req:" + message);
    }

    @Override
    public void onFailure(IBJNetworkClient client, Throwable throwable) {
        // Cycles through backup addresses round-robin: with three addresses and backupIndex
        // starting at -1, successive failures give 0, 1, 2, 0. With no backups the index is left
        // unchanged, and every failure counts in reconnectCount and reconnects at once.
        if (backupIpAddrs.size() > 0) {
            backupIndex = ++backupIndex % backupIpAddrs.size();
        }

        reconnectCount++;
        connect();
    }

    /**
     * One request or reply, holding an id, the RPC method and a JSON body. Pending requests keep
     * their params, and replies keep the whole received object.
     */
    public static class Task {
        public long id;
        public String method;
        public JsonObject content;

        /**
         * Used for replies, whose method stays null until divideMessageThroughQueue copies it from
         * the matching request.
         */
        public Task(long rpcId, JsonObject content) {
            this.id = rpcId;
            this.content = content;
        }

        public Task(long rpcId, String method, JsonObject message) {
            this.id = rpcId;
            this.method = method;
            this.content = message;
        }
    }
}

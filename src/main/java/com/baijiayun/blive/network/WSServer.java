package com.baijiayun.blive.network;

import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiahulian.common.networkv2_ws.common.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientListener;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;
import com.baijiayun.blive.bean.Agent;
import com.baijiayun.blive.utils.BLiveLogger;
import com.baijiayun.blive.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.List;

import okio.ByteString;

public abstract class WSServer implements BJNetworkClientListener {
    /**
     * Seconds, passed to pingIntervalAtSeconds of the underlying network client.
     */
    private static final int PING_INTERVAL = 10;
    public final Gson gson = JsonUtils.gson;
    public final JsonParser jsonParser = new JsonParser();
    public BJWebSocketClient wsClient;
    public List<Agent> backupIpAddrs;
    /**
     * -1 means no backup is selected, so getCurrentIpAddress falls back to the client's own
     * address. A value of 0 or more must be a valid index into a non-empty backupIpAddrs.
     */
    public int backupIndex = -1;
    public int reconnectCount = 0;

    public WSServer() {
        this("");
    }

    public void connect() {
        // The address is set on every connect, so a change to backupIndex between attempts takes
        // effect. In the fallback case the client's current address is written back unchanged.
        wsClient.setAddress(getCurrentIpAddress());
        wsClient.connect();
    }

    public String getCurrentIpAddress() {
        if (backupIpAddrs != null && !backupIpAddrs.isEmpty() && backupIndex >= 0) {
            return backupIpAddrs.get(backupIndex).getUrl();
        } else {
            //默认的地址
            return wsClient.getAddress();
        }
    }

    public void setAddress(String domain, int port) {
        if (domain.contains(":")) { //包含冒号说明已经拼接了端口号了。
            wsClient.setAddress("wss://" + domain);
        } else {
            wsClient.setAddress("wss://" + domain + ":" + port);
        }
    }

    public WSServer(String address) {
        this(address, 0);
    }

    public WSServer(String address, int port) {
        BJNetworkClient bjNetworkClient = new BJNetworkClient.Builder()
                .pingIntervalAtSeconds(PING_INTERVAL)
                .build();
        wsClient = new BJWebSocketClient(address, bjNetworkClient);
        wsClient.setListener(this);
        // A port of 0 means no ":port" suffix is added.
        if (port==0) {
            this.wsClient.setAddress("wss://" + address);
        } else {
            this.wsClient.setAddress("wss://" + address + ":" + port);
        }
        // The log level follows BLiveLogger.enable only at construction; later changes to the flag
        // do not reach this client.
        wsClient.setLogLevel(BLiveLogger.enable ? BJWebSocketClient.LogLevel.Info : BJWebSocketClient.LogLevel.None);
    }

    public void setAddress(String address) {
        wsClient.setAddress(address);
    }

    public void disconnect() {
        wsClient.disconnect();
    }

    public BJNetworkClientState getWSConnectionState() {
        return wsClient.getState();
    }


    @Override
    public void onClose(IBJNetworkClient client) {

    }

    @Override
    public void onMessage(IBJNetworkClient client, String text) {

    }

    @Override
    public void onMessage(IBJNetworkClient client, ByteString bytes) {

    }

    @Override
    public void onReconnect(IBJNetworkClient client) {
        // Any reconnect notification from the client ends in a disconnect.
        wsClient.disconnect();
    }

    @Override
    public void onSentMessageFailure(IBJNetworkClient client, BJMessageBody bjMessageBody) {

    }

    @Override
    public void onStateChanged(IBJNetworkClient client, BJNetworkClientState state) {

    }


    public void sendMessage(String msg) {
        wsClient.sendMessage(msg);
    }

    public void setClientName(String logName) {
        wsClient.setClientName(logName);
    }
}

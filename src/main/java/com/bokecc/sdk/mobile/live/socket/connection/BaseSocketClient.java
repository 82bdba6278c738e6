/*
 * Wraps one socket connection and turns its lifecycle events into abstract hooks that a subclass
 * implements. connect checks the URL and tears down any earlier socket through disconnect. It then
 * builds the options, gets a socket from SocketManager with a catch-all listener that forwards
 * each incoming event name to onMessage, and registers the lifecycle listeners. Only then does it
 * call onSocketCreated and start connecting. emit and sendNoBuffer only send while connected and
 * otherwise just log. disconnect clears url and releases every socket SocketManager holds, not
 * only this one.
 */
package com.bokecc.sdk.mobile.live.socket.connection;

import android.util.Log;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.socket.client.IO;
import com.bokecc.socket.client.Socket;
import com.bokecc.socket.emitter.Emitter;

import java.util.Arrays;

public abstract class BaseSocketClient {
    private static final String TAG = "--socket--";     //socket打印tag
    /**
     * Passed as options.reconnectionAttempts in connect; it bounds how many times the client
     * retries after losing the connection.
     */
    private final int maxReconnectAttempts = 5;         //socket重连次数
    /**
     * Used as options.timeout in connect, in milliseconds.
     */
    private static final long TIMEOUT_MS = 5000L;       //socket连接超时时间(ms)
    public String url = "";                             //socket连接地址
    /**
     * Null until the first successful connect; disconnect does not null it, so afterwards
     * isConnected depends on socket.connected().
     */
    public Socket socket;                               //socket对象

    /**
     * 注册监听回调
     */
    private void registerListeners() {
        //连接
        socket.once("connect", new Emitter.Listener() {
            // Registered with once rather than on, so onConnect runs at most one time per socket
            // instance.
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_CONNECT");
                onConnect();
            }
        });
        //正在连接
        socket.on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_CONNECTING");
                onConnecting();
            }
        });
        //当断开连接时触发
        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                // The disconnect arguments are logged so the reason the socket reports shows up in
                // the log.
                ELog.i(TAG, "EVENT_DISCONNECT" + Arrays.toString(objects));
                onDisconnect();
            }
        });
        //连接超时时触发
        socket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_CONNECT_TIMEOUT" + Arrays.toString(objects));
                onConnectTimeout();
            }
        });
        //发生连接错误是触发
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_CONNECT_ERROR:" + Arrays.toString(objects));
                onConnectError();
            }
        });
        //开始重新重连时触发
        socket.on("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_RECONNECTING");
                onReconnecting();
            }
        });
        //重新连接成功时触发
        socket.on("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_RECONNECT");
                onReconnect();
            }
        });
        //重新连接失败时触发
        socket.on("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_RECONNECT_ERROR");
                onReconnectError();
            }
        });
        //重新连接次数完成
        socket.on("reconnect_failed", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_RECONNECT_FAILED");
                onReconnectFailed();
            }
        });
        //重连
        socket.on("reconnect_attempt", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_RECONNECT_ATTEMPT");
                onReconnectAttempt();
            }
        });
        //发生错误时触发
        socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                ELog.i(TAG, "EVENT_ERROR");
                onError();
            }
        });
    }

    public abstract void onConnect();
    public abstract void onConnecting();
    public abstract void onDisconnect();
    public abstract void onConnectTimeout();
    public abstract void onConnectError();
    public abstract void onReconnecting();
    public abstract void onReconnect();
    public abstract void onReconnectError();
    public abstract void onReconnectFailed();
    public abstract void onReconnectAttempt();
    public abstract void onError();
    public abstract void onMessage(final String string);
    /**
     * Called after the lifecycle listeners are registered but before socket.connect(), so a
     * subclass can attach its own handlers through on() before any event can arrive.
     */
    public abstract void onSocketCreated();

    /**
     * 开启socket 服务
     * @throws Exception 开启socket服务失败,异常
     */
    public void connect(final String url) throws Exception{
        // This check sits outside the try, so an empty or null URL reaches the caller as a
        // DWLiveException. Failures inside the try are rethrown as a RuntimeException carrying
        // only the message.
        if (url == null || url.length() == 0) {
            throw new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED,"url == null");
        }
        try {
            // Tearing down first means a repeated connect never leaves the previous socket alive
            // or still calling hooks.
            disconnect();
            this.url = url;
            IO.Options options = new IO.Options();
            // forceNew makes a fresh connection rather than reusing one for the same URL.
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionAttempts = maxReconnectAttempts;
            options.timeout = TIMEOUT_MS;
            // Only the websocket transport is allowed, so there is no fallback transport if
            // websockets fail.
            options.transports = new String[]{"websocket"};
            // The all-event listener receives only the event name, which is passed on to
            // onMessage.
            this.socket = SocketManager.create(url, options, new Emitter.AllEventListener() {
                @Override
                public void call(String event) {
                    ELog.i(TAG, "RECEIVE EVENT:" + event);
                    onMessage(event);
                }
            });
            // create returns null for an empty URL or when the socket cannot be built, for example
            // on a URI syntax error. That case becomes CONNECT_SERVICE_FAILED and is then
            // rewrapped at the catch below.
            if (this.socket != null) {
                //注册监听回调
                registerListeners();
                onSocketCreated();
                this.socket.connect();
            } else {
                throw new DWLiveException(ErrorCode.CONNECT_SERVICE_FAILED,"CONNECT_SERVICE_FAILED");
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Drops the message with only a log line when there is no socket or it is not connected;
     * nothing is queued or retried here.
     */
    public void sendNoBuffer(String event,Object... objects) {
        if (socket != null && socket.connected()) {
            socket.emitNoBuffer(event, objects);
        }else{
            ELog.d(TAG,"emitNoBuffer pusher offline please wait....");
        }
    }

    /**
     * 关闭socket服务
     */
    public void disconnect() {
        // disconnect runs before off(), and off() removes every listener, so an old socket can no
        // longer call this object's hooks after it is replaced.
        if (socket != null) {
            socket.disconnect();
        }
        if (socket != null) {
            socket.off();
        }
        this.url = "";
        // releaseAll disconnects and forgets every socket created through SocketManager, including
        // sockets held by other BaseSocketClient instances.
        SocketManager.releaseAll();
        ELog.d(TAG,"release");
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    /**
     * As with sendNoBuffer, an offline call is logged and discarded.
     */
    public void emit(String event, Object... args) {
        if (socket != null && socket.connected()) {
            socket.emit(event, args);
        } else {
            Log.d(TAG, "emit pusher offline please wait...");
        }
    }

    /**
     * When socket is still null the listener is discarded, not kept. Each connect creates a new
     * socket, so custom listeners must be attached again after every connect, for example in
     * onSocketCreated.
     */
    public void on(String event, Emitter.Listener listener) {
        if (socket != null) {
            socket.on(event, listener);
        } else {
            ELog.d(TAG, "on pusher mSocket is null");
        }
    }
}

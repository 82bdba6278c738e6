package com.cyviro.kcp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.common.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientListener;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientType;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

public class BJKCPClient implements IBJNetworkClient {

    static {
        // Every native method below binds to this library, which is loaded once when the class
        // initializes; if the library is absent, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("_kcp_client_sdk");
    }
    /**
     * Global default used by sendMessage(String) and in place of any negative retry count.
     */
    public static int defaultRetryCount = 5;

    public long clientHandle;

    public String address;
    public BJNetworkClientListener listener;
    public String clientName;
    public BJNetworkClientState state = BJNetworkClientState.Offline;

    public BJKCPClient(String clientName) {
        this(clientName, null);
    }

    public BJKCPClient(String clientName,String address) {
        // The address argument goes to the native client as initialization info only; the address
        // field stays null until setAddress is called.
        this.clientHandle = createClient(address);
        this.clientName = clientName;
        sendThread = new SendQueueThread();
    }

    public void updateClientInfo(Map<String, String > info) {
        setClientInfo(info,this.clientHandle);
    }
    public SendQueueThread sendThread;

    /**
     * Blocks the caller on AsyncTask.get until the background lookup ends. It returns the numeric
     * address text, or null when the host is unknown or the wait is interrupted or fails.
     */
    public static String resolveHost(String host){
        String ret = null;
        HostResolveTask hostResolveTask = new HostResolveTask();
        AsyncTask<String, Integer, String> getHostAsyncTask = hostResolveTask.execute(host);
        try {
            ret = getHostAsyncTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        getHostAsyncTask.cancel(true);
        hostResolveTask.cancel(true);

        return ret;
    }

    public static void setupLogPath(Context ctx){
        // Creates a kcpLog directory under the app-specific external files directory and passes
        // its absolute path to the native logger.
        File logPathfile = new File(ctx.getExternalFilesDir(""),"kcpLog");
        if(!logPathfile.exists()){
            logPathfile.mkdirs();
        }

        setKCPLogPath(logPathfile.getAbsolutePath());
    }

    public static native void releaseKCPLogPath();

    private native long createClient(String initializeInfo);

    private native int connect(String ip,int port,long clientHandle);

    private native int send(String data,long clientHandle);

    private native void release(long clientHandle);

    private static native void setKCPLogPath(String logPath);

    private native void setClientInfo(Map<String,String> info,long clientHandle);

    private  native void setConnectionTimeout(int Millis,long clientHandle);

    private native void notifyNetworkSwitch(int netState,long clientHandle);


    public class SendQueueThread extends Thread implements Cloneable {

        public SendQueueThread() {
            super("SendMessageThread");
            this.setDaemon(true);
        }

        public LinkedBlockingQueue<BJMessageBody> messageQueue = new LinkedBlockingQueue<>();

        public void enqueue(String content, int retryCount) {
            BJMessageBody messageBody = new BJMessageBody(content, retryCount);
            messageBody.retryCount = retryCount;
            messageQueue.add(messageBody);
        }

        /**
         * A Thread can be started only once, so connect uses this to get a fresh unstarted thread
         * holding a copy of the pending messages.
         */
        public SendQueueThread clone() {
            SendQueueThread newThread = new SendQueueThread();
            newThread.messageQueue = new LinkedBlockingQueue<>(this.messageQueue);
            return newThread;
        }

        @Override
        public void run() {
            BJMessageBody message = null;

            // On the first pass message is null, so the loop only waits; an interrupt while
            // blocked in take ends the loop through the catch.
            while (!Thread.interrupted()) {
                if(message != null) {
                    int ret = send(message.getContent(),clientHandle);
                    // Each failure decrements the count and puts the message back on the queue;
                    // once the count drops below zero onSentMessageFailure fires.
                    while (ret != 0) {
                        int tryTimes = message.retryCount;
                        // Worked example with retryCount 5: failures at counts 5 down to 0 each
                        // requeue the message with one less, and the failure at -1 reports it, so
                        // there are up to seven sends. A requeued message goes to the tail, behind
                        // messages already waiting.
                        if (tryTimes >= 0) {
                            message.retryCount = tryTimes - 1;
                            messageQueue.add(message);
                        } else {
                            if (listener != null) {
                                listener.onSentMessageFailure(BJKCPClient.this, message);
                            }
                            break;
                        }
                        // Either branch leaves after one send result, so this inner loop runs at
                        // most once per dequeued message.
                        break;
                    }
                }

                try {
                    message = messageQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

    }

    @Override
    public synchronized void connect() {
        // Only an Offline client proceeds; calls while Connecting or Connected return silently,
        // and synchronized keeps two callers from both passing this check.
        if (this.state != BJNetworkClientState.Offline) {
            return;
        }
        if (TextUtils.isEmpty(this.address)) {
            throw new NullPointerException("url is empty!");
        }

        setState(BJNetworkClientState.Connecting);
        int schemeEndPort = address.indexOf(":");
        int ipPort = address.lastIndexOf(":");
        if (schemeEndPort == ipPort) {
            setState(BJNetworkClientState.Offline);
            if (this.listener != null) {
                this.listener.onFailure(this, new IOException("url error"));
            }
            return;
        }
        String scheme = address.substring(0,schemeEndPort);
        String serverIp = address.substring(schemeEndPort + 3,ipPort);
        String port = address.substring(ipPort + 1);
        // Only "kcp" or "KCP" are accepted; on this and the later failures the state returns
        // to Offline.
        if (!TextUtils.equals("kcp", scheme) && !TextUtils.equals("KCP", scheme)) {
            setState(BJNetworkClientState.Offline);
            if (this.listener != null) {
                this.listener.onFailure(this, new IOException("url error"));
            }
            return;
        }

        String ip = resolveHost(serverIp);
        if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)){
            setState(BJNetworkClientState.Offline);
            if (this.listener != null) {
                this.listener.onFailure(this, new IOException("url error"));
            }
            return;
        }

        // A non-numeric port makes Integer.parseInt throw NumberFormatException; a non-zero native
        // result is reported with its code.
        int ret = this.connect(ip,Integer.parseInt(port),clientHandle);
        if(ret != 0){
            setState(BJNetworkClientState.Offline);
            if (this.listener != null) {
                this.listener.onFailure(this, new IOException("connect error code " + ret));
            }
            return;
        }

        // Replaces a used thread with a clone that keeps queued messages; the thread is then
        // started in this method.
        if (this.sendThread.getState() != SendQueueThread.State.NEW) {
            this.sendThread = this.sendThread.clone();
        }
        this.sendThread.start();
        // Connected is set only after the thread starts, so on success the listener sees
        // Connecting then Connected.
        setState(BJNetworkClientState.Connected);
    }

    @Override
    public void disconnect() {
        if(this.sendThread != null) {
            this.sendThread.interrupt();
            this.sendThread = null;
        }

        // The Offline change and onClose still reach the listener. It is then cleared so nothing
        // later does, and the native handle is released last.
        setState(BJNetworkClientState.Offline);
        if (this.listener != null) {
            this.listener.onClose(this);
        }
        this.listener = null;

        this.release(this.clientHandle);
    }


    public final void setState(BJNetworkClientState state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(this, state);
        }
    }

    @Override
    public BJNetworkClientType getClientType() {
        return BJNetworkClientType.KCP;
    }

    @Override
    public String getClientName() {
        if(clientName == null){
            clientName = "BJKCPClient";
        }

        return clientName;
    }

    @Override
    public void setClientName(String clientName) {
         this.clientName = clientName;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public BJNetworkClientState getState() {
        return this.state;
    }

    @Override
    public List<BJMessageBody> getRequestQueue() {
        // A copy, so callers cannot change the pending queue through it.
        List<BJMessageBody> requestQueue = new ArrayList<>(sendThread.messageQueue);
        return requestQueue;
    }

    @Override
    public void sendMessage(String msg) {
        sendMessage(msg, defaultRetryCount);
    }

    @Override
    public void sendMessage(String msg, int retryCount) {
        // Null or empty messages are dropped without notice; messages queued before connect wait
        // in the unstarted thread's queue.
        if (retryCount < 0) {
            retryCount = defaultRetryCount;
        }
        if (!TextUtils.isEmpty(msg)) {
            this.sendThread.enqueue(msg, retryCount);
        }
    }

    public void onNetworkSwitch(int netState) {
         notifyNetworkSwitch(netState,clientHandle);
    }

    @Override
    public void setListener(BJNetworkClientListener listener) {
       this.listener = listener;
    }


    /**
     * Runs InetAddress.getByName on the AsyncTask background executor and yields the address text,
     * or null on UnknownHostException. resolveHost takes the result from get; resolvedAddress is
     * set separately in onPostExecute on the main thread.
     */
    public static class HostResolveTask extends AsyncTask<String, Integer, String>{
        public String resolvedAddress;

        public HostResolveTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            InetAddress address = null;
            try {
                address = InetAddress.getByName(params[0]);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return address == null ? null : address.getHostAddress();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            resolvedAddress = s;
        }
    }
}

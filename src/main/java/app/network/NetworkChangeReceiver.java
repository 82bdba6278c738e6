/*
 * Tracks whether the device is on mobile data, on wifi or has no connection, and calls the
 * listener only when that category changes. The constructor registers the receiver on the given
 * context, so building one starts delivery at once, and unregister stops it. Each broadcast reads
 * the connectivity service again and compares the result with networkType, which keeps its value
 * between broadcasts.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状监听 网络：wifi/移动 无网
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public NetworkListener listener;

    public Context context;
    /**
     * Starts at 0, the mobile code, so a first broadcast that finds mobile data sends no callback,
     * while one that finds wifi or no network does.
     */
    public int networkType;

    public interface NetworkListener {
        void onNetworkChanged(int networkType);
    }

    public NetworkChangeReceiver(Context context, NetworkListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        // This string is the connectivity-change broadcast action, and registering inside the
        // constructor makes the receiver live before the caller stores it.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(this, filter);
    }

    /**
     * A second call, or a call after the context has dropped the receiver, makes
     * unregisterReceiver throw; the exception is only printed.
     */
    public void unregister() {
        try {
            if (this.context != null) {
                this.context.unregisterReceiver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent arg1) {
        try {
            // The state read below is taken 800 ms after the broadcast, on the thread that
            // delivers it, so that thread is blocked for that long.
            Thread.sleep(800);
            boolean changed = false;
            ConnectivityManager connectManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectManager == null) {
                return;
            }

            NetworkInfo mNetworkInfo;
            // 获取GPRS网络信息
            mNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo dataNetworkInfo = mNetworkInfo;
            // 获取WIFI网络信息
            mNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wifyNetworkInfo = mNetworkInfo;
            // 获取默认网络信息（当前正在使用的网络）
            mNetworkInfo = connectManager.getActiveNetworkInfo();
            NetworkInfo activeNetInfo = mNetworkInfo;
            // Returns without reporting when the device lacks both a mobile and a wifi interface,
            // so on such devices no change is ever delivered.
            if (dataNetworkInfo == null && wifyNetworkInfo == null) {
                return;
            }

            // Codes: 0 mobile, 1 wifi, -1 none. The active network's type decides. An active
            // network that is neither leaves networkType unchanged and reports nothing.
            if ((activeNetInfo != null) && (activeNetInfo.isConnected())) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (networkType != 0) {
                        changed = true;
                    }
                    networkType = 0;
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkType != 1) {
                        changed = true;
                    }
                    networkType = 1;
                }
            } else {
                if (networkType != -1) {
                    changed = true;
                }
                networkType = -1;
            }

            // Only a change of code calls out: wifi followed by wifi sends nothing, and wifi
            // followed by a lost connection sends -1.
            if (listener != null && changed) {
                listener.onNetworkChanged(networkType);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}

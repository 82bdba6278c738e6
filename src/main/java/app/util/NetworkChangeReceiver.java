package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听工具类：监听网络类型变化，回调通知页面处理。
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public Context context;
    public NetworkListener listener;
    public int networkType;

    public interface NetworkListener {
        /**
         * 网络状态变化回调
         * @param type -1=无网络, 0=移动数据, 1=WiFi
         */
        void onNetworkChanged(int type);
    }

    /**
     * Registers itself on construction. Call unregister when done so the receiver does not outlive
     * the context. The extra "cn.talnono" action goes through the same handling.
     */
    public NetworkChangeReceiver(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("cn.talnono");//动态广播
        context.registerReceiver(this, filter);
    }

    /**
     * 取消注册广播
     */
    public void unregister() {
        // Unregistering a receiver twice throws IllegalArgumentException. It is caught here, so
        // repeated calls are tolerated.
        try {
            if (context != null) {
                context.unregisterReceiver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return;
        }
        NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo net = conn.getActiveNetworkInfo();

        // Devices that report no info for both mobile and WiFi never get a callback.
        if (mobNetInfo == null && wifiNetInfo == null) {
            return;
        }
        if (net == null || !net.isConnected()) {
            networkType = -1;
        } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
            networkType = 0;
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            networkType = 1;
        }
        if (listener != null) {
            listener.onNetworkChanged(networkType);
        }
    }
}

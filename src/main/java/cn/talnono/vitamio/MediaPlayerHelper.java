package cn.talnono.vitamio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.NetworkUtils2;

/**
 * Watches the connection for a player: on every connectivity change it tells its listener -1 (no network),
 * 0 (mobile data) or 1 (Wi-Fi or another unmetered network), which the players use to pause, prompt before
 * spending mobile data, or resume.
 */
public class MediaPlayerHelper extends BroadcastReceiver {

    public interface PlayerStateListener {
        void onPlayerStateChanged(int state);
    }

    private final Context context;
    private final PlayerStateListener listener;
    private boolean registered;

    public MediaPlayerHelper(Context context, PlayerStateListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPlayerStateChanged(getState(context));
        }
    }

    /** -1 without a connection, 1 on Wi-Fi/ethernet, 0 on mobile data. */
    public static int getState(Context context) {
        NetworkInfo info = NetworkUtils2.getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
    }

    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}

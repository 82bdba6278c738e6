/*
 * Tracks the current Wi-Fi signal level, from 0 to 3, by listening for Wi-Fi state and RSSI
 * broadcasts. init stores the context in a static field and returns the shared instance. register
 * must come after init because it registers the receiver on that context, and unregister removes
 * it again. The receiver writes signalLevel, which getSignalLevel returns.
 */
package devicemetrics;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiMonitor {
    public static Context appContext;
    public int signalLevel = 0;
    public BroadcastReceiver receiver;

    /**
     * The nested holder creates the single instance the first time it is used.
     */
    public static class InstanceHolder {
        public static final WifiMonitor instance = new WifiMonitor();

        public static WifiMonitor getInstance() {
            return instance;
        }
    }

    public WifiMonitor() {

    }

    public static WifiMonitor init(Context context) {
        appContext = context;
        return InstanceHolder.getInstance();
    }

    public static Context getContext() {
        return appContext;
    }

    public void register() {

        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            // The receiver is built once per register/unregister cycle, so a new one made after
            // unregister starts with connected false.
            if (null == receiver) {
                receiver = new BroadcastReceiver() {
                    // RSSI broadcasts are ignored until an enabled-state broadcast sets this flag.
                    public boolean connected;

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                            final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                            switch (wifiState) {
                                case WifiManager.WIFI_STATE_ENABLED:
                                    connected = true;
                                    @SuppressLint("WifiManagerLeak")
                                    WifiManager wifiManager = (WifiManager)WifiMonitor.getContext().getSystemService(Context.WIFI_SERVICE);
                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    // calculateSignalLevel with 4 levels maps the RSSI into the
                                    // range 0 to 3.
                                    signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                                    break;
                                case WifiManager.WIFI_STATE_DISABLED:
                                    connected = false;
                                    signalLevel = 0;
                                    break;
                            }
                        } else if (connected) {
                            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                                // A missing RSSI extra falls back to -200, which maps to level 0.
                                int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
                                signalLevel = WifiManager.calculateSignalLevel(newRssi, 4);
                            }
                        }
                    }
                };
            }

            // If init has not been called, appContext is null, and the exception is caught and
            // printed.
            appContext.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        try {
            if (null != receiver) {
                appContext.unregisterReceiver(receiver);
                // Clearing the field lets the next register create and register a new receiver.
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public int getSignalLevel() {
        return signalLevel;
    }

}

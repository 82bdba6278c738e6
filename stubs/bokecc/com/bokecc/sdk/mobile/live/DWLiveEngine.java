/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;

import com.bokecc.sdk.mobile.live.pojo.DeviceInfo;

public class DWLiveEngine {
    private static final DWLiveEngine INSTANCE = new DWLiveEngine();

    /** This device as the requests describe it; made by the first request that needs it. */
    public static DeviceInfo deviceInfo;

    private Context context;

    public static DWLiveEngine getInstance() {
        return INSTANCE;
    }

    /** The app's context, which the SDK's requests read device and app facts from. */
    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void onTerminate() {
        DWLive.getInstance().onDestroy();
        context = null;
    }

    /** Whether documents use Tencent's X5 web kernel: not here (no X5 core), so the system web view. */
    public boolean isEnableX5() {
        return false;
    }
}

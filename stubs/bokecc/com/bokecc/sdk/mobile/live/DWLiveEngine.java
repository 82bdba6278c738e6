/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import android.content.Context;

public class DWLiveEngine {
    private static final DWLiveEngine INSTANCE = new DWLiveEngine();

    private Context context;

    public static DWLiveEngine getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void onTerminate() {
        DWLive.getInstance().onDestroy();
        context = null;
    }
}

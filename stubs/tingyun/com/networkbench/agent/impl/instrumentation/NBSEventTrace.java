// Stand-in for the Tingyun APM agent (com.networkbench, not served): click tracing is analytics, so
// recording a click does nothing here.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTrace {
    public static void onClickEvent(View view) {
    }
}

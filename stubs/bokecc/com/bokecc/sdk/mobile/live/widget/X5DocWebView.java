/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;

/** The document board on Tencent's X5 web kernel; without the X5 core (here) X5 uses the system web view. */
public class X5DocWebView extends DocWebView {
    public X5DocWebView(Context context) {
        super(context);
    }
}

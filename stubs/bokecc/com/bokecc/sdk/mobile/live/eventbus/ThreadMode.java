/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.eventbus;

/** Where a subscriber method is called: on the posting thread, or on the main thread. */
public enum ThreadMode {
    POSTING, MAIN
}

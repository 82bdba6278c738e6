/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

/** Where a document is shown: a live, an online replay or a downloaded one. */
public enum DWPlayScene {
    LIVE, REPLAY, LOCAL_REPLAY
}

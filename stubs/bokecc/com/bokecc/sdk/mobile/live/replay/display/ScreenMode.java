/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.replay.display;

/** How a replay's document is fitted to its view. */
public enum ScreenMode {
    FIT_WIDTH, FIT_SCREEN
}

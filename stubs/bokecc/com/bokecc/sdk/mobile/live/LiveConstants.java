/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

/** Constants of the SDK. */
public final class LiveConstants {
    /** Where the live platform serves its document (DP) framework pages; BaseRequest's setting maps the host. */
    public static final String DP_URL_PREFIX = "https://dp.live-platform.example";

    private LiveConstants() {
    }
}

/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.log;

/** The SDK's log upload for live rooms (analytics). No upload service is reached here. */
public class CCLiveLogManager {
    private static final CCLiveLogManager INSTANCE = new CCLiveLogManager();
    private String businessId;
    private String versionName;

    public static CCLiveLogManager getInstance() {
        return INSTANCE;
    }

    public void init(String businessId, String versionName) {
        this.businessId = businessId;
        this.versionName = versionName;
    }
}

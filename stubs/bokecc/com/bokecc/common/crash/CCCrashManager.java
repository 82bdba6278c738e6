/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.crash;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's crash reporting. No crash service is reached here: the business info and parameters are kept and a
 * report goes nowhere.
 */
public class CCCrashManager {
    private static final CCCrashManager INSTANCE = new CCCrashManager();
    private final Map<Object, Object> params = new HashMap<>();

    public static CCCrashManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setBaseInfo(String businessId, String appVersion) {
        params.put("business", businessId);
        params.put("appVer", appVersion);
    }

    public synchronized void setBusinessParams(Map<Object, Object> businessParams) {
        params.putAll(businessParams);
    }

    public void reportExecute() {
    }
}

/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.log;

import java.util.Map;

/** The SDK's event reporting (analytics). No report service is reached here: events are dropped. */
public class CCLogManager {
    private static final CCLogManager INSTANCE = new CCLogManager();

    public static CCLogManager getInstance() {
        return INSTANCE;
    }

    public void log(Map<String, Object> params) {
    }
}

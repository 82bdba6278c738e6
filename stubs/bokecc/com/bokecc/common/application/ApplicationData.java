/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.common.application;

import android.app.Application;

/** The application the SDK's reporting runs in. */
public class ApplicationData {
    private static final ApplicationData INSTANCE = new ApplicationData();
    private Application application;

    public static ApplicationData getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}

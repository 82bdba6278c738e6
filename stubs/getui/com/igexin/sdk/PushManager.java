// Stand-in for the Getui push SDK's PushManager (com.igexin, not served). The push service is not rebuilt:
// no connection is ever made, so there is no client id and no feedback can be sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The id the push service assigned to this install; null while no service has connected. */
    public String getClientid(Context context) {
        return null;
    }

    /** Reports a push action to the service; false, since no service is connected. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}

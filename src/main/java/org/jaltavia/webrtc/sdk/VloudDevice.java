/*
 * Holds the Android context that a client receives through setDevice.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

public class VloudDevice {
    public Context context;

    public VloudDevice(Context context) {
        this.context = context;
    }
}

/*
 * Runnable that records a tracking event for a received TCP payload, then hands the payload to the
 * data handler, logging failures instead of rethrowing.
 */
package app.tcp;

import analytics.EventTracker;
import logging.AppLogger;
import processing.TcpDataHandler;
import android.content.Context;

final class TcpReceiveTask implements Runnable {

    private Context context;
    private byte[] data;

    TcpReceiveTask(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            // Tracked before handling, so the event is recorded even when handling throws.
            EventTracker.getInstance().track(context, "tcp_a22", null);
            TcpDataHandler.handle(context, this.data);
        } catch (Throwable th) {
            AppLogger.error("TcpRecvAction", "TcpRecvAction failed:" + th.getMessage());
        }
    }
}

/*
 * Holds a ChannelConfig for one room and user, plus the latest video size, and pushes that size to
 * whichever TxCanvas is bound.
 */
package app.trtc;

import session.ChannelConfig;

public class CanvasBinding {
    public ChannelConfig config;
    public TxCanvas canvas;
    public int width = 0;
    public int height = 0;

    public CanvasBinding(String roomId, String userId) {
        this.config = new ChannelConfig(roomId, userId);
    }

    public void bindCanvas(TxCanvas canvas) {
        this.canvas = canvas;
        // A canvas bound after setVideoSize gets the stored size at once; a width or height of 0
        // means no size has been set yet.
        if (canvas != null && width != 0 && height != 0) {
            canvas.setVideoSize(width, height);
        }
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (canvas != null) {
            canvas.setVideoSize(width, height);
        }
    }

    public ChannelConfig getConfig() {
        return config;
    }
}

/*
 * Adds an initRenderer call to SurfaceViewRenderer that initializes it with the client's shared
 * EGL context, the plain config and a GlRectDrawer, so callers supply only the event callbacks.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class VloudViewRenderer extends SurfaceViewRenderer {

    public VloudViewRenderer(Context context) {
        super(context);
    }

    public void initRenderer(RendererCommon.RendererEvents rendererEvents) {
        this.init(VloudClient.getEglBase().getEglBaseContext(), rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }
}

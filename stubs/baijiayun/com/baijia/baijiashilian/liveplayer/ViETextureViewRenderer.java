/* Stand-in for the Baijiayun live player's renderer (not served by any registry): only the members this app calls. */
package com.baijia.baijiashilian.liveplayer;

import android.content.Context;
import android.view.TextureView;

/** Creates the view a speaker's stream is drawn on; no stream reaches this device, so it stays empty. */
public class ViETextureViewRenderer {
    public static TextureView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new TextureView(context);
    }
}

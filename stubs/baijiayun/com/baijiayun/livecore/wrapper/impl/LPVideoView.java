/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LPConstants;

/** Where a speaker's stream is drawn; no stream reaches this device, so it shows its background. */
public class LPVideoView extends FrameLayout {
    private LPConstants.LPVideoViewType viewType = LPConstants.LPVideoViewType.SURFACE_VIEW;
    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fit;

    public LPVideoView(Context context) {
        super(context);
    }

    public LPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewType(LPConstants.LPVideoViewType viewType) {
        this.viewType = viewType;
    }

    public void setMixModeAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}

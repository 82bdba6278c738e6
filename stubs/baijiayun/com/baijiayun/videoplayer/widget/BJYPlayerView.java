/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.render.AspectRatio;

/** The surface a player draws into; frames can't be drawn here, so it shows its background. */
public class BJYPlayerView extends FrameLayout {
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_16_9;
    private int renderType;
    private OnVideoSizeListener videoSizeListener;

    public interface OnVideoSizeListener {
        void onVideoSize(int width, int height);
    }

    public BJYPlayerView(Context context) {
        super(context);
    }

    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setOnVideoSizeListener(OnVideoSizeListener listener) {
        this.videoSizeListener = listener;
    }
}

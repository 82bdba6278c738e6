/*
 * A placeholder VideoView that records mirror, fill mode and rotation settings and forwards them
 * to a delegate view once one exists. setDelegate replays the recorded settings, so values set
 * before the real view arrives still take effect. init creates a FrameLayout that fills its parent
 * and is centered.
 */
package app.jaltavia;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import rtc.model.VideoFillMode;
import rtc.model.VideoView;

public class VideoContainer extends VideoView{
    public VideoView delegate = null;
    public boolean pendingMirror = false;

    public VideoContainer(Context context) {
        super(context);
    }

    @Override
    public void init() {
        view = new FrameLayout(context);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        view.setLayoutParams(params);
    }

    @Override
    public void setMirror(boolean enable, boolean horizontal) {
        // The settings are stored even when a delegate exists, so a later setDelegate call can
        // replay them.
        mirrorHorizontal = enable;
        mirrorVertical = horizontal;
        if (delegate != null) {
            delegate.setMirror(enable, horizontal);
        }
    }

    @Override
    public void setFillMode(VideoFillMode mode) {
        fillMode = mode;
        if (delegate != null) {
            delegate.setFillMode(mode);
        }
    }

    @Override
    public void setRotation(int deg) {
        rotation = deg;
        if (delegate != null) {
            delegate.setRotation(deg);
        }
    }

    @Override
    public void setHorizontalMirror(boolean enable) {
        if (delegate != null) {
            delegate.setHorizontalMirror(enable);
        } else {
            // The setting is kept only while there is no delegate; otherwise it is forwarded and
            // not recorded.
            pendingMirror = enable;
        }
    }

    @Override
    public void onVisibleChanged() {
        // Only the visible case sets the background color; hiding the view leaves the color
        // unchanged.
        if (visible) {
            view.setBackgroundColor(0xFF4FACFE);
        }
    }

    /**
     * Passing null detaches the current delegate and skips the replay of settings.
     */
    public void setDelegate(VideoView delegate){
        this.delegate = delegate;
        if (delegate == null) return;
        delegate.setMirror(mirrorHorizontal, mirrorVertical);
        delegate.setFillMode(fillMode);
        delegate.setRotation(rotation);
        delegate.setHorizontalMirror(pendingMirror);
    }

    public VideoView getDelegate() {
        return delegate;
    }

    public Context getContext() {
        return this.context;
    }
}

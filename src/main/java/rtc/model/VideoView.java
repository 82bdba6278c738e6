/*
 * Base for a video render view. It holds the Android View, its context and a Handler bound to the
 * main looper, along with the fill mode, rotation and mirror state that subclasses apply through
 * the abstract setters.
 */
package rtc.model;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public abstract class VideoView {

    public View view;
    public Context context;
    public Handler mainHandler;

    public VideoFillMode fillMode;
    public int rotation;
    public boolean mirrorHorizontal;
    public boolean mirrorVertical;

    /**
     * Stores the flag before calling onVisibleChanged, so the hook reads the new value.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        onVisibleChanged();
    }
    public boolean visible;

    /**
     * context must be non-null, since its main looper is read here. Defaults are written to the
     * fields directly rather than through the abstract setters. init() then runs before any
     * subclass field initializer or constructor body.
     */
    public VideoView(Context context) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());

        mirrorHorizontal = false;
        mirrorVertical = false;
        fillMode = VideoFillMode.BRTCVideoFillMode_Fit;
        rotation = VideoRotation.BRTCVideoRotation_0.ordinal();
        init();
    }

    public abstract void init();

    public abstract void setMirror(boolean horizontal, boolean vertical);

    public abstract void setFillMode(VideoFillMode fillMode);

    public abstract void setRotation(int rotation);

    public abstract void setHorizontalMirror(boolean mirror);

    /**
     * Empty by default; subclasses override it to react to setVisible.
     */
    public void onVisibleChanged() {

    }

    public VideoFillMode getFillMode() {
        return this.fillMode;
    }

    public View getView() {
        return this.view;
    }

    @Override
    public String toString() {
        return "BRTCVideoView(" + hashCode() + ") { mirror(horiz:" + this.mirrorHorizontal + ",vert:" + this.mirrorVertical + "), mode:" + this.fillMode + ", rotation:" + this.rotation + "}";
    }
}

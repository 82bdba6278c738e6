/*
 * Renders video into a SurfaceView wrapped by a TXCloudVideoView and sizes that surface inside a
 * FrameLayout container. init builds the views and reapplies the inherited mirror, fill mode and
 * rotation. attach then adds the surface to the container and listens for layout changes. Fill
 * mode, video size and container bounds all feed refreshLayout, posted through mainHandler. It
 * either fills the container or shrinks the surface to the video's aspect ratio, centred.
 */
package app.trtc;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

import rtc.model.VideoFillMode;
import rtc.model.VideoView;

public class TxCanvas extends VideoView {
    public SurfaceView surface;
    public FrameLayout container;
    public int videoWidth;
    public int videoHeight;

    /**
     * Must run before setMirror, setFillMode or setRotation, since each of them casts view to
     * TXCloudVideoView.
     */
    @Override
    public void init() {
        surface = new SurfaceView(context);
        view = new TXCloudVideoView(surface);
        setMirror(mirrorVertical, mirrorHorizontal);
        setFillMode(fillMode);
        setRotation(rotation);
    }


    @Override
    public void setMirror(boolean vertical, boolean horizontal) {
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) view;
        LogUtil.i("BRTCTXCanvas", "setMirror: " + vertical);
        txCloudVideoView.setMirror(vertical);
    }


    @Override
    public void setFillMode(final VideoFillMode mode) {
        // Fill sets render mode 0, and Fit or any other value sets 1. The layout is then refreshed
        // because only Fit resizes the surface.
        this.fillMode = mode;
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) view;
        switch (mode) {
            case BRTCVideoFillMode_Fill:
                txCloudVideoView.setRenderMode(0);
                break;
            case BRTCVideoFillMode_Fit:
            default:
                txCloudVideoView.setRenderMode(1);
                break;
        }
        refreshLayout();
    }


    @Override
    public void setRotation(final int degree) {
        this.rotation = degree;
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) view;
        txCloudVideoView.setRenderRotation(degree);
        refreshLayout();
    }

    // Largest size with the video's aspect ratio that fits inside the container.
    public final Pair<Integer, Integer> getFitSize() {
        // With no known video size the surface takes the container's size. Otherwise the smaller
        // of the two scale factors wins: a 1080x1920 container and a 640x360 video give factors
        // 1.6875 and 5.33, so the result is 1080x607.
        if (videoWidth == 0 || videoHeight == 0) {
            return new Pair<Integer, Integer>(container.getWidth(), container.getHeight());
        }
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        float ratio = Math.min(containerWidth * 1.0f / videoWidth, containerHeight * 1.0f / videoHeight);
        return new Pair<Integer, Integer>((int) (videoWidth * ratio), (int) (videoHeight * ratio));
    }

    public void setVideoSize(int width, int height) {
        int oldWidth = videoWidth;
        int oldHeight = videoHeight;
        videoWidth = width;
        videoHeight = height;
        // Refreshes only when the size actually changed, so repeating the same size posts nothing.
        if (oldWidth != videoWidth || oldHeight != videoHeight) {
            refreshLayout();
        }
    }


    /**
     * The view must be a FrameLayout, because refreshLayout treats the surface's layout params as
     * FrameLayout params. Each call adds another layout listener.
     */
    public void attach(View view) {
        container = (FrameLayout) view;
        mainHandler.post(() -> attachSurface());
        container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    public TxCanvas(Context context) {
        super(context);
    }

    private void attachSurface() {
        container.addView(surface);
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            refreshLayout();
        }
    }

    @Override
    public void setHorizontalMirror(final boolean mediaOverlay) {
        // Sets the surface's media-overlay z-order, then removes every child of the container and
        // adds the surface back. The new z-order is applied when the surface is attached again.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                surface.setZOrderMediaOverlay(mediaOverlay);
                container.removeAllViews();
                container.addView(surface, surface.getLayoutParams());
            }
        });
    }

    public final void refreshLayout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
                // A refresh that runs before the posted attachSurface has added the surface finds
                // no params and does nothing.
                if (params == null) return;
                // Fit centres the fitted size; every other mode stretches the surface to the
                // container.
                if (fillMode == VideoFillMode.BRTCVideoFillMode_Fit) {
                    Pair<Integer, Integer> size = getFitSize();
                    params.width = size.first;
                    params.height = size.second;
                    params.gravity = Gravity.CENTER;
                } else {
                    params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                surface.setLayoutParams(params);
            }
        });
    }

}

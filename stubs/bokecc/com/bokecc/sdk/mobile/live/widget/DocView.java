/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The room's document board: the document web view (system or X5) with the cover over it, added as DocEngine asks.
 */
public class DocView extends FrameLayout {
    public enum ScaleType {
        CENTER_INSIDE, FIT_XY, CROP_CENTER
    }

    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private boolean scrollable;
    private DocWebView webView;
    private X5DocWebView x5WebView;
    private CoverView coverView;
    private boolean coverEnabled;

    public DocView(Context context) {
        super(context);
    }

    public DocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDocScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /** What the document web view reports while its page loads. */
    public interface DocViewEventListener {
        void docLoadCompleteFailedWithIndex(int index);
    }

    public void addWebView() {
        if (webView == null) {
            webView = new DocWebView(getContext());
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public DocWebView getSystemWebView() {
        return webView;
    }

    public void addX5WebView() {
        if (x5WebView == null) {
            x5WebView = new X5DocWebView(getContext());
            addView(x5WebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public X5DocWebView getX5DocWebView() {
        return x5WebView;
    }

    public void addCoverView() {
        if (coverView == null) {
            coverView = new CoverView(getContext());
            coverView.setVisibility(coverEnabled ? VISIBLE : GONE);
            addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public CoverView getCoverImage() {
        return coverView;
    }

    public void enableCover(boolean enable) {
        coverEnabled = enable;
        if (coverView != null) {
            coverView.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
        }
        if (x5WebView != null) {
            x5WebView.destroy();
        }
        removeAllViews();
        webView = null;
        x5WebView = null;
        coverView = null;
    }
}

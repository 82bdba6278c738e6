/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bokecc.sdk.mobile.live.doc.DocCallback;

/**
 * The document board's web view: the tree keeps it as DocWebViewbak (its TAG is still DocWebView's); this is that
 * class under its name, with the calls DocEngine makes by their newer names.
 */
public class DocWebView extends DocWebViewbak {
    private int timeOut;
    private DocCallback callBack;

    public DocWebView(Context context) {
        super(context);
    }

    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCallBack(DocCallback callBack) {
        this.callBack = callBack;
    }

    /** Loads the platform's document framework page. */
    public void loadDpFramework(String url) {
        loadPage(url);
    }

    public void resetWebView(String url) {
        markNotLoaded();
        loadPage(url);
    }

    public void dpResize() {
        requestLayout();
    }

    public void docLoadingReset() {
        markNotLoaded();
    }

    public void animationChange(String animationInfo) {
        setAnimationInstruction(animationInfo);
    }

    public void clearDrawInfo() {
        clearCanvas();
    }
}

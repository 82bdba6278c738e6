/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The cover over the document board (the room's placeholder picture) and the scale the document is shown at. No
 * image loader is rebuilt here: the cover keeps its address and shows its background.
 */
public class CoverView extends FrameLayout {
    private String coverUrl;
    private int docWidth;
    private int docHeight;
    private boolean fitWidth;
    private int scaleType = 1;

    public CoverView(Context context) {
        super(context);
    }

    public void setCover(String url, int width, int height) {
        loadCover(url, width, height);
    }

    public void showCover(String url, int width, int height) {
        loadCover(url, width, height);
        setVisibility(VISIBLE);
    }

    public void loadCover(String url, int width, int height) {
        coverUrl = url;
        docWidth = width;
        docHeight = height;
        requestLayout();
    }

    public void reset() {
        coverUrl = null;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setDocFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    /** 1 centre inside, 2 fit the board, 3 crop to the centre (DocView.ScaleType's order). */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }
}

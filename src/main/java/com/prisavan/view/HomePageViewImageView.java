/*
 * Clips the network image to a rounded rectangle when a positive corner radius is set, and
 * otherwise draws it unchanged. The radius is converted from dp once in setCurrRound and read on
 * every onDraw.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image for home-page banners and module icons; setCurrRound gives it rounded corners
 * (radius in dp), square by default.
 */
public class HomePageViewImageView extends NetworkImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float currRound = 0;

    public HomePageViewImageView(Context context) {
        super(context);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurrRound(int roundDp) {
        // For example 8 dp at density 2.0 stores 16 px.
        currRound = roundDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius, or a view not yet laid out, skips clipping entirely.
        if (currRound <= 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, currRound, currRound, Path.Direction.CW);
        // The save and restoreToCount pair keeps the clip from applying to anything drawn after
        // this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

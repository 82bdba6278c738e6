/*
 * Draws a full ring with the track paint and, on top of it, an arc starting at twelve o'clock
 * whose sweep is progress / max of 360 degrees. The setters only store a value and invalidate; all
 * geometry is worked out in onDraw from the current size, padding and stroke width.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress / max (the floating player's playback
 * position): the track in the background colour, the filled arc in the primary colour.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress = 0;
    private float circleWidthPx;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setColor(Color.DKGRAY);
        // Default stroke of 2 dp.
        setCircleWidth(2f);
    }

    public void setPrimaryColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    /** The ring's colour behind the arc; the view itself stays transparent. */
    @Override
    public void setBackgroundColor(int color) {
        // Overrides the View method so the colour goes to the ring's track only; no background
        // drawable is set.
        trackPaint.setColor(color);
        invalidate();
    }

    /** Stroke width in dp. */
    public void setCircleWidth(float widthDp) {
        circleWidthPx = widthDp * getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(circleWidthPx);
        arcPaint.setStrokeWidth(circleWidthPx);
        invalidate();
    }

    public void setMax(int max) {
        // Negative values become 0, and a max of 0 hides the arc.
        this.max = Math.max(0, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = circleWidthPx / 2f;
        // Inset by half the stroke so the stroke's outer edge stays inside the padded area instead
        // of being cut off at the view's edge.
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(bounds, trackPaint);
        if (max > 0) {
            // Progress above max is capped at a full circle; for example 25 of 100 gives a 90
            // degree sweep.
            float sweep = 360f * Math.min(progress, max) / max;
            // -90 degrees is the top, and a positive sweep runs clockwise.
            canvas.drawArc(bounds, -90, sweep, false, arcPaint);
        }
    }
}

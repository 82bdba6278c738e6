/*
 * Draws a score ring: a light full circle as the track, then an arc from twelve o'clock clockwise
 * covering progress percent of it, with the number centred inside. Each setter stores its value in
 * a field or paint and invalidates, so the next onDraw uses the latest progress, colour and size.
 */
package com.prisavan.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A score ring: the arc fills progress out of 100 and the number stands in the middle, in the set
 * text colour and size (px).
 */
public class CustomCircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 8 dp (24 px at density 3). The text size below is 40 raw pixels and is not
        // scaled by density.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFEEEEEE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF5E7AE4);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        textPaint.setColor(0xFF333333);
    }

    public void setProgress(int progress) {
        // Clamps into 0..100: 150 draws as 100, and -5 draws as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgressTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is the largest centred square, inset by half the stroke so the whole stroke
        // stays inside the view. A 200x300 view gives a 200 px square starting 50 px down.
        float half = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(bounds, trackPaint);
        // The sweep is progress as a share of 360 degrees, so 25 gives 90, a quarter ring.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline just
        // enough to centre the digits vertically.
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}

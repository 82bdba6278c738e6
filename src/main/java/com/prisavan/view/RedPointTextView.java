/*
 * A TextView that can draw a small red dot near its top-right corner, over its text, toggled with
 * setShow.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.DensityUtil2;

public class RedPointTextView extends TextView {
    public boolean showRedPoint = false;
    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRedPoint) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            float radius = DensityUtil2.dpToPx(getContext(), 3);
            float x = radius ;
            // The 3 dp dot is inset by its radius so it touches the right edge, and it is centred
            // a quarter of the way down.
            canvas.drawCircle(canvas.getWidth() - x, canvas.getHeight() / 4, radius, paint);
        }
    }
    public void setShow(boolean show) {
        this.showRedPoint = show;
        // postInvalidate lets setShow be called off the UI thread.
        postInvalidate();
    }
}

/*
 * Shows a standard ProgressBar vertically by giving it swapped width and height, then rotating the
 * canvas before the default drawing.
 */
package com.prisavan.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree rotation, shifting by -height brings the drawing back into the
		// visible area, so the bar fills upward.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec,
										  int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes swapped dimensions so the superclass sizes its drawable as if the bar were
		// horizontal.
		super.onSizeChanged(h, w, oldh, oldw);
	}


}

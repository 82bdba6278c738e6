/*
 * Clips a RelativeLayout, including its background and children, to a rectangle with rounded
 * corners. draw wraps super.draw in a save, clip and restore whenever roundMode is non-zero, and
 * updatePath rebuilds the clip path only when size, radius or mode has changed since the last
 * build. Mode 1 rounds all corners, and modes 2 to 5 round one side's pair. The constructor gives
 * a white background and radius 30.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 带圆角的RelativeLayout
 */
public class RoundRectRelativeLayout extends RelativeLayout {
	// 四个角的圆角半径
	public int cornerRadius = 0;
	/**
	 * Cached size, radius and mode, so the clip path is rebuilt only when one of them changes.
	 */
	public int lastRadius = 0, lastWidth = 0, lastHeight = 0;
	/**
	 * Starts at 0 while roundMode starts at 1, so the first draw always builds the path.
	 */
	private int lastMode = 0;
	// 裁剪路经
	public Path clipPath = null;
	// 圆角模式
	public int roundMode = 1;

	public RoundRectRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Each corner's radii array holds x,y pairs in the order top-left, top-right, bottom-right,
	 * bottom-left. Any other non-zero mode leaves the path empty after reset, and clipping to it
	 * hides all drawing.
	 */
	public final void updatePath() {
		// Skips rebuilding on every frame; the path is rebuilt when size, radius or mode changes.
		if (getWidth() != lastWidth || getHeight() != lastHeight || lastRadius != cornerRadius || lastMode != roundMode) {
			lastMode = roundMode;
			lastWidth = getWidth();
			lastHeight = getHeight();
			lastRadius = cornerRadius;
			// The path object is reused: reset clears the previous shape before the new one is
			// added.
			clipPath.reset();
			switch (roundMode) {
			// 全部为圆角
			case 1:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
				break;
			// 只有左上和左下是圆角
			case 2:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
						new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius }, Path.Direction.CW);
				break;
			// 只有左上和右上是圆角
			case 3:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
						new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CW);
				break;
			// 只有右上和右下是圆角
			case 4:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
						new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CW);
				break;
			// 只有右下和左下是圆角
			case 5:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight),
						new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius }, Path.Direction.CW);
				break;
			}
		}
	}

	public final void initView() {
		// 设置白色背景
		setBackgroundDrawable(new ColorDrawable(-1));
		this.clipPath = new Path();
		this.clipPath.setFillType(Path.FillType.EVEN_ODD);
		// setCornerRadius does not invalidate, so a new radius or mode takes effect on the next
		// draw.
		setCornerRadius(30);
	}

	@Override
	public void draw(Canvas canvas) {
		if (roundMode != 0) {
			// restoreToCount removes the clip after children draw, so it doesn't affect later
			// drawing on the same canvas.
			int save = canvas.save();
			this.updatePath();
			canvas.clipPath(clipPath);
			super.draw(canvas);
			canvas.restoreToCount(save);
		} else {
			// Mode 0 draws with no clipping at all.
			super.draw(canvas);
		}
	}

	/**
	 * 设置圆角半径
	 */
	public void setCornerRadius(int radius) {
		cornerRadius = radius;
	}

	/**
	 * 设置圆角模式
	 */
	public void setRoundMode(int roundMode) {
		this.roundMode = roundMode;
	}
}

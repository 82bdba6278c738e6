/*
 * Renders a ring-shaped progress indicator driven by a background counting thread. startAnimation
 * sets the gradient stops and labels, stops any earlier thread, then steps progress and
 * animatedProgress upward every 25 ms and posts redraws. onDraw squares the drawing area, draws
 * two grey half-rings that grow from top and bottom, then the 8 px progress arc starting at the
 * top, then bold text in the centre. Both buildGradientPositions and the thread depend on
 * maxProgress, so it must be set before starting.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.talnono.R;

public class RoundProgressBar_Brushrcord extends View {

	/**
	 * 最大进度
	 */
	public int maxProgress = 100;
	/**
	 * 当前进度
	 */
	public int progress = 0;

	/**
	 * The sweep of each of the two grey arcs, capped by the thread at maxProgress/2 so the pair at
	 * most closes the circle.
	 */
	public int animatedProgress = 0;
	public Thread animThread;

	public final Context context;
	public final Paint paint;

	public final RectF arcBounds;
	/**
	 * Halving factor for centre coordinates, the animatedProgress cap and the gradient's upper
	 * stop.
	 */
	public final int divisor = 2;

	public String primaryText = "";
	public String secondaryText = "      ";
	public float[] gradientPositions;
	/**
	 * Drawn only when not null or empty. It is set by setmTextType.
	 */
	public String bottomText = null;

	public RoundProgressBar_Brushrcord(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcBounds = new RectF();
		paint = new Paint();
	}

	public void startAnimation(final int maxVal, String secondaryText, String primaryText) {
		gradientPositions = buildGradientPositions(maxVal);
		this.secondaryText = secondaryText;
		this.primaryText = primaryText;
		// Interrupting and joining the earlier thread first keeps a single writer of progress. The
		// caller waits until that thread wakes from its sleep and finishes.
		if (animThread != null) {
			animThread.interrupt();
			try {
				animThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		animThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				// The loop checks maxProgress on every pass and stops after maxProgress+1 steps.
				// An interrupted sleep exits it early.
				while (i <= getMaxValue(RoundProgressBar_Brushrcord.this)) {
					if (i > getMaxValue(RoundProgressBar_Brushrcord.this) / divisor) {
						setAnimatedProgress(RoundProgressBar_Brushrcord.this, getMaxValue(RoundProgressBar_Brushrcord.this) / divisor);
					} else {
						setAnimatedProgress(RoundProgressBar_Brushrcord.this, i);
					}
					// progress follows i only up to maxVal, while animatedProgress keeps rising to
					// its cap. With maxVal 30, the arc stays at 30.
					if (i <= maxVal) {
						setProgressValue(RoundProgressBar_Brushrcord.this, i);
					}
					// Schedules onDraw on the UI thread from this worker thread.
					postInvalidate();
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					i++;
				}
			}
		});
		animThread.start();
	}

	public static int getMaxValue(RoundProgressBar_Brushrcord instance) {
		return instance.maxProgress;
	}

	public static void setAnimatedProgress(RoundProgressBar_Brushrcord instance, int animatedProgress) {
		instance.animatedProgress = animatedProgress;
	}

	public static void setProgressValue(RoundProgressBar_Brushrcord instance, int progressValue) {
		instance.progress = progressValue;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animThread != null) {
			// Ends the loop at its next sleep after the view leaves the window.
			animThread.interrupt();
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// A non-square view is drawn in its top-left square of side min(width, height).
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		paint.setAntiAlias(true);
		// 设置灰色的外围背景圆环
		paint.setColor(Color.parseColor("#e6e6e6"));
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.STROKE);
		// Bounds inset by 5 px on every side keep the 8 px stroke, 4 px on each side of the edge,
		// inside the view.
		arcBounds.left = 5;
		arcBounds.top = 5;
		arcBounds.right = width - 5;
		arcBounds.bottom = height - 5;
		// 绘制背景圆弧
		canvas.drawArc(arcBounds, -90, animatedProgress / (float) maxProgress * 360, false, paint);
		// The first arc grows clockwise from the top and this one from the bottom. Each sweeps
		// animatedProgress/maxProgress*360, reaching 180° at the cap.
		canvas.drawArc(arcBounds, 90, animatedProgress / (float) maxProgress * 360, false, paint);

		// 设置渐变进度圈
		Paint progressPaint = new Paint();
		// 设置进度圆环的宽度
		progressPaint.setStrokeWidth(8);
		// 设置进度的样式为镂空
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		// 圆弧的外接矩形
		arcBounds.left = 5;
		arcBounds.top = 5;
		arcBounds.right = width - 5;
		// Next, the canvas turns -90° about the centre, so the arc's 0° points up and progress
		// fills clockwise from the top. The turn is then reversed before the text is drawn. The
		// shader's two colours are identical.
		arcBounds.bottom = height - 5;
		// 设置梯度
		progressPaint
				.setShader(new SweepGradient(width / divisor, height / divisor, new int[] { getContext().getResources().getColor(R.color.gffaf02), getContext().getResources().getColor(R.color.gffaf02) }, gradientPositions));
		// 旋转到进度弧的开始的位置,未添加该段代码时,渐变进度的开始位置在右侧
		canvas.rotate(-90, width / divisor, height / divisor);
		// 绘制圆弧，第一个参数为圆弧的相切矩形，第二个参数为圆弧的开始点，第三个参数为圆弧转过的角度，第四个参数为是否画半径，第五个参数为画笔。
		/*
		 * i. 继承view进行绘制时，canvas的原点在左上，方向为X轴正方向向右，Y轴正方向向下; ii. canvas也有自己的坐标系、原点和方向；iii. canvas.drawArc()方法进行画圆弧时，
		 * 0度角的方向为canvas坐标的X轴正方向；
		 */
		canvas.drawArc(arcBounds, 0, progress / (float) maxProgress * 360, false, progressPaint);
		// 还原旋转前的位置
		canvas.rotate(90, width / divisor, height / divisor);

		// 绘制进度文本
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		String progressText = progress + "";
		int textSpaceHeight = height / divisor;
		// When progress reaches four digits, the text area shrinks to height/4 (50 instead of 100
		// for height 200).
		if (progressText.length() > 3) {
			textSpaceHeight = height / 4;
		} else if (progressText.length() > 5) {
			textSpaceHeight = height / 5;
		}
		// paint is a field, so on later frames the measurement below uses the bold typeface set in
		// the previous frame.
		Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);
		// 获取进度文本宽度
		paint.setTextSize((textSpaceHeight) / 2);
		// Falls back to the progress number when primaryText is null or empty. The width is taken
		// at size textSpaceHeight/2.
		int pTextWidth = (int) paint.measureText(TextUtils.isEmpty(primaryText) ? progressText : primaryText, 0, TextUtils.isEmpty(primaryText) ? progressText.length() : primaryText.length());

		paint.setTypeface(bold);
		paint.setColor(getContext().getResources().getColor(R.color.g333333));
		paint.setTextSize((textSpaceHeight) * 5 / 15);
		// The pair is centred as a unit with 8 px between them. For width 200, p = 60 and s = 20,
		// the primary starts at 58 and the secondary at 126, both on baseline height/2 +
		// textSpaceHeight/3 + 5.
		int sTextWidth = (int) paint.measureText(secondaryText, 0, secondaryText.length());
		// 绘制进度文本

		canvas.drawText(secondaryText, width / divisor - (pTextWidth + sTextWidth) / divisor + pTextWidth + 6, height / divisor + (textSpaceHeight) / 3 + 5, paint);
		if (!TextUtils.isEmpty(bottomText)) {
			paint.setColor(getContext().getResources().getColor(R.color.g333333));
			paint.setTextSize((textSpaceHeight) / 3);
			// y = textSpaceHeight/2 + 20 puts this text in the upper half, for example 70 for
			// height 200, with x centred on its measured width.
			int startY = textSpaceHeight / divisor + 20;
			int bWidth = (int) paint.measureText(bottomText, 0, bottomText.length());
			int bStartX = width / divisor - bWidth / divisor;
			canvas.drawText(bottomText, bStartX, startY, paint);
		}
		paint.setColor(getContext().getResources().getColor(R.color.g333333));
		// Restores the primary size after the secondary and bottom texts changed it.
		paint.setTextSize((textSpaceHeight) / 2);
		canvas.drawText(TextUtils.isEmpty(primaryText) ? progressText : primaryText, width / divisor - (pTextWidth + sTextWidth) / divisor - 2, height / divisor + (textSpaceHeight) / 3 + 5, paint);

	}

	/**
	 * Returns [0, maxVal/maxProgress/2], for example [0, 0.25] for maxVal 50 and maxProgress 100.
	 * It reads maxProgress at call time.
	 */
	public final float[] buildGradientPositions(int maxVal) {
		float[] gradientPositions = new float[2];
		for (int i = 0; i < gradientPositions.length; i++) {
			gradientPositions[i] = (maxVal / (float) maxProgress) * (i / (float) divisor);
		}
		return gradientPositions;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int progress) {
		this.maxProgress = progress;
	}

	public void setmTextType(String text) {
		this.bottomText = text;
	}

}

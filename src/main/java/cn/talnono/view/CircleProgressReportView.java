/*
 * Draws a circular score gauge. A grey ring grows from the top and bottom, a gradient arc grows
 * clockwise from the bottom up to the score, and the number with its unit sits in the centre.
 * startAnimation stores the texts and gradient stops, then a background thread steps progress and
 * animProgress every 25 ms and calls postInvalidate, so onDraw renders each step on the UI thread.
 * Starting again or detaching interrupts the running thread, which then ends at its next sleep.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.talnono.R;

public class CircleProgressReportView extends View {
	private final RectF arcRect;
	private final Paint mainPaint;
	private Context context;
	private int maxProgress = 100;
	private int progress = 0;
	private int animProgress = 0;
	private final int ratio = 2;
	private String centerText = "";

	private String unitText = "      分";
	private String textType = null;

	private float[] sweepPositions;
	private Thread thread;

	public CircleProgressReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.arcRect = new RectF();
		this.mainPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth != viewHeight) {
			int min = Math.min(viewWidth, viewHeight);
			viewWidth = min;
			viewHeight = min;
		}

		mainPaint.setAntiAlias(true);
		mainPaint.setColor(getContext().getResources().getColor(R.color.ge6e6e6));
		mainPaint.setStrokeWidth(8);
		mainPaint.setStyle(Paint.Style.STROKE);
		arcRect.left = 8;
		arcRect.top = 8;
		arcRect.right = viewWidth - 8;
		arcRect.bottom = viewHeight - 8;
		// Each grey arc sweeps animProgress/maxProgress of 360 degrees, one from the top and one
		// from the bottom, so at animProgress = maxProgress/2 they meet as a full circle.
		canvas.drawArc(arcRect, -90, 360 * ((float) animProgress / (float) maxProgress), false, mainPaint);
		canvas.drawArc(arcRect, 90, 360 * ((float) animProgress / (float) maxProgress), false, mainPaint);

		Paint bluePaint = new Paint();
		bluePaint.setStrokeWidth(8);
		bluePaint.setStyle(Paint.Style.STROKE);
		bluePaint.setAntiAlias(true);

		arcRect.left = 8;
		arcRect.top = 8;
		arcRect.right = viewWidth - 8;
		arcRect.bottom = viewHeight - 8;

		// Before any startAnimation sweepPositions is null, and the two colours are then spread
		// evenly around the circle.
		Shader shader = new SweepGradient(viewWidth / 2, viewHeight / 2, new int[] { getContext().getResources().getColor(R.color.g3880e6),
				getContext().getResources().getColor(R.color.g02b1fc) }, sweepPositions);
		bluePaint.setShader(shader);

		// Rotating 90 degrees clockwise about the centre moves angle 0 from the right to the
		// bottom, so the arc and its gradient start there; the second rotate restores the canvas
		// for the text.
		canvas.rotate(90, viewWidth / 2, viewHeight / 2);
		canvas.drawArc(arcRect, 0, 360 * ((float) progress / (float) maxProgress), false, bluePaint);
		canvas.rotate(-90, viewWidth / 2, viewHeight / 2);

		mainPaint.setStrokeWidth(2);
		mainPaint.setStyle(Paint.Style.FILL);

		String text = progress + "";

		// For a 300 px square the size is 100 for up to three characters and 75 for anything
		// longer.
		int defaultTextSize = viewHeight / 3;
		if (text.length() > 3) {
			defaultTextSize = viewHeight / 4;
		} else if (text.length() > 5) {
			defaultTextSize = viewHeight / 5;
		}

		// The number's width is measured at the size it is drawn at, so the unit stands beside it.
		mainPaint.setTextSize(defaultTextSize);
		int textLength = (int) mainPaint.measureText(TextUtils.isEmpty(centerText) ? text : centerText, 0, TextUtils.isEmpty(centerText) ? text.length() : centerText.length());

		mainPaint.setTypeface(Typeface.DEFAULT);
		mainPaint.setColor(getContext().getResources().getColor(R.color.g3880e6));
		mainPaint.setTextSize(defaultTextSize / 4);

		int unitLength = (int) mainPaint.measureText(unitText, 0, unitText.length());
		
		// Number and unit are centred together with a 4 px gap: the unit starts textLength + 4
		// right of the number's x, and its baseline is 5 px lower. Leading spaces in unitText
		// count in unitLength.
		canvas.drawText(unitText, viewWidth / 2 - (unitLength + textLength + 4) / 2 + textLength + 4, viewHeight / 2 + (defaultTextSize / 3) + 5, mainPaint);

		if (!TextUtils.isEmpty(textType)) {
			mainPaint.setColor(Color.parseColor("#cdcdcd"));
			mainPaint.setTextSize(defaultTextSize / 3);

			int typeLength = (int) mainPaint.measureText(textType, 0, textType.length());

			// The type label hangs from the top, its baseline at half the text size plus 35 px.
			canvas.drawText(textType, viewWidth / 2 - typeLength / 2, defaultTextSize / 2 + 30 + 5, mainPaint);
		}

		mainPaint.setColor(getContext().getResources().getColor(R.color.g3880e6));
		mainPaint.setTextSize(defaultTextSize);
		canvas.drawText(TextUtils.isEmpty(centerText) ? text : centerText, viewWidth / 2 - (textLength + unitLength + 4) / 2, viewHeight / 2 + (defaultTextSize / 3), mainPaint);
	}

	private float[] computeSweep(int value) {
		float[] sweep = new float[2];

		for (int i = 0; i < sweep.length; i++) {
			// Stop 0 is always 0 and stop 1 is half the score's share: score 80 of 100 gives [0,
			// 0.4], so the second colour is reached 40% of the way round.
			sweep[i] = ((float) value / (float) maxProgress) * ((float) i / (float) sweep.length);
		}

		return sweep;
	}

	public void setmTextType(String mTextType) {
		this.textType = mTextType;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * Example with maxProgress 100 and score 80: 101 steps take about 2.5 s, the grey ring closes
	 * at step 50, and progress holds at 80 for the last 20 steps.
	 */
	public void startAnimation(final int score, String unit, String centerText) {
		this.sweepPositions = computeSweep(score);
		this.unitText = unit;
		this.centerText = centerText;
		if (thread != null) {
			thread.interrupt();
		}

		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i <= maxProgress; i++) {
					if (i > maxProgress / 2) {
						animProgress = maxProgress / 2;
					} else {
						animProgress = i;
					}

					if (i <= score) {
						progress = i;
					}

					postInvalidate();

					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

			}
		});

		thread.start();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (thread != null) {
			thread.interrupt();
		}
	}
}

/*
 * Draws a circular score gauge with the same rings and animation as the report view but a
 * different text layout. The centre text is centred alone, the unit is centred below it and an
 * upper line is drawn above it. Both startAnimation overloads store the texts and gradient stops,
 * interrupt any running thread and start a new one. That thread steps progress and animProgress
 * every 25 ms and calls postInvalidate, so onDraw renders each step on the UI thread. Detaching
 * interrupts the thread, which ends at its next sleep.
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

public class CircleProgressStudentAnalysisView extends View {
	private final RectF arcRect;
	private final Paint mainPaint;
	private Context context;
	private int maxProgress = 100;
	private int progress = 0;
	private int animProgress = 0;
	private final int ratio = 2;
	private String centerText = "";

	private String unitText = "      分";
	private String upperText = "";
	private String textType = null;

	private float[] sweepPositions;
	private Thread thread;

	public CircleProgressStudentAnalysisView(Context context, AttributeSet attrs) {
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
		// Each grey arc sweeps animProgress/maxProgress of 360 degrees, from the top and from the
		// bottom; with maxProgress 100 they close into a full ring at step 50.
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

		// While sweepPositions is still null before any startAnimation, the two colours are spread
		// evenly.
		Shader shader = new SweepGradient(viewWidth / 2, viewHeight / 2, new int[] { getContext().getResources().getColor(R.color.g3880e6),
				getContext().getResources().getColor(R.color.g01adfd) }, sweepPositions);
		bluePaint.setShader(shader);

		// The 90 degree rotation makes angle 0 point down, so the progress arc grows clockwise
		// from the bottom.
		canvas.rotate(90, viewWidth / 2, viewHeight / 2);
		canvas.drawArc(arcRect, 0, 360 * ((float) progress / (float) maxProgress), false, bluePaint);
		canvas.rotate(-90, viewWidth / 2, viewHeight / 2);

		mainPaint.setStrokeWidth(2);
		mainPaint.setStyle(Paint.Style.FILL);

		String text = progress + "";

		// Text size is a third of the square's side for up to three characters and a quarter for
		// anything longer.
		int defaultTextSize = viewHeight / 3;
		if (text.length() > 3) {
			defaultTextSize = viewHeight / 4;
		} else if (text.length() > 5) {
			defaultTextSize = viewHeight / 5;
		}

		// This is measured at the size the main text is drawn with, so the main text is centred.
		mainPaint.setTextSize(defaultTextSize);
		int textLength = (int) mainPaint.measureText(TextUtils.isEmpty(centerText) ? text : centerText, 0, TextUtils.isEmpty(centerText) ? text.length() : centerText.length());

		mainPaint.setTypeface(Typeface.DEFAULT);
		mainPaint.setColor(getContext().getResources().getColor(R.color.g3880e6));
		mainPaint.setTextSize(defaultTextSize / 4);
		mainPaint.setColor(getContext().getResources().getColor(R.color.g3880e6));

		int unitLength = (int) mainPaint.measureText(unitText, 0, unitText.length());

		// The upper line is measured at the unit's quarter size, the size it is drawn with.
		int textLength2 = (int) mainPaint.measureText(upperText, 0, upperText.length());

		// The unit is centred on its own, with its baseline 50 px below the centre text's.
		canvas.drawText(unitText, viewWidth / 2 - (unitLength) / 2, viewHeight / 2 + (defaultTextSize / 3) + 50, mainPaint);

		mainPaint.setColor(Color.parseColor("#e6e6e6"));
		// The upper line is light grey and centred, with its baseline 80 px above the middle.
		canvas.drawText(upperText, viewWidth / 2 - (textLength2) / 2, viewHeight / 2 - 80, mainPaint);

		if (!TextUtils.isEmpty(textType)) {
			mainPaint.setColor(Color.parseColor("#cdcdcd"));
			mainPaint.setTextSize(defaultTextSize / 3);

			int typeLength = (int) mainPaint.measureText(textType, 0, textType.length());

			canvas.drawText(textType, viewWidth / 2 - typeLength / 2, defaultTextSize / 2 + 30 + 5, mainPaint);
		}

		mainPaint.setColor(getContext().getResources().getColor(R.color.g3880e6));
		mainPaint.setTextSize(defaultTextSize);
		canvas.drawText(TextUtils.isEmpty(centerText) ? text : centerText, viewWidth / 2 - (textLength) / 2, viewHeight / 2 + (defaultTextSize / 3), mainPaint);
	}

	private float[] computeSweep(int value) {
		float[] sweep = new float[2];

		for (int i = 0; i < sweep.length; i++) {
			// Gives [0, score/max × 0.5]; score 60 of 100 yields [0, 0.3].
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
	 * Clearing centerText makes onDraw show the counting progress number.
	 */
	public void startAnimation(final int score, String unit, String upper) {
		this.sweepPositions = computeSweep(score);
		this.unitText = unit;
		this.upperText = upper;
		centerText = "";
		if (thread != null) {
			thread.interrupt();
		}

		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// With maxProgress 100 and score 60 the loop runs 101 steps over about 2.5 s;
				// progress stops at 60 while animProgress stops at 50.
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

	/**
	 * Here centerText replaces the number in the centre, while score still drives the arc.
	 */
	public void startAnimation(final int score, String unit, String centerText, String upper) {
		this.sweepPositions = computeSweep(score);
		this.unitText = unit;
		this.upperText = upper;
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
						// An interrupt that arrives during or before this sleep throws here and
						// ends the loop.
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
		// The thread then ends at its next sleep instead of posting redraws after detach.
		if (thread != null) {
			thread.interrupt();
		}
	}
}

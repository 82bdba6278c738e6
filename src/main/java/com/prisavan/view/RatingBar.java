/*
 * A horizontal row of star images that shows a rating in whole or half steps. The user changes it
 * by tapping a star or, when rateOnTouch is set, by dragging across the row. The constructor reads
 * every setting from styled attributes, creates the star views and records each star's left edge
 * and midpoint in starPositions. ratingAt uses those positions to turn a touch x coordinate into a
 * rating. Every rating change goes through setStar, which notifies listener and repaints each star
 * as full, half or empty.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.talnono.R;

public class RatingBar extends LinearLayout {
	public float rating;

	public Drawable emptyDrawable;
	public Drawable fillDrawable;
	public Drawable halfDrawable;
	public float starSize;
	public float starMargin;
	public StepSize stepSize;
	public List<ImageView> starViews;
	public float starHalfWidth;
	public int starCount;
	public int paddingLeft;
	public float starWidth;
	/**
	 * Eleven slots, grown in the constructor for more stars, hold the left edge and midpoint of
	 * each of five stars plus a final edge, so layout and touch assume starCount is 5.
	 */
	public float[] starPositions = new float[11];
	public OnRatingChangeListener listener;

	public boolean clickable;
	public boolean rateOnTouch;

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.HORIZONTAL);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.myEvaluationRatingBar);
		// Attributes are read by index: 0 clickable, 1 rateOnTouch, 2 star count, 3 to 5 the
		// empty, fill and half drawables, 6 star size, 7 margin, 8 initial rating and 9 step mode.
		// An unset step mode gives Half, and any value other than 0 or 1 throws from fromValue.
		starSize = typedArray.getDimension(6, 22);
		starMargin = typedArray.getDimension(7, 10);
		rating = typedArray.getFloat(8, 1);
		stepSize = StepSize.fromValue(typedArray.getInt(9, 0));
		starCount = typedArray.getInteger(2, 5);
		starPositions = new float[Math.max(starPositions.length, 2 * starCount + 2)];
		emptyDrawable = typedArray.getDrawable(3);
		fillDrawable = typedArray.getDrawable(4);
		halfDrawable = typedArray.getDrawable(5);
		clickable = typedArray.getBoolean(0, true);
		rateOnTouch = typedArray.getBoolean(1, false);

		starViews = new ArrayList<>();
		for (int i = 0; i < starCount; ++i) {
			final ImageView iv = getStarImageView();
			LayoutParams par = new LayoutParams(Math.round(starSize), Math.round(starSize));

			iv.setImageDrawable(emptyDrawable);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!clickable)
						return;

					// ratingInt becomes the index of the last lit star: 3.0 gives 2, while 2.5
					// stays 2 because that star is the half one. BigDecimal built from
					// Float.toString gives the fraction exactly, so 2.5 yields 0.5.
					int ratingInt = (int) rating;
					BigDecimal ratingDecimal = new BigDecimal(Float.toString(rating));
					BigDecimal decimalNum = new BigDecimal(Integer.toString(ratingInt));
					float difference = ratingDecimal.subtract(decimalNum).floatValue();

					if (difference == 0.0f) {
						ratingInt -= 1;
					}

					// Worked case at rating 3.0: tapping the fifth star sets 5 and tapping the
					// first sets 1. Tapping the third star, the last lit one, sets 2.5 in Half
					// mode and does nothing in Full mode.
					if (indexOfChild(v) > ratingInt)
						setStar(indexOfChild(v) + 1);
					else if (indexOfChild(v) == ratingInt) {
						if (stepSize == StepSize.Full)
							return;

						Drawable.ConstantState currentDrawable = iv.getDrawable().getCurrent().getConstantState();
						Drawable.ConstantState halfDrawable = RatingBar.this.halfDrawable.getConstantState();

						// Constant states are compared, so tapping the half star fills it and
						// tapping the last full star halves it.
						if (currentDrawable.equals(halfDrawable))
							setStar(indexOfChild(v) + 1);
						else
							setStar(indexOfChild(v) + 0.5f);
					} else {
						setStar(indexOfChild(v) + 1f);
					}
				}
			});

			// Star size is taken from the fill drawable's intrinsic width
			starHalfWidth = fillDrawable.getIntrinsicWidth() / 2;
			starWidth = fillDrawable.getIntrinsicWidth();
			paddingLeft = getPaddingLeft();

			// The margins split starMargin so adjacent stars sit one full margin apart, and the
			// outer edges get none. Positions use the intrinsic width, not starSize, and
			// starHalfWidth comes from integer division (45 gives 22). With width 40 and margin
			// 10, star index 1 has edge 50 and midpoint 70, and the last star ends at 240.
			if (i != 0 && i != 4) {
				par.setMargins((int) starMargin / 2, 0, (int) starMargin / 2, 0);
				starPositions[2 * i] = (starWidth * i) + (starMargin * i);
				starPositions[2 * i + 1] = starPositions[2 * i] + starHalfWidth;
			}
			if (i == 0) {
				// Parameters: left, top, right,bottom
				par.setMargins(0, 0, (int) starMargin / 2, 0);
				starPositions[0] = 0;
				starPositions[1] = starHalfWidth;
			}
			if (i == 4) {
				par.setMargins((int) starMargin / 2, 0, 0, 0);
				starPositions[2 * i] = (starWidth * i) + (starMargin * i);
				starPositions[2 * i + 1] = starPositions[2 * i] + starHalfWidth;
				starPositions[2 * i + 2] = starPositions[2 * i + 1] + starHalfWidth;
			}

			iv.setLayoutParams(par);
			addView(iv);
		}
		// Paints the initial rating; no listener can be set yet, so none is called here.
		this.setStar(rating);
		setOrientation(LinearLayout.HORIZONTAL);
		typedArray.recycle();
	}

	private ImageView getStarImageView() {
		ImageView iv = new ImageView(getContext());

		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageDrawable(emptyDrawable);
		iv.setMinimumWidth(10);
		iv.setMaxHeight(10);

		return iv;
	}

	public final float ratingAt(float x) {
		// Scans positions in half steps, checking each slot twice, and returns half the step at
		// the first position right of x. With positions 0, 20, 50, 70: x = 30 gives 1.0, x = 60
		// gives 1.5 and x = 10 gives 0.5. An x left of the first position gives 0, and an x past
		// the last gives 5.
		x -= paddingLeft;

		for (float s = 0f; s < starPositions.length; s += 0.5f) {
			if (starPositions[(int) s] > x)
				return s / 2f;
		}

		return 5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!rateOnTouch) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		// Every touch event, including moves, sets the rating; Full mode rounds up, so 1.5 becomes
		// 2.
		setStar(stepSize == StepSize.Full ? (float) Math.ceil(ratingAt(x)) : ratingAt(x));
		// Returning true keeps later events of the gesture coming here; a lift more than 25 px
		// right of or below the top-left corner is reported as unhandled.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getX()>25||event.getY()>25) {
						return false;
			}
		}
		return true;
	}

	public void setStar(float rating) {
		// The listener is told before the field and the images change, and it is called even when
		// the value is unchanged.
		if (null != listener) {
			listener.onRatingChanged(rating);
		}

		this.rating = rating;

		int ratingInt = (int) rating;

		BigDecimal ratingDecimal = new BigDecimal(Float.toString(rating));
		BigDecimal decimalNum = new BigDecimal(Integer.toString(ratingInt));
		float difference = ratingDecimal.subtract(decimalNum).floatValue();

		for (int i = 0; i < ratingInt; ++i) {
			ImageView star = (ImageView) getChildAt(i);
			star.setImageDrawable(fillDrawable);
		}
		for (int i = ratingInt; i < starCount; ++i) {
			ImageView star = (ImageView) getChildAt(i);
			star.setImageDrawable(emptyDrawable);
		}

		// Any fractional part shows a half star: 2.3 fills two stars and halves the third.
		if (difference > 0) {
			ImageView star = (ImageView) getChildAt(ratingInt);
			star.setImageDrawable(halfDrawable);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public interface OnRatingChangeListener {
		void onRatingChanged(float rating);
	}

	/**
	 * Half is 0 and Full is 1, matching the step-mode attribute values.
	 */
	public enum StepSize {
		Half(0), Full(1);

		public int value;

		private StepSize(int value) {
			this.value = value;
		}

		public static StepSize fromValue(int value) {
			for (StepSize ss : StepSize.values())
				if (ss.value == value)
					return ss;

			throw new IllegalArgumentException();
		}
	}

	public void setOnRateChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.listener = onRatingChangeListener;
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.listener = onRatingChangeListener;
	}

	/**
	 * The drawable setters change the images used by the next setStar call; stars already drawn
	 * keep their images until then.
	 */
	public void setStarEmptyDrawable(Drawable starDrawable) {
		emptyDrawable = starDrawable;
	}

	public void setStarFillDrawable(Drawable starDrawable) {
		fillDrawable = starDrawable;
	}

	public void setStarHalfDrawable(Drawable starDrawable) {
		halfDrawable = starDrawable;
	}

	public void setStarImageSize(float starImageSize) {
		starSize = starImageSize;
	}

	public void setStepSize(StepSize stepSize) {
		this.stepSize = stepSize;
	}
}

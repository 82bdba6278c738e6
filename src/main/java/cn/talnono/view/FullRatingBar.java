/*
 * Horizontal row of star ImageViews whose rating is set from code, by tapping a star, or, when
 * touch is enabled, by dragging across the row. The constructor reads styled attributes, builds
 * one ImageView per star with gap margins, and fills starPositions with x thresholds that
 * getRatingAt turns into half-star ratings. Taps, touches and the constructor all end in setStar,
 * which notifies the listener, stores rating and swaps each star between the empty, half and fill
 * drawables. A tap reads both rating and the tapped star's current drawable to decide whether to
 * move by a half or a whole star.
 */
package cn.talnono.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnono.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义星级评分控件
 */
public class FullRatingBar extends LinearLayout {

    private int starCount;
    private float starImageSize;
    private float starPadding;
    private StepSize stepSize;
    private float halfStarWidth;
    private float starWidth;
    private int paddingStart;

    private float rating;
    private Drawable starEmptyDrawable;
    private Drawable starFillDrawable;
    private Drawable starHalfDrawable;
    private List<ImageView> starImageViews;
    private boolean clickable;
    private boolean touchEnabled;

    /**
     * At least eleven x thresholds, two per star plus one end mark; getRatingAt walks them
     * in half steps. The constructor enlarges the table for bars of more than five stars.
     */
    private float[] starPositions = new float[11];
    /**
     * Full limits taps and drags to whole stars, while Half also allows x.5 ratings. fromValue
     * maps the integer attribute 0 or 1 and throws IllegalArgumentException for any other value,
     * so a bad attribute makes construction fail.
     */
    enum StepSize {

        Half(0),
        Full(1);

        int value;

        StepSize(int value) {
            this.value = value;
        }

        public static StepSize fromValue(int value) {
            for (StepSize stepSize : StepSize.values()) {
                if (stepSize.value == value) {
                    return stepSize;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public interface OnRatingChangeListener {
        /**
         * 分数修改
         *
         * @param ratingCount 分数数量
         */
        void onRatingChange(float ratingCount);
    }

    private OnRatingChangeListener ratingListener;

    public FullRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        // Attributes are read by position in the styleable array, so indices 0 to 9 must match the
        // declared attribute order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myEvaluationRatingBar);
        starImageSize = a.getDimension(6, 22);
        starPadding = a.getDimension(7, 10);
        rating = a.getFloat(8, 1.0f);
        stepSize = StepSize.fromValue(a.getInt(9, 0));
        starCount = a.getInteger(2, 5);
        starPositions = new float[Math.max(starPositions.length, starCount * 2 + 1)];
        starEmptyDrawable = a.getDrawable(3);
        starFillDrawable = a.getDrawable(4);
        starHalfDrawable = a.getDrawable(5);
        clickable = a.getBoolean(0, true);
        touchEnabled = a.getBoolean(1, false);

        starImageViews = new ArrayList<>();
        for (int i = 0; i < starCount; ++i) {
            final ImageView imageView = getStarImageView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
            imageView.setImageDrawable(starEmptyDrawable);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickable) {
                        // For a whole rating, fullStar is stepped back so it indexes the last
                        // filled star; otherwise it indexes the half star. For example, 3.0 and
                        // 2.5 both give 2.
                        int fullStar = (int) rating;
                        // Subtracting the decimal strings keeps the fraction exact, e.g. 2.5 minus
                        // 2 is exactly 0.5, so a whole rating compares equal to 0.
                        BigDecimal decimal = new BigDecimal(Float.toString(rating));
                        BigDecimal decimal2 = new BigDecimal(Integer.toString(fullStar));

                        float result = decimal.subtract(decimal2).floatValue();
                        if (result == 0) {
                            fullStar--;
                        }
                        // Tapping past the last lit star, or tapping an earlier star, sets the
                        // rating to the tapped index plus one.
                        if (indexOfChild(view) > fullStar) {
                            setStar((float) (indexOfChild(view) + 1));
                        } else if (indexOfChild(view) == fullStar) {
                            if (stepSize == StepSize.Full) {
                                return;
                            }
                            // Comparing constant states tells whether the tapped star currently
                            // shows the half drawable. A half star becomes full and a full one
                            // becomes half, so from 3.0 tapping star 2 gives 2.5 and tapping it
                            // again gives 3.0.
                            if (imageView.getDrawable().getCurrent().getConstantState().equals(starHalfDrawable.getConstantState())) {
                                setStar((float) (indexOfChild(view) + 1));
                            } else {
                                setStar((float) indexOfChild(view) + 0.5f);
                            }
                        } else {
                            setStar((float) indexOfChild(view) + 1);
                        }

                    }
                }
            });
            // Thresholds use the fill drawable's intrinsic width rather than starImageSize, and
            // the halving is integer division, so a 41 px star gives a half width of 20.
            halfStarWidth = starFillDrawable.getIntrinsicWidth() / 2;//半星宽度
            starWidth = starFillDrawable.getIntrinsicWidth();//星星宽度
            paddingStart = getPaddingLeft();//获取填衬宽度
            //判断第一个和最后一个的填衬，设置不同的填衬
            if (i != 0 && i != starCount - 1) {
                // The cast applies before the division, so a gap of 15.0 becomes 7 px per side and
                // 14 px between neighbours. The first and last stars get a half gap only on their
                // inner side.
                params.setMargins((int) starPadding / 2, 0, (int) starPadding / 2, 0);
                // Star i starts at i widths plus i gaps, e.g. width 40 and gap 10 put star 2 at
                // 100, its half mark at 120.
                starPositions[i * 2] = i * starWidth + i * starPadding;
                starPositions[i * 2 + 1] = starPositions[i * 2] + halfStarWidth;
            }
            // With a single star only this branch runs, so no end threshold is written.
            if (i == 0) {
                params.setMargins(0, 0, (int) starPadding / 2, 0);
                starPositions[0] = 0.0f;
                starPositions[0 + 1] = halfStarWidth;
            }
            if (i != 0 && i == starCount - 1) {
                params.setMargins((int) starPadding / 2, 0, 0, 0);
                starPositions[i * 2] = i * starWidth + i * starPadding;
                starPositions[i * 2 + 1] = starPositions[i * 2] + halfStarWidth;
                // Final threshold sits a further quarter width past the last half mark; touches
                // beyond it give the star count.
                starPositions[i * 2 + 2] = starPositions[i * 2 + 1] + (halfStarWidth / 2);
            }

            imageView.setLayoutParams(params);
            addView(imageView);
        }
        // This call would notify a listener, but none can be registered while the constructor is
        // still running.
        setStar(rating);
        setOrientation(LinearLayout.HORIZONTAL);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        // Every action (down, move and up) updates the rating. Full mode rounds up, so a touch in
        // the first half of star 1 rates 1, not 0.5.
        setStar(stepSize == StepSize.Full ? (float) Math.ceil(getRatingAt(event.getX())) : getRatingAt(event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                // On release the event counts as handled only if it lies within 25 px of the
                // top-left corner on both axes.
                if (event.getX() > 25 || event.getY() > 25) {
                    return false;
                } else {
                    return true;
                }
        }

        return true;
    }

    /**
     * pos moves in steps of 0.5, so each threshold index (int)pos is tested twice, and pos/2 is
     * returned at the first threshold beyond x. With width 40 and gap 10 the thresholds are 0, 20,
     * 50, 70: x 10 gives 0.5, x 30 gives 1.0 and x 60 gives 1.5. Beyond every threshold the result
     * is starCount.
     */
    private float getRatingAt(float xPos) {
        float pos = 0;
        // x becomes relative to the first star once the left padding is removed. A touch inside
        // the padding gives a negative x, which the threshold 0 already exceeds, so the rating is
        // 0.
        xPos = xPos - (float) paddingStart;
        while (pos < starPositions.length) {
            if (starPositions[(int) pos] > xPos) {
                return pos / 2;
            }
            pos += 0.5f;
        }
        return starCount;
    }


    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.ratingListener = onRatingChangeListener;
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    /**
     * Only gates the star click handler; the View implementation is not called.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * The drawable setters take effect only at the next setStar call, and the thresholds keep the
     * width measured in the constructor.
     */
    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarHalfDrawable(Drawable starHalfDrawable) {
        this.starHalfDrawable = starHalfDrawable;
    }

    private ImageView getStarImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(starEmptyDrawable);
        imageView.setMinimumWidth(10);
        imageView.setMaxHeight(10);
        return imageView;
    }

    /**
     * 修改星星数量，也就是分数值
     *
     * @param rating 分数
     */
    public void setStar(float rating) {
        // The listener fires before the views change and on every call, even when the value is
        // unchanged, as happens on repeated move events.
        if (ratingListener != null) {
            ratingListener.onRatingChange(rating);
        }
        this.rating = rating;
        int fullStar = (int) rating;
        BigDecimal decimal = new BigDecimal(Float.toString(rating));
        BigDecimal decimal2 = new BigDecimal(Integer.toString(fullStar));
        float result = decimal.subtract(decimal2).floatValue();
        // For example, 2.5 fills stars 0 and 1, empties stars 2 to 4, and then puts the half
        // drawable on star 2.
        for (int i = 0; i < fullStar; ++i) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageDrawable(starFillDrawable);
        }


        for (int i = fullStar; i < starCount; ++i) {

            ImageView imageView = (ImageView) getChildAt(i);

            imageView.setImageDrawable(starEmptyDrawable);

        }
        if (result > 0) {

            ImageView imageView = (ImageView) getChildAt(fullStar);

            imageView.setImageDrawable(starHalfDrawable);

        }
    }


    /**
     * Writes the same field as setOnRatingChangeListener, so whichever is called last holds the
     * single listener.
     */
    public void setOnRateChangeListener(OnRatingChangeListener listener) {
        this.ratingListener = listener;
    }

}

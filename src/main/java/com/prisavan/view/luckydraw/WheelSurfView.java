/*
 * Draws a prize wheel in a square frame: an inner panel paints slices, titles and icons from the
 * shared Builder, turned by the field angle, and an oval button centred on top reports clicks to
 * the RotateListener. startRotate animates angle from the current orientation through several full
 * turns to the stop angle of the chosen slice. Each frame redraws the panel and tells the
 * listener, and the end reports the slice number with its title. The Builder is read at every draw
 * and every spin; with count at zero the panel draws nothing and startRotate returns at once.
 */
package com.prisavan.view.luckydraw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import listener.RotateListener;

/**
 * The lucky-draw wheel of the live room (DrawActivity), written from its caller: one slice per
 * prize in the configured colours with its title and icon, a "go" button in the middle, and a
 * spin that turns the wheel a few full turns and stops with the chosen slice under the pointer at
 * the top. Slices are numbered 1..count counter-clockwise from the first title, the numbering
 * {@link #startRotate(int)} and {@link RotateListener#onRotateEnd} use.
 */
public class WheelSurfView extends FrameLayout {
    /**
     * Spin length in milliseconds; the decelerating interpolator slows the wheel towards the stop.
     */
    private static final long SPIN_MILLIS = 3000;

    private Builder config = new Builder();
    private RotateListener rotateListener;
    private final WheelPanel panel;
    private final ImageView goButton;
    private ValueAnimator animator;
    /**
     * Current wheel rotation in degrees, clockwise, written by the animator and read by the
     * panel's onDraw; during a spin it grows past 360.
     */
    private float angle;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panel = new WheelPanel(context);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        goButton = new ImageView(context);
        GradientDrawable go = new GradientDrawable();
        go.setShape(GradientDrawable.OVAL);
        go.setColor(Color.parseColor("#e53f06"));
        goButton.setImageDrawable(go);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(goButton, new LayoutParams(size, size, Gravity.CENTER));
        // A click does not spin the wheel; it only passes the button to the listener. The wheel
        // turns when startRotate is called.
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rotateListener != null) {
                    rotateListener.onStartClick(goButton);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel is round: as tall as it is wide (a default size when the parent leaves both
        // open).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An open or zero width falls back to 300 dp. The height spec is ignored, and both sides
        // get the width so the wheel stays round.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        int square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setConfig(Builder config) {
        this.config = config;
        panel.invalidate();
    }

    /**
     * Spins the wheel and stops with slice {@code pos} (1..count) under the pointer; the listener
     * then hears {@code onRotateEnd(pos, title of that slice)}. A spin already running is
     * finished first.
     */
    public void startRotate(final int pos) {
        // Read once, so the end callback maps pos with the count this spin started with, even if
        // setConfig swaps the Builder meanwhile.
        final int count = config.count;
        if (count <= 0) {
            return;
        }
        if (animator != null && animator.isRunning()) {
            // end() jumps the running spin to its final angle and fires its onAnimationEnd, so the
            // listener hears the earlier result before the new spin starts.
            animator.end();
        }
        float slice = 360f / count;
        // Puts the centre of the chosen slice under the top pointer. With count 6 (60 degrees),
        // pos 3 gives 120 - 30 = 90. pos 1 gives -30, which Java's remainder keeps negative, so
        // the next step turns it into 330.
        float stop = ((pos - 1) * slice - slice / 2f) % 360f;
        if (stop < 0) {
            stop += 360f;
        }
        // Starting from angle mod 360 keeps the same visible orientation with a small number. The
        // target of loopCount turns plus stop (1170 in the example, with 3 turns) then lies ahead
        // of it whenever loopCount is at least 1.
        float start = angle % 360f;
        float target = config.loopCount * 360f + stop;
        animator = ValueAnimator.ofFloat(start, target);
        animator.setDuration(SPIN_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle and redraws only the panel; the listener receives
                // the animator itself.
                angle = (Float) animation.getAnimatedValue();
                panel.invalidate();
                if (rotateListener != null) {
                    rotateListener.onRotating(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateListener != null) {
                    // Turns the slice number into the drawn index: (count + 1 - pos) mod count,
                    // with the double modulo keeping it in 0..count-1 for any pos. With count 6,
                    // pos 3 gives 4 and pos 1 gives 0, so slice 1 is the first title and slice 2
                    // is the last.
                    int prize = ((count + 1 - pos) % count + count) % count;
                    // The title is null when titles is missing or too short for that index.
                    String title = config.titles != null && prize < config.titles.length ? config.titles[prize] : null;
                    rotateListener.onRotateEnd(pos, title);
                }
            }
        });
        animator.start();
    }

    /**
     * The prize icons turned to face out of their slices (icon i by i slices); a missing icon
     * stays missing so the icons keep their slice positions.
     */
    public static List<Bitmap> prepareBitmaps(List<Bitmap> bitmaps) {
        // A new list is returned every time, empty for null or empty input.
        List<Bitmap> turned = new ArrayList<>();
        if (bitmaps == null || bitmaps.isEmpty()) {
            return turned;
        }
        // The slice angle comes from the list's size, so the turns match the wheel only when the
        // list holds one icon per slice.
        float slice = 360f / bitmaps.size();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) {
                turned.add(null);
                continue;
            }
            Matrix matrix = new Matrix();
            // Icon i is turned by the middle angle of slice i. With four icons, i = 1 gives 90 +
            // 45 = 135 degrees.
            matrix.postRotate(i * slice + slice / 2f);
            turned.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return turned;
    }

    /** The wheel's look: slice colours, titles and icons, their count, text and spin turns. */
    public static class Builder {
        Integer[] colors;
        String[] titles;
        List<Bitmap> icons;
        int type;
        int count;
        int textColor = Color.BLACK;
        float textSize = 24f;
        /**
         * Full turns added to every spin before the stop angle.
         */
        int loopCount = 3;

        public Builder setColors(Integer[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public Builder setIcons(List<Bitmap> icons) {
            this.icons = icons;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setLoopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** Draws the slices turned by the wheel's angle. */
    private class WheelPanel extends View {
        private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        WheelPanel(Context context) {
            super(context);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = config.count;
            if (count <= 0) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Half the smaller side, so the wheel fills the square that onMeasure asks for.
            float radius = Math.min(cx, cy);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float slice = 360f / count;
            canvas.save();
            // One rotation of the whole canvas turns every slice, title and icon together by
            // angle, clockwise.
            canvas.rotate(angle, cx, cy);
            textPaint.setColor(config.textColor);
            textPaint.setTextSize(config.textSize);
            for (int i = 0; i < count; i++) {
                Integer color = config.colors != null && i < config.colors.length ? config.colors[i] : null;
                // Without a configured colour for this index, slices alternate white and light
                // grey.
                slicePaint.setColor(color != null ? color : (i % 2 == 0 ? Color.WHITE : Color.LTGRAY));
                // Slice i starts at twelve o'clock plus i slices and runs clockwise. With count 4,
                // slice 0 spans twelve to three o'clock.
                canvas.drawArc(oval, -90 + i * slice, slice, true, slicePaint);
                canvas.save();
                // Turning about the centre by the slice's middle angle carries the point above the
                // centre into the middle of the slice. The title drawn at three quarters of the
                // radius therefore sits centred in its slice; restore stops the turn reaching the
                // next arc.
                canvas.rotate(i * slice + slice / 2f, cx, cy);
                if (config.titles != null && i < config.titles.length && config.titles[i] != null) {
                    canvas.drawText(config.titles[i], cx, cy - radius * 0.75f, textPaint);
                }
                canvas.restore();
                Bitmap icon = config.icons != null && i < config.icons.size() ? config.icons.get(i) : null;
                if (icon != null) {
                    // The icon is centred halfway out along the slice's middle angle; minus 90
                    // because 0 degrees points right on the canvas. Icons are not turned here, and
                    // output from prepareBitmaps supplies the turn.
                    double mid = Math.toRadians(i * slice + slice / 2f - 90);
                    float ix = (float) (cx + radius * 0.5f * Math.cos(mid));
                    float iy = (float) (cy + radius * 0.5f * Math.sin(mid));
                    // Each icon is scaled into a square 0.24 radius wide.
                    float half = radius * 0.12f;
                    canvas.drawBitmap(icon, null, new RectF(ix - half, iy - half, ix + half, iy + half), null);
                }
            }
            // Undoes the wheel rotation taken at the start of the draw.
            canvas.restore();
        }
    }
}

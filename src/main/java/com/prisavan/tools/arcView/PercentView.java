/*
 * Draws an animated gauge: a light track arc with an opening at the bottom and, over it, a colored
 * progress arc whose length and gradient depend on a percentage. setAngel or animateTo clamps the
 * percentage to 1–99, rebuilds listeners, handler and animator, and starts a 0→1 animation whose
 * every frame sets progress to fraction × percent and invalidates. onDraw recomputes size, centre
 * and radius, draws track then progress into an offscreen bitmap and copies it to the screen. When
 * the animation ends, a handler message strips the animator's listeners.
 */
package com.prisavan.tools.arcView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.talnono.R;

public class PercentView extends View {

    /**
     * Recreated on every onDraw; the progress paint's SRC_ATOP mode composites against this
     * bitmap, which at that point holds only the track.
     */
    public Bitmap buffer;
    public Canvas bufferCanvas;
    public Paint progressPaint;
    public Paint backgroundPaint;


    /**
     * 圆和view的边界间隔
     */
    public float margin;
    /**
     * 背景画笔宽度
     */
    public float backgroundStrokeWidth;
    /**
     * 动画画笔宽度
     */
    public float progressStrokeWidth;
    /**
     * 半径内缩量
     */
    public float innerPadding;
    /**
     * 动画画笔颜色
     */
    public int progressColor;

    public int trackColor;
    /**
     * 动画颜色2~4
     */
    public int gradientColor2, gradientColor3, gradientColor4;

    public int pointerColor;

    /**
     * 圆弧中心y
     */
    public int centerY;

    /**
     * view宽度
     */
    public int width;
    /**
     * view高度
     */
    public int height;

    /**
     * 半径
     */
    public float radius;

    /**
     * 默认22.5度，用于计算圆心位置
     */
    public double baseAngle = 22.5;
    /**
     * 默认开口角度20度
     */
    public double halfGapAngle = 20.0;

    public double percent = 0;//当前百分比
    public double progress;//动画进度
    public int duration = 2000;//动画时长

    public ValueAnimator.AnimatorUpdateListener updateListener;
    public ValueAnimator animator;
    public Animator.AnimatorListener animatorListener;

    public Handler handler;

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context);


    }

    /**
     * 初始化动画
     */
    public final void createAnimator() {
        // Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
        // post message 0; by the time the handler runs it, the field holds the new animator, whose
        // listeners it would strip.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
    }

    public final void initListeners() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction scales the target; with percent 60, halfway through gives
                // progress 30.
                progress = (Float) animation.getAnimatedValue() * percent;
                invalidate();
            }
        };
        animatorListener = new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // Message 0 is handled later and acts on whatever animator the field holds at that
                // time.
                Handler handler = getHandler(PercentView.this);
                handler.sendEmptyMessage(0);
            }

            public void onAnimationCancel(Animator animation) {
            }
        };
    }

    public final void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //结束动画
                    case 0:
                        animator.removeAllUpdateListeners();
                        animator.removeAllListeners();
                        break;
                    //继续动画
                    case 1:
                        invalidate();
                        break;
                    default:
                        break;
                }

            }
        };
    }

    public final void initDefaults(Context context) {

        progressPaint = new Paint();
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.RED);
        backgroundStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip);
        progressStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip);
        innerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip);
        margin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_4_dip);

        trackColor = Color.parseColor("#F0F0F0");
        progressColor = Color.parseColor("#FEC101");
        gradientColor2 = Color.parseColor("#ff5656");
        gradientColor3 = Color.parseColor("#fa4040");
        gradientColor4 = Color.parseColor("#FD2743");
        pointerColor = Color.parseColor("#FF00FF");
    }

    /**
     * 画百分比弧形
     */
    public final void drawProgress(double progress, double percent, Canvas canvas) {
        // 225 degrees stand for 100 percent, so progress 50 gives 112.5 degrees and the clamped
        // maximum of 99 gives 222.75.
        double progressAngel = 0.01 * progress * 225;
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The shader is chosen from the target percent, not the animated progress, so the color
        // scheme stays fixed for the whole animation.
        if (percent >= 0 && percent <= 20) {
            // 20及以下使用纯色
            progressPaint.setShader(null);
        } else if (percent > 20 && percent <= 60) {
            int[] colors = {progressColor, gradientColor2};
            // Sweep-gradient stops start at 3 o'clock and run clockwise, so .5 and .7 mean 180°
            // and 252°; the arc, starting at 160°, is plain progressColor up to 180°, blends to
            // gradientColor2 by 252° (92° into the sweep) and stays that color beyond.
            SweepGradient sweepGradient = new SweepGradient(width / 2, centerY, colors, new float[]{.5f, .7f});
            progressPaint.setShader(sweepGradient);

        } else if (percent > 60 && percent <= 90) {

            int[] colors = {progressColor, gradientColor2, gradientColor3};
            SweepGradient sweepGradient = new SweepGradient(width / 2, centerY, colors, new float[]{.5f, .7f, .8f});
            progressPaint.setShader(sweepGradient);

        } else if (percent > 90) {
            // Both ends are gradientColor4, so the gradient has no seam at 0°, which an arc
            // starting at 160° crosses once its sweep passes 200°.
            int[] colors = {gradientColor4, progressColor, progressColor, gradientColor2, gradientColor3, gradientColor4};
            SweepGradient sweepGradient = new SweepGradient(width / 2, centerY, colors, new float[]{.2f, .4f, .5f, .7f, .9f, 1});
            progressPaint.setShader(sweepGradient);

        }
        // Above 20 percent the sweep is shortened by baseAngle − halfGapAngle = 2.5°, above 90 by
        // twice that: percent 50 ends at 112.5 − 2.5 = 110° and percent 99 at 222.75 − 5 =
        // 217.75°, inside the 220° track.
        if (percent <= 10) {
            drawProgressArc((float) ((180 - halfGapAngle)), (float) progressAngel, canvas);
        } else if (percent > 10 && percent <= 20) {
            drawProgressArc((float) ((180 - halfGapAngle)), (float) progressAngel, canvas);
        } else if (percent > 20 && percent <= 60) {
            drawProgressArc((float) ((180 - halfGapAngle)), (float) (progressAngel - (baseAngle - halfGapAngle * 1)), canvas);
        } else if (percent > 60 && percent <= 90) {
            drawProgressArc((float) ((180 - halfGapAngle)), (float) (progressAngel - (baseAngle - halfGapAngle * 1)), canvas);
        } else {
            drawProgressArc((float) ((180 - halfGapAngle)), (float) (progressAngel - (baseAngle - halfGapAngle * 1) * 2), canvas);
        }
    }

    public final void drawProgressArc(float startAngel, float progressAngel, Canvas canvas) {
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(width / 2 - radius,
                centerY - radius,
                width / 2 + radius,
                centerY + radius);
        canvas.drawArc(oval, startAngel, progressAngel, false, progressPaint);
    }

    /**
     * 画未进行部分圆弧
     */
    public final void drawBackground(Canvas canvas) {
        // Only the values set last before drawing count: the track uses trackColor and the
        // progress stroke width, so it covers the same band the progress arc is composited onto.
        backgroundPaint.setColor(pointerColor);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(trackColor);
        backgroundPaint.setStrokeWidth(progressStrokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(width / 2 - radius,
                centerY - radius,
                width / 2 + radius,
                centerY + radius);
        // Starting at 160° and sweeping 220° clockwise ends at 20°, leaving a 140° opening at the
        // bottom.
        canvas.drawArc(oval, (float) (180 - halfGapAngle), (float) (halfGapAngle * 2 + 180), false, backgroundPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        // A fresh ARGB_8888 bitmap starts fully transparent, so SRC_ATOP finds only the track; the
        // view needs non-zero width and height, or createBitmap throws.
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        // Solves height = centerY × (1 + sin 22.5°); for a 200 px tall view sin 22.5° ≈ 0.383, so
        // centerY = (int)(200 / 1.383) = 144.
        centerY = (int) (height / (Math.sin(Math.toRadians(baseAngle)) + 1));
        radius = centerY - margin - innerPadding;

        // The track must be on the bitmap first, because the SRC_ATOP progress arc keeps only the
        // parts of itself that land on existing pixels.
        drawBackground(bufferCanvas);

        drawProgress(progress, percent, bufferCanvas);
        canvas.drawBitmap(buffer, 0, 0, null);

    }

    /**
     * 设置百分比（限制在1~99）并开始动画
     */
    public void setAngel(double angel) {
        // 0 becomes 1 and 150 becomes 99, so the arc is never empty and never fills the whole
        // track.
        if (angel < 1) {
            angel = 1;
        } else if (angel > 99) {
            angel = 99;
        }
        this.percent = angel;
        initListeners();
        initHandler();
        // Calling this again mid-animation cancels the running animator and restarts from zero
        // progress up to the new percent.
        createAnimator();
        animator.start();
    }

    public void setData(Context context) {
        // Only changes sizes; they take effect on the next onDraw, which this method does not
        // request.
        backgroundStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip);
        progressStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_6_dip);
        innerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_6_dip);
        margin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip);
    }

    public void animateTo(double percent, int animatorDuration) {
        duration = animatorDuration;
        if (percent < 1) {
            percent = 1;
        } else if (percent > 99) {
            percent = 99;
        }
        this.percent = percent;
        initListeners();
        initHandler();
        createAnimator();
        animator.start();
    }


    public static Handler getHandler(PercentView view) {
        return view.handler;
    }

    public static double getPercent(PercentView view) {
        return view.percent;
    }

    public static ValueAnimator getAnimator(PercentView view) {
        return view.animator;
    }

    public static void setProgress(PercentView view, double progress) {
        // Sets the drawn value without invalidating; a running animator overwrites it on its next
        // frame.
        view.progress = progress;
    }

}

/*
 * Circular progress view animated from a background thread. startAnimation stores the texts and
 * gradient stops, stops any running animation, and then steps primaryProgress and
 * secondaryProgress every 25 ms while posting redraws. onDraw draws a grey track as two arcs, a
 * blue arc for secondaryProgress starting at the bottom, and centred text: centerText, or the
 * progress number when it is empty, followed by bottomText, with an optional textType label above.
 * Detaching from the window interrupts the thread, which ends its loop.
 */
package cn.talnono.view;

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

/**
 * 消息圆形进度条
 */

public class RoundProgressBar extends View {
    //上下文
    private final Context context;
    //渐变位置的数量
    private final int segments = 2;
    //最大数量，也就是100%的位置
    private int maxProgress = 100;
    //第二层用户的进度
    private int secondaryProgress = 0;
    //第一层非用户的进度
    private int primaryProgress = 0;
    //圆中间的文字显示
    private String centerText = "";
    //除圆中间以外的文字内容
    private String bottomText = "      ";
    //绘制圆的矩形
    private final RectF arcBounds;
    //画笔
    private final Paint paint;
    //动画播放
    private Thread animThread;
    //渐变位置
    private float[] gradientPositions;

    private String textType = null;

    /**
     * Create a new mProgress bar with range 0...100 and initial progress of 0.
     *
     * @param context
     * @param attrs
     */
    public RoundProgressBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int diameter;
        // The square side is the shorter dimension, so a 300 by 200 view draws in a 200 px square
        // at the top-left.
        if (width != height) {
            diameter = Math.min(width, height);
            height = width = diameter;
        }

        //画进度圆环
        paint.setAntiAlias(true);
        //画笔颜色定义RGB
        paint.setColor(Color.parseColor("#e6e6e6"));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        //绘制的矩形左上角坐标
        arcBounds.left = 5;
        arcBounds.top = 5;
        //绘制的矩形宽高坐标
        arcBounds.right = width - 5;
        arcBounds.bottom = height - 5;
        //绘制圆心环
        canvas.drawArc(arcBounds, -90, ((float) primaryProgress / (float) maxProgress) * 360, false, paint);
        canvas.drawArc(arcBounds, 90, ((float) primaryProgress / (float) maxProgress) * 360, false, paint);

        //画进度圆环
        Paint shaderPaint = new Paint();
        shaderPaint.setStrokeWidth(5);
        shaderPaint.setStyle(Paint.Style.STROKE);
        shaderPaint.setAntiAlias(true);
        //绘制的矩形左上角坐标
        arcBounds.left = 5;
        arcBounds.top = 5;
        //绘制的矩形宽高坐标
        arcBounds.right = width - 5;
        arcBounds.bottom = height - 5;

        int wm = width / 2;
        int hm = height / 2;

        // Both colours are the same, so the arc is drawn in one colour. Before startAnimation,
        // gradientPositions is null and SweepGradient spaces the colours evenly.
        SweepGradient sweepGradient = new SweepGradient(wm, hm, new int[]{getContext().getResources().getColor(R.color.g3880e6)
                , getContext().getResources().getColor(R.color.g3880e6)}, gradientPositions);
        shaderPaint.setShader(sweepGradient);

        // Rotating by 90 degrees puts angle 0 at the bottom, so the blue arc starts at six o'clock
        // and sweeps clockwise. The rotation is undone right after so the text stays upright.
        canvas.rotate(90, wm, hm);
        canvas.drawArc(arcBounds, 0, ((float) secondaryProgress / (float) maxProgress) * 360, false, shaderPaint);
        canvas.rotate(-90, wm, hm);

        //画圆中间的数字
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        String secondaryProgressStr = secondaryProgress + "";
        // Text size scales with the half height: a 200 px view gives 100, or 50 when the number
        // has more than three characters.
        int textSize = hm;
        if (secondaryProgressStr.length() > 3) {
            textSize = height / 4;
        } else if (secondaryProgressStr.length() > 5) {
            textSize = height / 5;
        }
        // Width is measured at the same text size the centre text is drawn with.
        paint.setTextSize(textSize / 2);
        int centerTextWidth = (int) paint.measureText(TextUtils.isEmpty(centerText) ? secondaryProgressStr : centerText, 0, TextUtils.isEmpty(centerText) ? secondaryProgressStr.length() : centerText.length()) / 1;

        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(getContext().getResources().getColor(R.color.g3880e6));
        // With integer arithmetic, a textSize of 100 gives a bottom text size of 33 and a centre
        // text size of 50.
        paint.setTextSize(textSize * 5 / 15);

        int bottomTextWidth = (int) paint.measureText(bottomText, 0, bottomText.length()) / 1;

        // The centre text and the bottom text are centred together as one run, with the bottom
        // text starting 6 px after the centre text.
        int leftX = wm - (bottomTextWidth + centerTextWidth) / 2;

        canvas.drawText(bottomText, leftX + centerTextWidth + 6, hm + (textSize / 3) + 5, paint);

        //画文字类型
        if (!TextUtils.isEmpty(textType)) {
            paint.setColor(getContext().getResources().getColor(R.color.g3880e6));
            paint.setTextSize(textSize / 3);

            int textWidth = (int) paint.measureText(textType, 0, textType.length()) / 1;
            // textType sits near the top, with its baseline at 20 plus half the text size.
            canvas.drawText(textType, wm - textWidth / 2, 30 + textSize / 2 - 10, paint);
        }

        paint.setColor(getContext().getResources().getColor(R.color.g3880e6));
        paint.setTextSize(textSize / 2);
        canvas.drawText(TextUtils.isEmpty(centerText) ? secondaryProgressStr : centerText, leftX - 2, hm + (textSize / 3) + 5, paint);
    }

    public void setmTextType(String textType) {
        this.textType = textType;
    }

    /**
     * 进度变化渐变
     *
     * @param newProgress 新的进度值
     * @return 进度值的渐变值
     */
    private float[] computeGradientPositions(int newProgress) {
        // With two segments this gives 0 and half the progress fraction, so 60 of 100 gives 0 and
        // 0.3.
        float[] positions = new float[segments];
        for (int i = 0; i < positions.length; i++)
            positions[i] = (newProgress / (float) maxProgress) * ((float) i / (float) positions.length);
        return positions;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * 执行进度动画
     *
     * @param newProgress 新的进度值
     * @param bottomTxt   底部文字
     * @param centerText  中间文字
     */
    public void startAnimation(final int newProgress, String bottomTxt, String centerText) {
        gradientPositions = computeGradientPositions(newProgress);
        bottomText = bottomTxt;
        this.centerText = centerText;
        // Interrupting and joining the old thread before starting a new one keeps two threads from
        // writing the progress fields at once. The join runs on the caller's thread.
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
                // With maxProgress 100 the loop runs 101 steps of 25 ms, about 2.5 s. primary
                // follows i up to 50 and then holds, and secondary follows i up to newProgress and
                // then holds.
                for (int i = 0; i <= maxProgress; i++) {
                    if (i > maxProgress / 2) {
                        primaryProgress = maxProgress / 2;
                    } else {
                        primaryProgress = i;
                    }
                    if (i <= newProgress) {
                        secondaryProgress = i;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop and leaves the progress wherever it stopped.
                        e.printStackTrace();
                        break;
                    }
                }

            }
        });
        animThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupting here ends the loop, so the thread stops posting redraws for a view that is
        // no longer attached.
        if (animThread != null) {
            animThread.interrupt();
        }
    }

}

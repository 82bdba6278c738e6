/*
 * Draws a progress ring with a percentage and the label 学习进度 at its center. The constructor reads
 * radius, stroke width and three colors from the circleBarView attributes, then initPaints builds
 * the paints and text sizes from them. onDraw recomputes the center from the current size and
 * draws a thin background circle, a full ring, a progress arc over that ring and the two lines of
 * text. setProgress stores the value and requests a redraw.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


import cn.talnono.R;

/**
 * 圆环学习进度视图
 */
public class CirCleBarView extends View {
    public int backgroundColor;
    public int progressColor;
    public int ringColor;
    public Paint backgroundPaint;
    public Paint ringPaint;
    public int maxProgress = 100;
    public int progress;
    public Paint textPaint;
    public Paint subTextPaint;
    public float radius;
    public float strokeWidth;
    public float arcRadius;
    public int centerX;
    public int centerY;
    public Paint progressPaint;
    public float percentTextWidth;
    public float labelTextWidth;
    public float textHeight;

    public CirCleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * 初始化成员变量的值
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.circleBarView, 0, 0);
        // Styleable indexes follow the order of R.styleable.circleBarView: 0 background, 1
        // radius, 2 ring, 3 progress, 4 stroke width.
        radius = typedArray.getDimension(1, 100.0f);
        strokeWidth = typedArray.getDimension(4, 10.0f);
        backgroundColor = typedArray.getColor(0, Color.WHITE);
        progressColor = typedArray.getColor(3, Color.WHITE);
        ringColor = typedArray.getColor(2, Color.WHITE);
        typedArray.recycle();
        // The stroke is centered on the arc path. With radius 100 and stroke 10, the arc sits at
        // 105 and the ring covers 100 to 110, just outside the background circle.
        arcRadius = radius + strokeWidth / 2;
    }

    /**
     * 初始化所有与绘制有关的Paint类设置
     */
    @SuppressLint("ResourceAsColor")
    public final void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);// 设置抗锯齿
        backgroundPaint.setColor(backgroundColor);// 设置颜色
        // No stroke width is set, so the background circle is drawn as a hairline.
        backgroundPaint.setStyle(Style.STROKE);// 设置背景的Style

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.gf00000));
        // 设置文字大小，通过半径确定文字大小
        textPaint.setTextSize(radius / 2.0f);

        subTextPaint=new Paint();
        subTextPaint.setAntiAlias(true);
        subTextPaint.setStyle(Style.FILL);
        subTextPaint.setColor(getResources().getColor(R.color.gf00000));
        subTextPaint.setTextSize(radius/3.0f);

        FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Only the percentage paint's height is measured; onDraw uses it to place both baselines.
        textHeight=(int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    public void onDraw(Canvas paramCanvas) {
        // Recomputed on each draw, so after a resize the ring stays centered.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        /**
         * 圆心位于View中心
         * 通过传入的半径画背景百分比
         */
        paramCanvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        RectF rectFRing = new RectF();
        rectFRing.left = centerX - arcRadius;
        rectFRing.top = centerY - arcRadius;
        rectFRing.right = (centerX - arcRadius + 2 * arcRadius);
        rectFRing.bottom = (centerY - arcRadius + 2 * arcRadius);
        paramCanvas.drawArc(rectFRing, 0.0f, 360, false, ringPaint);
        // A negative progress draws only the background circle and the ring, with no arc or text.
        if (progress >= 0) {
            //(左, 上, 右, 下)
            RectF rectFProgress = new RectF();
            rectFProgress.left = centerX - arcRadius;
            rectFProgress.top = centerY - arcRadius;
            rectFProgress.right = (centerX - arcRadius+2*arcRadius);
            rectFProgress.bottom = (centerY - arcRadius+2*arcRadius);
            // The sweep starts at -90 degrees, the top, and runs clockwise. Float division keeps
            // fractions, so 25 of 100 sweeps 90 degrees. Values above maxProgress sweep more than
            // 360 degrees and draw a full circle.
            paramCanvas.drawArc(rectFProgress, -90.0F, (float) progress / maxProgress * 360.0F, false, progressPaint);
            String textPercent=progress+"%";
            percentTextWidth = textPaint.measureText(textPercent,0,textPercent.length());
            labelTextWidth = subTextPaint.measureText("学习进度",0,4);
            // With textHeight 60, the percentage baseline is centerY + 7.5 and the label baseline
            // is centerY + 50. Each line is centered horizontally by half its measured width.
            paramCanvas.drawText(textPercent,centerX-percentTextWidth/2, centerY+textHeight/8,textPaint);
            paramCanvas.drawText("学习进度",centerX-labelTextWidth/2, centerY+textHeight/1.2f,subTextPaint);
        }
    }

    public void setProgress(int paramInt) {
        progress = paramInt;
        // postInvalidate lets this be called from a thread other than the UI thread.
        this.postInvalidate();
    }
}

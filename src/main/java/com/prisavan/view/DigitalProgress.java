/*
 * Draws a ring progress indicator: a full background circle, an arc clockwise from the top in
 * proportion to now/max, and optional centred text. The setters only store values, and redraw must
 * be called to repaint. The ring's size comes from the measured width, so the drawing treats the
 * view as a square of that width.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class DigitalProgress extends View {

    public int now = 0;

    public int max = 60;

    public int ringBackgroundColor,//圆环背景颜色
    textColor,//数字颜色
            progressColor,//进度颜色
            textSize;
    public String text;

    /**
     * Stroke thickness in pixels; setWidth sets this, not the view width.
     */
    public int strokeWidth = 0;//圆环宽度

    public Paint paint;
    public Rect bounds;

    public int width = 0;//View宽度

    public DigitalProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    public final void initPaints (){
        paint = new Paint();
        bounds = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero max would divide by zero in the sweep, so nothing is drawn.
        if (max == 0){
            return;
        }

        paint.setStyle(Paint.Style.STROKE);//意味为空心
        paint.setStrokeWidth(strokeWidth);//圆环宽度
        paint.setColor(ringBackgroundColor);//圆环颜色
        // The radius is inset by half the stroke so that the stroke stays inside the view.
        canvas.drawCircle(width / 2, width / 2, width / 2 - strokeWidth / 2, paint);

        //弧线
        RectF rectF = new RectF(strokeWidth/2, strokeWidth/2, width-strokeWidth/2, width-strokeWidth/2);
        paint.setColor(progressColor);//进度颜色
        // The sweep uses integer arithmetic and starts at -90, which is 12 o'clock. With now=15
        // and max=60 it gives 90 degrees; with now=1 and max=7 the result is truncated to 51.
        canvas.drawArc(rectF, -90, 360 * now / max, false, paint);

        if (text != null && !"".equals(text)){
            // The stroke style is reset so the text is filled.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            Rect r = new Rect();
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.getTextBounds(text, 0, text.length(), r);
            paint.setColor(textColor);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Offsetting by half the font box height minus the bottom puts the middle of the text
            // box at the ring's centre.
            float baseY = rectF.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            canvas.drawText(text, rectF.centerX(), baseY, paint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is kept. A height smaller than the width would clip the ring.
        width = getMeasuredWidth();
    }

    /**
     * 刷新View
     */
    public void redraw(){
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setNow(int now) {
        this.now = now;
    }

    /**
     * Stores the ring colour only; the view's own background is unchanged.
     */
    public void setBackground(int ringBackgroundColor) {
        this.ringBackgroundColor = ringBackgroundColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWidth(int width) {
        this.strokeWidth = width;
    }
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}

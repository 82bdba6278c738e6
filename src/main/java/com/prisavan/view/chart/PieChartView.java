/*
 * Draws a ring chart of three percentage values, with a caption and the third value's percentage
 * centred inside the ring. setData stores the array and invalidates. onSizeChanged derives the
 * ring's bounding square from the view size. onDraw then calls drawPie, which paints a full
 * background ring, two overlapping arcs starting at the top, and two text lines. arcBounds is only
 * created in onSizeChanged, so drawing relies on a size pass having run first. Sweeps divide by a
 * fixed 100, and data is expected to hold at least three entries.
 */
package com.prisavan.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.talnono.R;

import java.util.Random;


/**
 * 扇形图
 */
public class PieChartView extends View {
    public Rect measureRect = new Rect();
    public Rect textBounds;
    public Rect clipRect = new Rect();
    public Context context;
    /**
     * 圆心坐标
     */
    public int centerX;
    public int centerY;
    /**
     * 环形半径
     */
    public float radius;
    public String[] levelLabels = {"掌握", "薄弱", "熟悉"};
    public int total = 100;
    public int[] data;
    /**
     * Colour order matches the data index: background ring, second segment, third segment.
     */
    public int[] arcColors = {getResources().getColor(R.color.gedf1f5), getResources().getColor(R.color.gfecc34), getResources().getColor(R.color.gff8212)};
    /**
     * Sweep angles in whole degrees, recomputed on every draw.
     */
    public int secondArcSweep, thirdArcSweep;
    public Paint arcPaint, textPaint, labelPaint;
    public Random random = new Random();
    public float textSize = 30;
    public float labelTextSize = 20;
    public int textColor = getResources().getColor(R.color.gff999999);
    public int labelColor = 0xff000000;
    /**
     * Ring thickness in pixels, also used as the arc paint's stroke width.
     */
    public float strokeWidth = 60;
    public RectF arcBounds;

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by their index within the PieChart styleable: 0 text colour, 1 text
        // size, 2 stroke width, 3 label colour, 4 label text size; missing ones keep the field
        // defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PieChart);
        textSize = typedArray.getDimension(1, textSize);
        labelTextSize = typedArray.getDimension(4, labelTextSize);
        strokeWidth = typedArray.getDimension(2, strokeWidth);
        textColor = typedArray.getColor(0, textColor);
        labelColor = typedArray.getColor(3, labelColor);
        typedArray.recycle();

        // Paints are built after the attributes are read so they pick up the styled sizes and
        // colours.
        initPaints();
    }

    public final void drawPie(Canvas c) {
        if (data == null || data.length == 0) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                // Index 0 paints a complete circle in the background colour, so any part not
                // covered by later arcs shows as the empty track.
                this.drawArc(c, 0, 360, arcColors[0]);

            } else if (i == 1) {
                // Covers the second and third shares together, with integer division per term; for
                // {40,35,25} this is 12600/100 + 9000/100 = 126 + 90 = 216 degrees.
                secondArcSweep = (data[1] * 360) / 100 + (data[2] * 360) / 100;
                this.drawArc(c, 270, secondArcSweep, arcColors[1]);
            } else if (i == 2) {
                // Drawn over the start of the second arc from the same 270-degree top position, so
                // the second colour stays visible only for data[1]'s part; with 25 this is 90
                // degrees.
                thirdArcSweep = (data[2] * 360) / 100;
                this.drawArc(c, 270, thirdArcSweep, arcColors[2]);
            }
        }
        textBounds = new Rect(); //计算文字范围
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(0);
        textPaint.setTypeface(Typeface.DEFAULT);
        String text = getProgressText();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt(); //获得文字上下左右的距离。
        // (height - bottom + top) / 2 - top places the baseline so the font box is vertically
        // centred; +60 then moves the caption below the centre.
        c.drawText(text, getMeasuredWidth() / 2 - textBounds.width() / 2, (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top + 60, textPaint);

        textPaint.setColor(getResources().getColor(R.color.gfd9409));
        textPaint.setTextSize(70);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Reads data[2] directly, so arrays shorter than three entries fail here.
        String text2 = data[2]+"%";
        textPaint.getTextBounds(text2, 0, text2.length(), textBounds);
        Paint.FontMetricsInt fontMetricsInt2 = textPaint.getFontMetricsInt(); //获得文字上下左右的距离。
        // Same centring as the caption, shifted 20 pixels up so the percentage sits above it.
        c.drawText(text2, getMeasuredWidth() / 2 - textBounds.width() / 2, (getMeasuredHeight() - fontMetricsInt2.bottom + fontMetricsInt2.top) / 2 - fontMetricsInt2.top - 20, textPaint);
    }

    private String getProgressText() {
        return "已掌握";
    }

    /**
     * 画进度条
     */
    public final void drawArc(Canvas c, float startAngle, float sweepAngle, int arcColor) {
        arcPaint.setColor(arcColor);
        // A zero sweep stays zero; any other sweep is widened by half a degree before drawing.
        if (sweepAngle != 0) {
            sweepAngle += 0.5f;
        }
        c.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
    }

    /**
     * 初始化画笔
     */
    public final void initPaints() {
        arcPaint = new Paint();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each arc end by half the stroke width beyond the swept angle.
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        labelPaint = new Paint();
        labelPaint.setStrokeWidth(2);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        this.context = getContext();

        // wrap_content
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            // Both dimensions are wrap_content, so a square of dpToPx(1800) is used; exact specs
            // keep the size from super.onMeasure.
            setMeasuredDimension(dpToPx(context, 1800), dpToPx(context, 1800));
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            // 指定了高度
            setMeasuredDimension(dpToPx(context, 1800), heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            // 指定了宽度
            setMeasuredDimension(widthSpecSize, dpToPx(context, 1800));
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取圆心的x坐标
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // 半径（圆环的外接矩形）
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 3;
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by display density and rounds half up; 1800 at density 3.0 gives 600.
        return (int) (dp / scale + 0.5f);
    }

    /**
     * 数据设置
     */
    public void setData(int[] data) {
        // Null or empty input is ignored and the previous data stays in place.
        if (data == null || data.length == 0) {
            return;
        }
        this.data = data;
        // total becomes the sum of all entries; {40,35,25} gives 100.
        total = 0;
        for (int i = 0; i < this.data.length; i++) {
            total = total + data[i];
        }
        invalidate();
    }
}

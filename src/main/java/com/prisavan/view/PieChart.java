/*
 * Draws a ring chart. setData stores the values and sums them into total. onSizeChanged places a
 * square arc box in the centre of the view, with a radius of a quarter of the shorter side. onDraw
 * then draws one stroked arc per value in its colors entry, running clockwise from the bottom.
 * Stroke width, text sizes and colours come from XML attributes, which the three-argument
 * constructor reads before building the paints. For each non-zero value, drawSliceLabel computes a
 * label point from the middle angle of its slice.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


import cn.talnono.R;

import java.util.Random;

/**
 * 饼状统计图控件
 */

public class PieChart extends View {
    public int centerX, centerY;
    public float radius;
    public Rect bounds = new Rect();  //value画笔的边界框
    public Rect textBounds = new Rect(); //label画笔的边界框
    public RectF arcBounds;
    public Paint arcPaint;  //饼状图区域画笔
    public Paint valuePaint;  //数值画笔
    public Paint labelPaint;  // Label画笔
    // 2、声明数据项名称变长数组 例如：熟悉，薄弱，掌握
    public String[] labels = {"掌握", "薄弱", "熟悉"};
    // 3、声明声明数据项值变长数组 例如：【80分，90分，50分】 *** 无需手动赋值
    public int[] values;
    // 4、声明总值 默认100
    public int total = 100;
    // 5、声明各块的颜色数组(数目与值的数目对应)
    public int[] colors = {getResources().getColor(R.color.gedf1f5),getResources().getColor(R.color.gfecc34),
            getResources().getColor(R.color.gff8212)};
    public Random random;
    public float valueTextSize = 50;
    public float labelTextSize = 20;
    public int valueTextColor = Color.BLACK;
    public int labelTextColor = Color.BLACK;
    public float strokeWidth = 60;
    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        random = new Random();
        // Attributes are read by index into the PieChart styleable array: 0 value colour, 1 value
        // text size, 2 stroke width, 3 label colour, 4 label text size. Each falls back to the
        // field's default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PieChart);
        valueTextSize = array.getDimension(1,valueTextSize);
        labelTextSize = array.getDimension(4,labelTextSize);
        strokeWidth = array.getDimension(2,strokeWidth);
        valueTextColor = array.getColor(0,valueTextColor);
        labelTextColor = array.getColor(3,labelTextColor);
        array.recycle();
        initPaints();
    }
    public final void drawPie(Canvas canvas){
        if(values == null || values.length == 0){
            return;
        }
        // Canvas angles run clockwise from three o'clock, so 90 starts the first slice at the
        // bottom. Each slice except the last gets ceil(360 × share) degrees, and the last takes
        // what remains up to 450 so the ring closes. Example: values 50, 30 and 20 give sweeps of
        // 180, 108 and 72.
        int start = 90;
        float sweep = 0;
        for (int i = 0; i < values.length; i++) {
            //百分比
            float percent = (float) values[i]/total;
            if(i == values.length - 1){
                sweep = 360+90-start;
            }else {
                sweep = (float) Math.ceil(360f*percent);
            }
            //绘制扇形
            drawSlice(canvas,start,sweep,colors[i]);
            start += sweep;
            //绘制百分比
            if (values[i] > 0) {
                // start now marks the end of the slice, so stepping back half the sweep gives its
                // middle in canvas angles. Adding 90 converts that to polarToCartesian angles,
                // which start at twelve o'clock. For the first slice of 50, 30, 20 the result is
                // 270, the left edge.
                float percentTextAngle = (start+90) - sweep/2.0f;
                drawSliceLabel(canvas,percentTextAngle,i,percent);
            }
        }
    }

    public final float[] polarToCartesian(float angle){
        // Angle 0 points straight up and grows clockwise: x uses sine, and y uses cosine
        // subtracted from the centre because screen y grows downward.
        float x = (float) (Math.sin(Math.toRadians(angle))*radius);
        float y = (float) (Math.cos(Math.toRadians(angle))*radius);
        return new float[]{centerX + x,centerY - y};
    }
    /**
     * 绘制饼状图
     * @param canvas
     * @param angleSweet 绘制角度位置
     * @param angleSweep 绘制角度跨度
     * @param pieColor   颜色
     */
    public final void drawSlice(Canvas canvas,float angleSweet,float angleSweep,int pieColor){
        arcPaint.setColor(pieColor);
        if (angleSweep != 0) {
            // Non-empty arcs are drawn half a degree longer, so each overlaps the start of the
            // next.
            angleSweep+=0.5F;
        }
       canvas.drawArc(arcBounds,angleSweet, angleSweep,false,arcPaint);
    }

    public final void drawSliceLabel(Canvas canvas,float angle,int index,float percent){
        float x = polarToCartesian(angle)[0];
        float y = polarToCartesian(angle)[1];
        // 注意：1、Paint只有setTextSize()设置字体大小 2、Paint属于画笔不是控件，所以没有paddingleft
        labelPaint.getTextBounds(labels[index],0,labels[index].length(),textBounds);
        // Shifts the point by the label's text height depending on the angle's quarter; angles up
        // to 90 leave it unchanged.
        if (angle > 90 && angle < 180) {
            y += textBounds.height();
        } else if (angle == 180){
            y += textBounds.height()/2;
        } else if (angle > 180 && angle < 270) {
            x -= textBounds.height();
        } else if (angle == 270){
            x -= textBounds.height();
        } else if (angle > 270 && angle < 360) {
            y -= textBounds.height();
        } else if (angle == 360){
            y -= textBounds.height()/2;
        } else if (angle > 360) {
            y -= textBounds.height();
        }
    }
    //初始化各个真服的画笔
    public final void initPaints(){
        arcPaint = new Paint();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        valuePaint = new Paint();
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(valueTextColor);

        labelPaint = new Paint();
        labelPaint.setStrokeWidth(2);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelTextColor);
    }

    public void setData(int[] value){
        // A null or empty array is ignored and the previous data is kept. Otherwise total becomes
        // the sum, replacing the default of 100.
        if (value == null || value.length==0){
            return;
        }
        this.values = value;
        total = 0;
        for (int i = 0; i < values.length; i++) {
            total += value[i];
        }
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }
    public Context context;
    public static int dpToPx(Context context, float dp) {
        return (int) (dp / context.getResources().getDisplayMetrics().density + 0.5f);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        context = getContext();
        // Any dimension in AT_MOST mode is replaced by dpToPx(1800); EXACTLY and UNSPECIFIED keep
        // what super.onMeasure chose.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(context,1800), dpToPx(context,1800));//在wrap_content情况下指定childview的大小
        }else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(context,1800), heightSize);
        }else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, dpToPx(context,1800));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;
        // The division is on ints, so the radius is truncated: a 1001 by 800 view gives a radius
        // of 200. A square box makes drawArc draw circular arcs.
        radius = Math.min(getMeasuredWidth(),getMeasuredHeight()) / 4;//饼图的半径
        arcBounds = new RectF(
                centerX-radius, centerY-radius, centerX+radius, centerY+radius
        );
    }
}

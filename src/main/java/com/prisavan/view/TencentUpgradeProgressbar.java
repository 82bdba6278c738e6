/*
 * Circular progress indicator drawn in onDraw as a filled disc, a grey track arc for the part not
 * yet reached, a coloured progress arc starting at the top, a small dot at the top edge and a
 * centred text label. The constructor reads radius, colours, progress, style, stroke width and
 * text from XML attributes, then builds the paints once. onMeasure must run before onDraw, because
 * it computes arcRect, the square box the arcs use, and the view size used to centre the text.
 * Progress is measured in degrees, and the label is not derived from it here.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.talnono.R;

public class TencentUpgradeProgressbar extends View {
    /**
     * Radius in pixels of the filled disc; 80 when the attribute is missing.
     */
    public float radius;

    public Paint dotPaint, arcPaint, progressPaint;

    public RectF arcRect;

    public int strokeWidth = 5;

    public int centerX, centerY;

    public int primaryColor = Color.parseColor("#ffaf33");

    public int trackColor = Color.parseColor("#dadada");

    public int progressColor = Color.parseColor("#ffaf33");

    public int viewWidth, viewHeight;

    public Paint textPaint = null;
    public float textSize = 20;
    public int textColor = trackColor;

    /**
     * Sweep of the progress arc in degrees, so 360 is a full ring; e.g. 90 fills the quarter from
     * the top clockwise to the right side.
     */
    public int progress = 0;

    public Paint.FontMetrics fontMetrics = null;

    public String text = "0%";


    public Paint.Style style = Paint.Style.STROKE;


    public TencentUpgradeProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentUpgradeProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.upgradeProgressbarAttrs);

        // Attribute indexes follow the order of R.styleable.upgradeProgressbarAttrs: 0 radius, 1
        // track colour, 2 progress, 3 progress colour, 4 style, 5 stroke width, 6 text, 7 text
        // colour, 8 text size.
        radius = typedArray.getDimension(0, 80);
        textSize = typedArray.getDimension(8, textSize);
        textColor = typedArray.getColor(7, textColor);
        // A missing text attribute keeps the default label.
        text = typedArray.getString(6) == null ? text : typedArray.getString(6);
        strokeWidth = typedArray.getInteger(5, strokeWidth);
        trackColor = typedArray.getColor(1, trackColor);
        progressColor = typedArray.getColor(3, progressColor);
        progress = typedArray.getInt(2, progress);

        // Style value 0 draws stroked rings; any other value fills the arcs, and drawArc then
        // joins them to the centre as wedges.
        style = typedArray.getInt(4, 0) == 0 ? Paint.Style.STROKE : Paint.Style.FILL;
        typedArray.recycle();
        initPaints();
    }


    /**
     * primaryColor colours the disc and the dot, while the arc paint takes the XML style and
     * stroke width and has its colour switched between track and progress on each draw.
     */
    public final void initPaints() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(primaryColor);
        dotPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(primaryColor);
        progressPaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setColor(trackColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(style);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circles are centred on the current view size, while the text below is centred on the
        // size saved in onMeasure.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 设置圆的颜色
        progressPaint.setColor(primaryColor);

        // 绘制圆
        canvas.drawCircle(centerX, centerY, radius, progressPaint);

        // 设置背景环的背景色
        arcPaint.setColor(trackColor);
        // The track starts where the progress arc ends; e.g. progress 90 draws it from the right
        // side around for 270 degrees back to the top, and at 360 or more it is skipped.
        if (progress < 360) canvas.drawArc(arcRect, progress + 270, 360 - progress, style == Paint.Style.FILL, arcPaint);

        arcPaint.setColor(progressColor);

        // 画和起点园
        canvas.drawArc(arcRect, 270, progress, style == Paint.Style.FILL, arcPaint);
        dotPaint.setColor(primaryColor);

        // The dot is placed against the view's top edge with radius strokeWidth + 5; in a square
        // view its centre lies on the top of the arc.
        canvas.drawCircle(centerX, strokeWidth + 5, strokeWidth + 5, dotPaint);

        fontMetrics = textPaint.getFontMetrics();
        float widthText = textPaint.measureText(text);
        // Ascent is negative, so this sum is negative for most fonts, and subtracting half of it
        // lowers the baseline so the text is centred vertically.
        float heightText = (textPaint.ascent() + textPaint.descent());
        canvas.drawText(text, viewWidth / 2 - (widthText / 2f), viewHeight / 2 - (heightText / 2f), textPaint);
    }

    /**
     * 根据宽高计算圆弧所在的区域
     * @param measureSpecWidth
     * @param measureSpecHeight
     */

    @Override
    public void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        // Sizes come straight from the specs before super applies its own rules, so arcRect fits
        // the space the parent offers.
        viewHeight = MeasureSpec.getSize(measureSpecHeight);
        viewWidth = MeasureSpec.getSize(measureSpecWidth);

        // The arc box is a square with the shorter side's length, centred along the longer side
        // and inset by strokeWidth; e.g. 200 by 300 with stroke 5 gives RectF(5, 55, 195, 245).
        if(viewHeight > viewWidth){
            arcRect = new RectF(strokeWidth, viewHeight / 2 - viewWidth / 2 + strokeWidth, viewWidth - strokeWidth, viewHeight / 2 + viewWidth / 2 - strokeWidth);
        }
        else if(viewWidth > viewHeight){
            arcRect = new RectF(viewWidth / 2 - viewHeight / 2 + strokeWidth, strokeWidth, viewWidth / 2 + viewHeight / 2 - strokeWidth, viewHeight - strokeWidth);
        }
        else{
            // A square view gets 5 more pixels of inset, matching the top dot's radius of
            // strokeWidth + 5.
            arcRect = new RectF(strokeWidth + 5, strokeWidth + 5, viewWidth - strokeWidth - 5, viewHeight - strokeWidth - 5);
        }
        super.onMeasure(measureSpecWidth, measureSpecHeight);
    }
}

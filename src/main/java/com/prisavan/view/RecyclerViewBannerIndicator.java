/*
 * Draws a centred row of count dots for a banner, painting the dot at position with the selected
 * color and radius. setNumber sets the dot count and resets the highlight to the first dot, and
 * setPosition moves the highlight and requests a redraw.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.talnono.R;

/**
 * 轮播图的圆点指示器
 */

public class RecyclerViewBannerIndicator extends View {
    public Paint paint;
    public float normalRadius;
    public float selectedRadius;
    public int count;
    public float spacing;
    public int position = 0;
    public int selectedColor;
    public int normalColor;

    public RecyclerViewBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewBannerIndicator);
        // Defaults apply when an attribute is absent: red for selected, black for normal, and
        // radii and spacing of 10, 12 and 20 raw pixels.
        selectedColor = ta.getColor(0, 0xffff0000);
        normalColor = ta.getColor(3, 0xff000000);
        normalRadius = ta.getDimension(4, 10);
        selectedRadius = ta.getDimension(1, 12);
        spacing = ta.getDimension(2, 20);
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //每个点的宽度
        float radius = normalRadius * 2;
        //整合点所占宽度
        float drawWidth = radius * count + (spacing * (count - 1));
        //起始 X 坐标
        float startX = getWidth() / 2 - drawWidth / 2;
        canvas.save();
        for (int i = 0; i < count; i++) {
            // Centers are spaced by the normal dot width plus spacing. The selected dot reuses the
            // same center with its own radius, so a larger one eats into the gap. Example: count
            // 3, normalRadius 10, spacing 20 and width 300 give a 100 px row starting at 100, with
            // centers at 110, 150 and 190.
            if (i == position) {//焦点
                paint.setColor(selectedColor);
                canvas.drawCircle(startX + (2 * i + 1) * normalRadius + i * spacing, getHeight() / 2, selectedRadius, paint);
            } else {
                paint.setColor(normalColor);
                canvas.drawCircle(startX + (2 * i + 1) * normalRadius + i * spacing, getHeight() / 2, normalRadius, paint);
            }
        }
        canvas.restore();
    }

    public void setNumber(int number) {
        this.count = number;
        setPosition(0);
    }

    public void setPosition(int position) {
        // A position outside 0 to count-1 highlights no dot.
        this.position = position;
        invalidate();
    }
}

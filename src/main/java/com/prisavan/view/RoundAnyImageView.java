/*
 * An ImageView that clips its drawing to a rectangle whose four corners can each have their own
 * radius. initAttributes reads the radii from styled attributes and lets any corner left at the
 * default take topLeftRadius. onLayout stores the view size, and onDraw builds a path from that
 * size and the radii and clips to it before the image is drawn. A view too small for its radii is
 * drawn unclipped.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.talnono.R;

/**
 * 可以自定义部分圆角的ImageView
 *
 **/
public class RoundAnyImageView extends AppCompatImageView {
    public float viewWidth;
    public float viewHeight;
    /**
     * The default, in pixels, for every corner attribute; it also marks a corner as not set.
     */
    public int defaultRadius = 8;
    public int topLeftRadius = 8; // 各角未单独设置时使用的圆角半径
    public int bottomLeftRadius; // 左上角圆角半径
    public int roundRadius; // 右上角圆角半径
    public int bottomRightRadius; // 右下角圆角半径
    public int topRightRadius; // 左下角圆角半径

    public RoundAnyImageView(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public RoundAnyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public RoundAnyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     *
     * @param context
     * @param attrs
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAnyImageView); // 获取styleable中的属性集
        // Dimensions arrive as whole pixels. Any corner that reads exactly defaultRadius, whether
        // unset or set to 8 px, is replaced by topLeftRadius, so with topLeftRadius 20 and nothing
        // else set, all four corners become 20.
        topLeftRadius = typedArray.getDimensionPixelOffset(0, defaultRadius);
        bottomLeftRadius = typedArray.getDimensionPixelOffset(2, defaultRadius);
        roundRadius = typedArray.getDimensionPixelOffset(4, defaultRadius);
        bottomRightRadius = typedArray.getDimensionPixelOffset(3, defaultRadius);
        topRightRadius = typedArray.getDimensionPixelOffset(1, defaultRadius);
        if (defaultRadius == bottomLeftRadius) {
            bottomLeftRadius = topLeftRadius;
        }
        if (defaultRadius == roundRadius) {
            roundRadius = topLeftRadius;
        }
        if (defaultRadius == bottomRightRadius) {
            bottomRightRadius = topLeftRadius;
        }
        if (defaultRadius == topRightRadius) {
            topRightRadius = topLeftRadius;
        }
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // By the path below, bottomLeftRadius shapes the top-left corner, roundRadius the
        // top-right, bottomRightRadius the bottom-right and topRightRadius the bottom-left. These
        // sums are the largest left plus right radii and top plus bottom radii. With all radii at
        // 8, widthTemp is 16, so a 12 px-wide view skips clipping; height must exceed heightTemp
        // strictly.
        int widthTemp = Math.max(bottomLeftRadius, topRightRadius) + Math.max(roundRadius,
                bottomRightRadius);
        int heightTemp = Math.max(bottomLeftRadius, roundRadius) + Math.max(topRightRadius,
                bottomRightRadius);
        if (viewWidth >= widthTemp && viewHeight > heightTemp) {
            // 按部分圆角处理显示区域，其他区域透明显示
            Path roundPath = new Path();
            float width = viewWidth;
            float height = viewHeight;

            // Each corner is a quadratic curve with the corner point as its control, which
            // approximates a circular arc rather than tracing one.
            roundPath.moveTo(bottomLeftRadius, 0);
            roundPath.lineTo(width - roundRadius, 0);
            roundPath.quadTo(width, 0, width, roundRadius);
            roundPath.lineTo(width, height - bottomRightRadius);
            roundPath.quadTo(width, height, width - bottomRightRadius, height);
            roundPath.lineTo(topRightRadius, height);
            roundPath.quadTo(0, height, 0, height - topRightRadius);
            roundPath.lineTo(0, bottomLeftRadius);
            roundPath.quadTo(0, 0, bottomLeftRadius, 0);
            canvas.clipPath(roundPath);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout the stored size is 0, so onDraw skips clipping until then.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}

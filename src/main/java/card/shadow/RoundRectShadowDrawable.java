/*
 * Static helpers compute how much padding a card keeps around its content for a shadow of a given
 * size. ShadowCardDelegate rounds these values up to whole pixels when compat padding is on.
 */
package card.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class RoundRectShadowDrawable extends Drawable {
    /**
     * 计算得出的系数，用于阴影占位
     */
    public static final double COS45 = Math.cos(Math.toRadians(45));


    /**
     * With overlap prevention, 1 - COS45 ≈ 0.293 of the shadow is added. Radius 8 and shadowSize
     * 10 give 8 + 2.93 ≈ 10.93; without it the result is just 8.
     */
    public static float horizontalPadding(float radius, float shadowSize, boolean preventCornerOverlap) {
        if (preventCornerOverlap) {
            return (float) (radius + (1 - COS45) * shadowSize);
        } else {
            return radius;
        }
    }
    /**
     * The radius term is scaled by 1.5, so radius 8 and shadowSize 10 give 12 + 2.93 ≈ 14.93.
     */
    public static float verticalPadding(float radius, float shadowSize, boolean preventCornerOverlap) {
        if (preventCornerOverlap) {
            return (float) (radius * (1.5f) + (1 - COS45) * shadowSize);
        } else {
            return radius * (1.5f);
        }
    }
    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}

/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle covering the bounds. Each bounds
 * change rebuilds the shader matrix to stretch the whole bitmap onto the bounds without keeping
 * its aspect ratio. draw paints only that rectangle with the current radius. Intrinsic size is the
 * bitmap's size scaled to the display density. A null bitmap draws nothing and reports -1.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A bitmap drawn with rounded corners, scaled to the drawable's bounds. */
public class CircularDrawable extends Drawable {

    private final Bitmap bitmap;
    /**
     * Anti-aliasing smooths the curved corners, and bitmap filtering smooths the scaling.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final int width;
    private final int height;
    /**
     * 0 until setRadius is called, which gives square corners. A radius of half the side makes a
     * circle, for example 50 on 100x100 bounds.
     */
    private float radius;

    public CircularDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = res.getDisplayMetrics().densityDpi;
        // -1 tells layouts the drawable has no intrinsic size.
        this.width = bitmap == null ? -1 : bitmap.getScaledWidth(density);
        this.height = bitmap == null ? -1 : bitmap.getScaledHeight(density);
        if (bitmap != null) {
            // The FILL mapping covers the rectangle exactly, so CLAMP's repeated edge pixels never
            // show.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /** 圆角半径（像素） */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // Example: a 200x100 bitmap in 100x100 bounds scales x by 0.5 and y by 1, squeezing
            // the image horizontally.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
            // The shader is non-null here because the constructor sets it whenever the bitmap is
            // non-null.
            paint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the area outside the rounded corners stays transparent
        // whatever the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}

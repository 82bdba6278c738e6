/*
 * An ImageView that paints its drawable through a bitmap shader into a rounded rectangle filling
 * the view, in place of the normal ImageView drawing. onDraw turns the drawable into a bitmap with
 * toBitmap, scales it to cover the view and fills a rounded rectangle of borderRadius with it.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片圆角
 *
 *
 */

public class RoundImageView extends ImageView {
    /**
     * Corner radius in pixels. setBorderRadius does not redraw, so a new value shows on the next
     * draw.
     */
    public int borderRadius=50;
    public Paint paint;
    public BitmapShader shader;
    public Matrix matrix=new Matrix();
    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }
    // 把Drawable转换为Bitmap对象，便于创建BitmapShader对象
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // 处理没有固定尺寸的Drawable对象
        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(getDrawable()==null){
            return;
        }
        Bitmap bitmap=toBitmap(getDrawable());
        shader=new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio is used so the bitmap covers the view. The matrix has no offset, so
        // overflow is cut from the right or bottom. Example: a 200x100 bitmap in a 100x100 view
        // keeps scale 1 and shows its left half, and a 50x50 bitmap gets scale 2.
        float scale=1f;
        if (bitmap.getWidth()!=getWidth()||bitmap.getHeight()!=getHeight()){
            float scale_x=1f*getWidth()/bitmap.getWidth();
            float scale_y=1f*getHeight()/bitmap.getHeight();
            scale=Math.max(scale_x,scale_y);
        }
        matrix.setScale(scale,scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // 圆角矩形
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // super.onDraw is not called, so the view's scaleType has no effect on what is shown.
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
    }
}

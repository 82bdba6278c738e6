/*
 * Glide bitmap transformation that redraws the source into a bitmap of the same size and ARGB_8888
 * config as a rounded rectangle. The corner radius is converted from dp to pixels once, in the
 * constructor.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片圆角
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Corner radius in pixels, used as both the x and y radius.
     */
    public float radius = 0.0f;

    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        this.radius = DensityUtil2.dpToPx(context, dp);
    }


    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the output keeps the source size.
        return roundBitmap(pool, toTransform);
    }

    public final Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled bitmap of the same size and config when the pool has one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            // If no suitable bitmap is found in the pool, create a new one
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The rectangle equals the bitmap bounds, so the shader maps pixels one to one; only the
        // areas outside the rounded corners are left undrawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return result;
    }


    @Override
    public String getId() {
        // The rounded radius is part of the id, so Glide caches each radius separately.
        return getClass().getName() + Math.round(radius);
    }
}

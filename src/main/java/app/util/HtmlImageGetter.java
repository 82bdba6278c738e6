/*
 * Supplies images for Html text: each source first gets an empty placeholder drawable, Glide loads
 * the bitmap in the background, and then the placeholder is filled and the TextView text is reset
 * so layout picks up the new size.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;

public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Points to the placeholder from the most recent getDrawable call.
     */
    @SuppressWarnings("deprecation")
    public CachedBitmapDrawable drawable = null;
    public TextView textView;
    public Context mContext;

    public HtmlImageGetter(Context context, TextView textView) {
        this.textView = textView;
        this.mContext = context;
    }

    /**
     * @param bitmap 原图片
     * @return 调整后的图片
     */
    public final Bitmap resizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("width", "width:" + width);
        Log.e("height", "height:" + height);
        Matrix m = new Matrix();
        // Each factor divides a size by itself, so both are 1.0, and a 300x200 input gives a
        // 300x200 copy.
        float scaleWidht = ((float) width) / width;
        float scaleHeight = ((float) height) / height;
        m.postScale(scaleWidht, scaleHeight);
        Bitmap resizeBit = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        int nw = resizeBit.getWidth();//resize后的图片宽度
        int nh = resizeBit.getHeight();
        Log.e("newWidth", "newWidth" + resizeBit.getWidth());
        Log.e("newHeight", "newHeight" + resizeBit.getHeight());
        return resizeBit;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A new placeholder for each source keeps parallel loads from writing into the same
        // drawable; its bounds stay empty until the bitmap arrives.
        final CachedBitmapDrawable current = new CachedBitmapDrawable();
        drawable = current;

        Glide.with(mContext).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                current.bitmap = resizeBitmap(bitmap);
                current.setBounds(0, 0, resizeBitmap(bitmap).getWidth(), resizeBitmap(bitmap).getHeight());
                textView.invalidate();
                // Setting the same text again runs layout again, so the span is measured with its
                // new bounds; invalidate alone only redraws.
                textView.setText(textView.getText());
            }
        });

        return drawable;
    }

    //自定义空Drawable，然后在draw中把图片画上去
    @SuppressWarnings("deprecation")
    public class CachedBitmapDrawable extends BitmapDrawable {
        /**
         * Null until Glide delivers the image; draw then paints it at the canvas origin with the
         * drawable's paint.
         */
        public Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

}

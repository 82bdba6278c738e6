/*
 * Takes a bitmap snapshot of a view. It first crops the whole window's drawing to the view's
 * visible on-screen rectangle. If that throws, for example because a zero-size visible area cannot
 * make a bitmap, it draws just the view onto white, scaled down when computeScale exceeds 1. It
 * returns null when both attempts fail.
 */
package com.getui.gs.ias.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

/**
 * 获取View的快照
 */
public class ViewCapture {

    private static float widthRatio = -1;
    private static float heightRatio = -1;

    public static Bitmap captureView(View view) {
        Bitmap snapshot = null;
        try {
            // The fallback in the catch runs for any Throwable, including out-of-memory errors
            // from the first bitmap.
            snapshot = createBitmap(view);
        } catch (Throwable e) {
            try {
                double scale;
                int originWidth = view.getWidth(), originHeight = view.getHeight();
                scale = computeScale(view);
                int bitmapWidth = (int) (view.getWidth() / scale);
                int bitmapHeight = (int) (view.getHeight() / scale);
                snapshot = Bitmap.createBitmap(bitmapWidth,
                        bitmapHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(snapshot);

                // Maps full view coordinates onto the reduced bitmap, using each axis's own
                // integer-truncated ratio.
                canvas.scale((float) bitmapWidth / originWidth, (float) bitmapHeight / originHeight);
                canvas.drawColor(Color.WHITE);

                view.draw(canvas);
            } catch (Exception e2) {
                Logger.logThrowable(e2);
                return null;
            }
        }
        return snapshot;
    }

    // 截取屏幕
    private static Bitmap createBitmap(View view) {
        Bitmap bitmap;
        View rootView = view.getRootView();
        Rect frame = new Rect();
        view.getGlobalVisibleRect(frame);

        int width = frame.width();
        int height = frame.height();

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        // Shifts the root view's drawing so the view's global top-left lands at the bitmap origin,
        // and clips the drawing to the view's frame.
        c.translate(-frame.left, -frame.top);
        c.clipRect(frame);
        rootView.draw(c);
        return bitmap;
    }

    // 计算缩放因子
    private static double computeScale(View view) {
        double ratioHeight;
        double ratioWidth;

        // If height/heightRatio is 2 and width/widthRatio is 1.5, the scale is 2, so an 800x600
        // view becomes 400x300. When neither ratio exceeds 1 the scale is 1, so the bitmap is
        // never enlarged.
        ratioHeight = view.getHeight() / heightRatio;
        ratioWidth = view.getWidth() / widthRatio;

        if (ratioHeight > 1 || ratioWidth > 1) {
            return Math.max(ratioHeight, ratioWidth);
        } else {
            return 1;
        }
    }
}

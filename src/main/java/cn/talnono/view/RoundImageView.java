/*
 * Volley NetworkImageView that draws its drawable clipped to a rectangle with rounded top corners
 * and square bottom corners. onMeasure keeps bounds equal to the measured size, and onDraw
 * rebuilds the rounded path from bounds on every frame, then draws the drawable through the image
 * matrix inside that clip. Nothing is drawn while the drawable is missing or has zero intrinsic
 * width or height.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class RoundImageView extends NetworkImageView {
        //圆角弧度
          private final int radius = 10;
          private RectF bounds = new RectF();
          private Paint paint = new Paint();
          private Path path = new Path();
          public RoundImageView(Context context) {
              super(context);
              init();
          }
           public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
              super(context, attrs, defStyle);
              init();
          }
         public RoundImageView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
                init();
          }
      public void init(){}
         @Override
                 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                           // Refreshed on every measure so the rounded path follows size changes.
                           bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                 }
         @Override
                   protected void onDraw(Canvas canvas) {
                          Drawable drawable = getDrawable();
                           if (drawable == null) {
                              return;
                          }
                  if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                              return;
                          }
           paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                           paint.setAntiAlias(true);
                           paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.save();
                          path.reset();
                 // Clipping to the just-reset, empty path is undone by the restore two
                 // steps below.
                 canvas.clipPath(path);
                               // The eight values are x,y radius pairs for the top-left,
                               // top-right, bottom-right and bottom-left corners, so only the top
                               // two corners are rounded.
                               float[] radians = new float[]{radius*1.2f
                                                        ,radius*1.2f
                                                        ,radius*1.2f
                                                        ,radius*1.2f
                                                        ,0 ,0,0,0};
                    path.addRoundRect(bounds, radians, Path.Direction.CCW);
             // Going back to the saved state drops the empty clip, then the clip is narrowed to the rounded rect.
             canvas.restore();
             canvas.save();
             canvas.clipPath(path);
              // The path is filled with a MULTIPLY paint before the image. The transfer mode is
              // then cleared so the drawable itself draws normally.
              canvas.drawPath(path, paint);
                      paint.setXfermode(null);
                              Matrix matrix = getImageMatrix();
                                   if (matrix != null) {
                                     // Applying the image matrix places the drawable with the same
                                     // scale and offset the ImageView would use.
                                     canvas.concat(matrix);
                                  }
                    drawable.draw(canvas);
                      // This restore pairs with the second save and removes the clip for anything
                      // drawn later.
                      canvas.restore();
                  }
          }

/*
 * TextView that, while showPoint is set, paints a small red dot after its text, touching the right
 * edge a quarter of the way down.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.DensityUtil2;

public class RedPointTextView extends TextView {

	private boolean showPoint = false;
	
	public RedPointTextView(Context context) { 
		 super(context);
	}
 
	public RedPointTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 if (!showPoint) {
			 return;
		 }
		 
		 // Flag 1 is anti-aliasing. The dot is centred one radius in from the right edge.
		 Paint paint = new Paint(1); 
		 paint.setColor(Color.RED);
		 float radius = DensityUtil2.dpToPx(getContext(), 3.0F);
        canvas.drawCircle(canvas.getWidth() - radius, canvas.getHeight() / 4, radius, paint);
	}

	/**
	 * Using postInvalidate lets this be called from a non-UI thread.
	 */
	public void setShow(boolean show) {
		this.showPoint = show;
		this.postInvalidate();
	}
}

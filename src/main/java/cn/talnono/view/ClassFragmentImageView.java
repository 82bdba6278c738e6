/*
 * Network image view whose measured height follows the loaded drawable's aspect ratio at the given
 * width; with no drawable it falls back to the parent's measuring.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 高度按图片的宽高比随宽度缩放
 */
public class ClassFragmentImageView extends NetworkImageView {

	public ClassFragmentImageView(Context context) {
		super(context);
	}

	public ClassFragmentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable mDrawable = getDrawable();
		if (mDrawable != null) {
			// The width spec's size is used whatever its mode.
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 720 and a 400×300 image give ceil(720 × 300 / 400) = 540.
			int height = (int) Math.ceil((float) width * (float) mDrawable.getIntrinsicHeight() / (float) mDrawable.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

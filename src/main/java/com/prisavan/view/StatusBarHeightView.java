/*
 * A LinearLayout sized against the system status bar. Construction reads the platform
 * status_bar_height dimension and the StatusBarHeightView mode attribute. Mode 0 makes onMeasure
 * fix this view's height to the status bar height, and mode 1 instead adds a top padding of that
 * height and measures normally.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.talnono.R;

public class StatusBarHeightView extends LinearLayout {
	public int statusBarHeight;
	public int statusBarMode;// 0=高度等于状态栏高度，1=顶部留出状态栏高度的内边距

	public StatusBarHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public final void initAttributes(AttributeSet attrs) {
		// Looks up the platform's own dimension by name. If it isn't found, resourceId is 0 and
		// statusBarHeight stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		if (attrs != null) {
			TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs,
					R.styleable.StatusBarHeightView);
			// Index 0 of the styleable, defaulting to mode 0 when the attribute is absent.
			statusBarMode = styledAttributes.getInt(0, 0);
			styledAttributes.recycle();
		}
		// Padding is applied only here, so changing statusBarMode after construction won't add or
		// remove it.
		if (statusBarMode == 1) {
			this.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (statusBarMode == 0) {
			// Width follows the parent's spec. super.onMeasure is skipped in this mode, so
			// children are not measured.
			int width = LinearLayout.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			setMeasuredDimension(width, statusBarHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

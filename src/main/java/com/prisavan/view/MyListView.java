/*
 * ListView that by default measures to the height of all its rows, falls back to the parent's
 * height spec while its empty view is visible, swallows move events so dragging does not scroll
 * it, and reports press down and up to downListener.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 自定义ListView
 *
 */
public class MyListView extends ListView {

	public OnTouchStateListener downListener;// ListView触摸监听事件

	public boolean fillHeight = true;// 是否填充高度

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View getEmptyView() {
		// fillHeight changes only when getEmptyView is called, and the next measure uses the new
		// value.
		if (super.getEmptyView().getVisibility() == View.VISIBLE) {
			fillHeight = false;
		} else {
			fillHeight = true;
		}
		return super.getEmptyView();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				fillHeight ? View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						View.MeasureSpec.AT_MOST) : heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Move events return true before the listener and before ListView's own handling see them.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		if (downListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downListener.onPressChanged(true);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				downListener.onPressChanged(false);
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setDownListener(OnTouchStateListener downListener) {
		this.downListener = downListener;
	}

	public interface OnTouchStateListener {
		void onPressChanged(boolean isPressed);
	}
}

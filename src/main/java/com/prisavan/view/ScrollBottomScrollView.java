/*
 * Notifies a listener once each time the scroll view's first child is scrolled exactly to its
 * bottom. bottomCount counts consecutive scroll events at the bottom and resets on any other
 * position, so the listener fires again only after the user leaves the bottom and comes back.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {

	public int bottomCount;

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 滑动事件
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The view expects a child at index 0.
		View view = getChildAt(0);
		// An exact match: the visible height plus the scroll offset equals the child's height.
		if (getHeight() + getScrollY() == view.getHeight()) {
			bottomCount++;
			// Only the first event at the bottom fires, and nothing happens while listener is
			// null.
			if (1 == bottomCount && null != listener) {
				listener.onScrollBottom();
			}
		} else {
			bottomCount = 0;
		}
	}

	/**
	 * 监听滑动到底的事件
	 */
	public OnScrollBottomListener listener;

	public interface OnScrollBottomListener {
		public void onScrollBottom();
	}
}

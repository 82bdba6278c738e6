/*
 * A ViewPager whose swipe paging can be turned off. While scrollEnabled is false, both touch
 * methods return false without calling the ViewPager, so touches are not intercepted or consumed
 * and pass on to other views.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPager extends ViewPager {

	public boolean scrollEnabled = true;

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// && short-circuits, so when scrolling is disabled ViewPager never sees the event.
		return (this.scrollEnabled) && (super.onInterceptTouchEvent(event));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (this.scrollEnabled) && (super.onTouchEvent(event));
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Sets whether swiping changes pages; the flag is read on each touch event.
	 */
	public void setScanScroll(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
}

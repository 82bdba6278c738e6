package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside a vertical scroll view: it takes sideways drags for itself, and
 * resetHeight(position) sizes it to that page's content so the scroll view scrolls the whole page.
 */
public class HorizontalInnerViewPager extends ViewPager {

    private float downX;
    private float downY;

    public HorizontalInnerViewPager(Context context) {
        super(context);
    }

    public HorizontalInnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean sideways = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
                getParent().requestDisallowInterceptTouchEvent(sideways);
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives the pager the height the page's content wants at the pager's width; a page not
     * created yet leaves the height as it is.
     */
    public void resetHeight(int position) {
        View page = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!lp.isDecor && isPage(child, position)) {
                page = child;
                break;
            }
        }
        if (page == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != page.getMeasuredHeight()) {
            params.height = page.getMeasuredHeight();
            setLayoutParams(params);
        }
    }

    private boolean isPage(View child, int position) {
        // After layout the page at a position starts at position * (width + page margin); before
        // the first layout the pages stand in the order they were added.
        if (getWidth() > 0) {
            return child.getLeft() == position * (getWidth() + getPageMargin());
        }
        return indexOfChild(child) == position;
    }
}

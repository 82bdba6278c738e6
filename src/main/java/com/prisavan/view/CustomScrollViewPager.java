/*
 * Makes a ViewPager take the height of its current page. Callers register page views by position
 * with addPageView. onMeasure measures the view at currentPosition with unbounded height and then
 * forces the pager to exactly that height. updateHeight records the position and writes the last
 * measured height into the layout params. The scrollable flag stops swipe paging while still
 * letting touches reach the pages.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 根据当前View的高度动态改变ViewPager的高度
 */
public class CustomScrollViewPager extends ViewPager {

    public int currentHeight = 0;//当前页的高度

    /**
     * Maps each page position to its view; only positions registered through addPageView are
     * measured.
     */
    public HashMap<Integer,View> pageViews = new LinkedHashMap<>();
    public int currentPosition;

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更改view的高度，并重新绘制
     * @param index 当前展示的页
     */
    public void updateHeight(int index){
        currentPosition = index;
        if (pageViews.size() > index){
            // The cast needs the pager's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, currentHeight);
            } else {
                params.height = currentHeight;
            }
            // Setting the params requests a new layout, which runs onMeasure for the new position.
            setLayoutParams(params);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageViews.size() > currentPosition){
            View child = pageViews.get(currentPosition);
            // UNSPECIFIED lets the page report its full content height instead of being limited by
            // the pager.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            //保存view当前的高度，用于滑动
            currentHeight = child.getMeasuredHeight();

        }

        // With no page registered for the position, the previous currentHeight is reused, which is
        // 0 before any measurement.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean scrollable = true;

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (!scrollable){
            // Consuming the events stops the pager from handling them, so it never pages.
            return true;
        }
        return super.onTouchEvent(evt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        if (!scrollable){
            // Not intercepting leaves touches to the child pages while paging is off.
            return false;
        }
        return super.onInterceptTouchEvent(evt);
    }

    public void addPageView(View view, int position){
        pageViews.put(position, view);
    }

    public void setScrollble(boolean scrollble) {
        scrollable = scrollble;
    }
}

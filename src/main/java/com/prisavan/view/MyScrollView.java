/*
 * ScrollView that stops intercepting a touch gesture once its total horizontal movement since
 * ACTION_DOWN exceeds its total vertical movement, so a child that scrolls sideways keeps the
 * gesture. Movement is summed from absolute steps, so moving back and forth still counts in full.
 * Scroll offset changes go to two optional listeners: scrollChangeListener gets only the new
 * vertical offset, while scrollViewListener gets the full old and new positions.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {


    /**
     * 控制是否能滑动
     */
    public float lastY;
    public float lastX;
    public float verticalDistance;//竖向滑动距离
    public float horizontalDistance;//横向滑动距离

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from zero, so the comparison covers only the current
                // gesture.
                verticalDistance = 0;
                horizontalDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //计算竖向滑动距离
                float vY = ev.getY();
                float deltaY = Math.abs(vY - lastY);
                verticalDistance += deltaY;
                lastY = vY;
                //计算横向滑动距离
                float vX = ev.getX();
                float deltaX = Math.abs(vX - lastX);
                horizontalDistance += deltaX;
                lastX = vX;
                // Example: a first step of 5 sideways and 2 down returns false; a second step of 3
                // and 10 makes 8 against 12, so ScrollView decides again. A tie also goes to
                // ScrollView.
                if (horizontalDistance > verticalDistance)
                    return false;
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }


    public OnScrollViewListener scrollViewListener = null;

    //滚动事件监听
    public interface OnScrollViewListener {
        void onScrolled(MyScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public OnScrollChangeListener scrollChangeListener;

    public interface OnScrollChangeListener {
        void onVerticalScrolled(int dy);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangeListener != null) {
            // Passes t, the new vertical offset, not its change from oldt.
            scrollChangeListener.onVerticalScrolled(t);
        }

        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public void setScrollViewListener(OnScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}

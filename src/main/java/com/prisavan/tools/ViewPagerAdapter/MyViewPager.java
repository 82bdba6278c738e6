/*
 * A ViewPager that decides, event by event, whether its parent may intercept the touch: a down
 * event and mostly horizontal moves keep the gesture in the pager, mostly vertical moves let the
 * parent take it.
 */
package com.prisavan.tools.ViewPagerAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int lastRawX = -1;
    public int lastRawY = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int rawX = (int) ev.getRawX(); //触摸屏幕时地x坐标
        int rawY = (int) ev.getRawY(); //触摸屏幕时地y坐标
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are between consecutive events in screen coordinates, and a tie counts
                // as horizontal: dx 8, dy 3 or dx 4, dy 4 keep the pager in control, while dx 2,
                // dy 9 lets the parent intercept.
                int disX = Math.abs(rawX - lastRawX);
                int disY = Math.abs(rawY - lastRawY);
                if (disX >= disY) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}

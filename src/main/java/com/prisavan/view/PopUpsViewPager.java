/*
 * Extends the AndroidX ViewPager so that a short tap on the pager reports the current page to a
 * listener. Every touch event still goes on to the normal paging logic.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可监听页面点击的ViewPager
 */
public class PopUpsViewPager extends ViewPager {
    public float downX;
    public float downY;
    public long downTime;
    public boolean isClick = false;

    public interface OnPagerItemClickListener {
        void onItemClick(int position);
    }
    public OnPagerItemClickListener itemClickListener = null;
    public PopUpsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // The down position and wall-clock time are the reference for deciding, on
                // release, whether the gesture was a tap.
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float upDis = event.getX() - downX;
                float upDy = event.getY() - downY;
                float upTime = System.currentTimeMillis() - downTime;
                // A tap means at most 5 pixels of travel on each axis within one second, and
                // cancel events are judged the same way. Example: moving 3 px in 400 ms counts as
                // a tap; moving 8 px does not.
                isClick = Math.abs(upDy) <= 5 && Math.abs(upDis) <= 5 && upTime <= 1000;
                if(isClick && itemClickListener != null){
                    itemClickListener.onItemClick(getCurrentItem());
                }
                break;
            }
        }
        // Always passing the event on keeps swiping working whether or not a tap was reported.
        return super.onTouchEvent(event);
    }
    public void setOnPopUpsPagerItemClickListener(OnPagerItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}

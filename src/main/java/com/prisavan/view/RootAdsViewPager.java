/*
 * A ViewPager whose drag paging can be turned off with setNoScroll and which turns short, still
 * touches into item clicks. When touchListener is set, a down records where and when the touch
 * began and reports true. An up or cancel then reports false and fires itemClickListener with the
 * current page if the touch counts as a click. Without touchListener no click is detected, even
 * when an item click listener is set.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class RootAdsViewPager extends ViewPager {
    public boolean noScroll = false;
    public OnRootAdsViewPagerTouchListener touchListener;
    public float downX, downY;
    public boolean clicked=false;
    /**
     * Wall-clock milliseconds of the last down event, compared on up.
     */
    public long downTime;
    public OnRootAdsPagerItemClickListener itemClickListener=null;
    public RootAdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noScroll, move events are refused so the pager does not follow a drag; down and up
        // still reach it.
        if (noScroll && ev.getAction()==MotionEvent.ACTION_MOVE)
            return false;
        if (touchListener!=null){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (noScroll)
                        return false;
                    else
                        return super.onTouchEvent(ev);
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchListener.onTouchStateChanged(false);
                    float deltaX = Math.abs(ev.getX()-downX);
                    float deltaY = Math.abs(ev.getY()-downY);
                    float deltaTime = System.currentTimeMillis()-downTime;
                    // A click means the touch moved at most 5 px on each axis and lasted at most
                    // 1000 ms, so a 3 px, 400 ms tap counts and a 6 px drift does not. Cancel is
                    // handled like up.
                    clicked=deltaY<=5&&deltaX<=5&&deltaTime<=1000? true:false;
                    if (clicked&&itemClickListener!=null){
                        itemClickListener.onItemClick(getCurrentItem());
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouchStateChanged(true);
                    downX=ev.getX();
                    downY=ev.getY();
                    downTime=System.currentTimeMillis();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    public void setOnRootAdsPagerItemClickListener(OnRootAdsPagerItemClickListener listener){
        this.itemClickListener=listener;
    }
    public void setOnRootAdsViewPagerTouchListener(OnRootAdsViewPagerTouchListener listener){
        this.touchListener=listener;
    }
    public interface OnRootAdsPagerItemClickListener{
        void onItemClick(int position);
    }
    public interface OnRootAdsViewPagerTouchListener{
        void onTouchStateChanged(boolean down);
    }
}

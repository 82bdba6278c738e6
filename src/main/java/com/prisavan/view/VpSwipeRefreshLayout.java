/*
 * Lets horizontal swipes pass to a child such as a ViewPager and leaves vertical pulls to
 * SwipeRefreshLayout. It also tells an optional OnPullListener the drag direction and when the
 * gesture ends.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


/**
 * 扩展下拉刷新，使其支持Viewpager
 *
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    public float downX;
    public float downY;

    /**
     * 滑动距离及坐标 归还父控件焦点
     */
    public final int touchSlop;
    /**
     * True means the current gesture was judged horizontal; it is reset on each ACTION_DOWN and on
     * up or cancel.
     */
    public boolean mIsBeingDragged;
    public OnPullListener pullListener;
    
    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downX = ev.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 已判定为横向滑动，不拦截
			if (mIsBeingDragged) {
				return false;
			}

			// 获取当前手指位置
			float endY = ev.getY();
			// 获得x轴上的位移
			float distanceX = Math.abs(ev.getX() - downX);
			// 获得y轴上的位移
			float distanceY = Math.abs(endY - downY);
			// 如果x轴位移大于y轴位移，则认为是横向滑动，直接返回false，不做拦截
			if (distanceX > touchSlop && distanceX > distanceY) {
				mIsBeingDragged = true;
				return false;
			}
			// 下拉时通知监听器
			if (endY - downY > 0 && distanceY > 25) {
				if (pullListener != null) {
					pullListener.onPull(false,true);
				}
				return super.onInterceptTouchEvent(ev);
			}
			if (endY - downY < 0 && distanceY > 25) {
				if (pullListener != null) {
					pullListener.onPull(false,false);
				}
				return super.onInterceptTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// onPull(true, false) marks the end of the gesture, whether it turned out vertical,
			// horizontal or neither.
			if (pullListener != null) {
				pullListener.onPull(true,false);
			}
			break;

		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOntocherListener(OnPullListener pullListener) {
		this.pullListener = pullListener;
	}

	@Override
	public boolean canChildScrollUp() {
		return super.canChildScrollUp();
	}
}

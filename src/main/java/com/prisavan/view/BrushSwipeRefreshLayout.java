/*
 * Extends SwipeRefreshLayout so that a drag classed as horizontal is not intercepted for a
 * refresh, and an upward drag at the end of an attached list reports a load-more request.
 * onInterceptTouchEvent records the down point on ACTION_DOWN and classifies the gesture on
 * ACTION_MOVE. On ACTION_UP or ACTION_CANCEL it calls OnPullDownListener when the drag went up and
 * isListAtBottom holds. The list and the listener come from setData and setOnDownListent.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class BrushSwipeRefreshLayout extends SwipeRefreshLayout {

    public float downY,lastY;
    public float downX,lastX;
    public MyListView listView;
    public OnPullDownListener listener;
    public boolean isHorizontalDrag = false;  // 标记是否处于水平拖动状态
    public final int touchSlop;
    /**
     * 上拉加载监听器
     */
    public interface OnPullDownListener {
        /**
         * 列表到底后上拉时回调
         */
        void onPullDown();

    }
    public BrushSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(cn.talnono.R.color.gffdc38);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                downX = ev.getX();
                isHorizontalDrag = false; // 初始化重置
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a drag is classed as horizontal it stays so until the next ACTION_DOWN, and
                // each later move returns false without consulting the parent class.
                if (isHorizontalDrag) {
                    return false; // 如果已经是水平拖动状态，不再拦截事件
                }

                lastY = ev.getY();
                lastX = ev.getX();
                float deltaX = Math.abs(lastX - downX);
                float deltaY = Math.abs(lastY - downY);

                // 只要超过 touchSlop 且 X 移动大于 Y，就认为是水平滑动，直接禁止 SwipeRefresh 触发
                if (deltaX > touchSlop && deltaX > deltaY) {
                    isHorizontalDrag = true;
                    return false; // 禁止 SwipeRefresh 拦截
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false; // 重置标志
                // 检测到上拉并且列表在最底部，加载更多数据
                if (lastY - downY < -20 && isListAtBottom()) {
                    if (listener != null) {
                        listener.onPullDown();
                    }
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }


    public final boolean isListAtBottom() {
        if (listView != null) {
            Log.i("cj",""+listView.getHeight());
            Log.i("cj",""+(listView.getAdapter().getCount() - 1));
            // Needs an adapter on the list. With an empty adapter both sides are -1, so an empty
            // list counts as being at the bottom.
            return listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
        }
        return false;
    }

    public void setData(MyListView  myListView) {
        this.listView = myListView;
    }

    public void setOnDownListent(OnPullDownListener listener1) {
        this.listener = listener1;
    }
}

/*
 * Adds refresh and load-more requests to a GridView without drawing any state. The touch handler
 * compares the lift point with the press point to detect a pull from the top. The grid is its own
 * scroll listener to notice the end, and it passes every scroll callback on to the caller's
 * listener. The refreshing and loading flags stop repeat requests until stopRefresh or
 * stopLoadMore.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The grid form of XListView: a downward pull from the top past a threshold asks for a refresh,
 * reaching the last row asks for the next page, each while enabled and until stopRefresh /
 * stopLoadMore. A grid has no header or footer rows, so the state is not shown in the grid.
 */
public class XGridView extends GridView implements AbsListView.OnScrollListener {

    /**
     * Multiplied by density at release time: 120 px at density 2.
     */
    private static final int TRIGGER_DP = 60;

    private XListView.XListViewListener listener;
    /**
     * The caller's scroll listener. The overridden setOnScrollListener stores it here, so the grid
     * stays registered as its own listener.
     */
    private OnScrollListener userScrollListener;
    private boolean enablePullRefresh = false;
    private boolean enablePullLoad = false;
    private boolean autoLoadMore = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private float downY = -1;
    private String refreshTime;

    public XGridView(Context context) {
        super(context);
        // Calls the superclass directly, because this class's override would only store the
        // listener.
        super.setOnScrollListener(this);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /** autoLoadMore: ask for the next page as soon as the last row scrolls into view. */
    public void setAdapter(ListAdapter adapter, boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        // autoLoadMore governs only the onScroll path; the idle check in onScrollStateChanged runs
        // either way.
        setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Disabling clears the loading flag, so a later enable can ask for a page again.
            loading = false;
        }
    }

    public void setXListViewListener(XListView.XListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance from press to lift counts. A 150 px pull at density 2 beats
                // the 120 px threshold.
                float pulled = ev.getY() - downY;
                // At the top means the grid is empty, or the first item is in view and not
                // scrolled above the top padding.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                if (enablePullRefresh && !refreshing && downY >= 0 && atTop
                        && pulled > TRIGGER_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                // Reset so that a lift with no recorded press fails the downY >= 0 check.
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void loadMore() {
        // One request at a time: nothing while a load or refresh runs or while loading is off.
        if (!enablePullLoad || loading || refreshing) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last adapter item in view.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null && getAdapter().getCount() > 0
                && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            loadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items, first 12 and 8 visible: 20 >= 20 and 8 < 20, so it loads. When all items
        // fit on screen, visible equals total and this path stays quiet. The loading flag absorbs
        // the repeated onScroll calls.
        if (autoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount < totalItemCount) {
            loadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

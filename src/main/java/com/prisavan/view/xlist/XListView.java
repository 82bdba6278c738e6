/*
 * A ListView that asks its listener to refresh or to load the next page. A zero-height header
 * grows as the first row is pulled down, and the release past the trigger starts a refresh with
 * the header held open. A footer tapped, or the scroll settling on the last row, starts a load.
 * The flags pullRefreshing and pullLoading block repeats until stopRefresh or stopLoadMore. The
 * grid in this package reuses its listener interface.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh and pull-up/tap-to-load-more. Pulling the first row down
 * past the header's threshold and letting go starts a refresh (listener.onRefresh) until
 * stopRefresh; scrolling to the last row or tapping the footer starts a load (onLoadMore) until
 * stopLoadMore. Either part is off until setPullRefreshEnable / setPullLoadEnable turn it on.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int HEADER_TRIGGER_DP = 60;

    /**
     * -1 means no touch is being tracked; the first event after that becomes the starting point.
     */
    private float lastY = -1;
    private XListViewListener listViewListener;
    private OnScrollListener userScrollListener;

    private LinearLayout headerView;
    private TextView headerHint;
    private TextView headerTime;
    private int headerHeight;
    private int headerTrigger;
    private boolean enablePullRefresh = false;
    private boolean pullRefreshing = false;

    private TextView footerView;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;
    /**
     * Keeps the footer from being added twice when setAdapter is called again.
     */
    private boolean footerAdded = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Calls the superclass directly, because this class's override only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp, so 120 px at density 2.
        headerTrigger = (int) (HEADER_TRIGGER_DP * density);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setVisibility(View.GONE);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        // A list measures a header of height 0 by its content, so the header sits in a frame that
        // takes its height from it: the header shows only while pulled.
        LinearLayout headerFrame = new LinearLayout(context);
        headerFrame.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerFrame, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("查看更多");
        // A tap goes through the same guards as reaching the end by scrolling.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added once, on the first setAdapter; its visibility follows enablePullLoad at that
        // moment, and setPullLoadEnable updates it later.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
            footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Disabling drops the loading flag and hides the footer; enabling restores the footer
            // text.
            pullLoading = false;
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setText("查看更多");
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
        }
        // The hint is restored and the header collapsed even when no refresh was running.
        headerHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
        }
        footerView.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(time == null || time.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setXListViewListener(XListViewListener l) {
        listViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public boolean isRefreshing() {
        return pullRefreshing;
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so pulling back up past the start closes the header.
        headerHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = headerHeight;
        headerView.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // One request at a time: nothing while a load or refresh runs or while loading is off.
        if (!enablePullLoad || pullLoading || pullRefreshing) {
            return;
        }
        pullLoading = true;
        footerView.setText("正在加载...");
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a recorded press, the first event is the starting point, so its move counts as
        // zero travel.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // At density 2 the trigger is 120 px, so 270 px of drag grows the header to
                    // 150 px and shows the release text.
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
                    headerHint.setText(headerHeight > headerTrigger ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list on its first row, so the growing header pushes the rows down
                    // instead of scrolling them. Returning true then keeps the list from handling
                    // the move.
                    setSelection(0);
                    return true;
                }
                break;
            // Any action other than down and move, such as up or cancel, ends the pull. Past the
            // trigger, the refresh starts and the header stays at trigger height until
            // stopRefresh; otherwise it collapses.
            default:
                lastY = -1;
                if (enablePullRefresh && !pullRefreshing && headerHeight > 0) {
                    if (headerHeight > headerTrigger) {
                        pullRefreshing = true;
                        headerHint.setText("正在加载...");
                        setHeaderHeight(headerTrigger);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With a header added, getAdapter returns the wrapping adapter whose count includes the
        // header and footer rows. So this matches when the last row settles in view, and
        // startLoadMore still checks that loading is enabled.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is checked here; scroll positions only go on to the caller's listener.
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Told when the user asks for a refresh or for the next page.
     */
    public interface XListViewListener {
        /**
         * Called once per release past the trigger; no other call comes until stopRefresh.
         */
        void onRefresh();

        /**
         * Called once per load; no other call comes until stopLoadMore.
         */
        void onLoadMore();
    }
}

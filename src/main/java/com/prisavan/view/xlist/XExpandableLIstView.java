/*
 * Pull-to-refresh for an expandable list. Moves at the top grow a zero-height header, and the
 * release either starts a refresh with the header held open or collapses it. A tap-only footer
 * asks for the next page. The refreshing and loading flags block a second request and stay set
 * until stopRefresh or stopLoadMore, which also restore the texts.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The expandable list with XListView's pull-to-refresh header and "more" footer: pulling the first row down past
 * the trigger height asks the listener to refresh; the footer (when enabled) asks it for the next page.
 */
public class XExpandableLIstView extends ExpandableListView {
    /**
     * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no press has been seen, and a move then counts as zero travel.
     */
    private float lastY = -1;
    private IXListViewListener listener;
    private final LinearLayout headerView;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footerView;
    private int headerHeight;
    private final int headerTrigger;
    private boolean enablePullRefresh;
    private boolean enablePullLoad;
    private boolean refreshing;
    private boolean loading;

    public XExpandableLIstView(Context context) {
        this(context, null);
    }

    public XExpandableLIstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Release threshold of 60 dp: 120 px at density 2, about 216 px of finger travel.
        headerTrigger = (int) (60 * density);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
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
        footerView.setText("查看更多");
        // Hidden until setPullLoadEnable(true); this list never asks for more by scrolling, only
        // by a tap.
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(v -> {
            // Ignored while a refresh or a load runs, so at most one request is out at a time.
            if (enablePullLoad && !loading && !refreshing && listener != null) {
                loading = true;
                footerView.setText("正在加载...");
                listener.onLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Collapses any open header; the refreshing flag is left as it is.
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText("下拉刷新");
        // Collapses the header held open at trigger height since the release.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(time == null || time.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so pulling back up past the start closes the header.
        headerHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = headerHeight;
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel since the last event, in screen coordinates.
                float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header resizes only while refresh is on, no refresh runs and the first row
                // is in view, and only if it is already open or the finger moves down. Moving up
                // with it open shrinks it, and returning true keeps the list from scrolling.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
                    headerHint.setText(headerHeight > headerTrigger ? "松开刷新数据" : "下拉刷新");
                    return true;
                }
                break;
            // Any action other than down and move, such as up or cancel, ends the pull. Past the
            // trigger, the refresh starts and the header stays at trigger height; otherwise it
            // collapses.
            default:
                lastY = -1;
                if (enablePullRefresh && !refreshing && headerHeight > 0) {
                    if (headerHeight > headerTrigger) {
                        refreshing = true;
                        headerHint.setText("正在加载...");
                        setHeaderHeight(headerTrigger);
                        if (listener != null) listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Told when the user asks for a refresh or for the next page. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

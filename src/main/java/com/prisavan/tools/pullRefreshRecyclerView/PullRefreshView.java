/*
 * Watches the touches passing to a single content child and compares where each gesture ends with
 * where it began: a vertical travel beyond a threshold, toward an edge the content cannot scroll
 * past, calls the pull-down or pull-up listener. A flag set when a listener fires blocks any
 * further call until finishRefresh clears it, so the caller must call finishRefresh when its
 * refresh or load ends. Touches are only observed, never consumed, so the content keeps scrolling
 * as usual.
 */
package com.prisavan.tools.pullRefreshRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container whose content can be pulled down at its top (refresh) or pulled up at its bottom
 * (load more): a drag past the threshold, where the content cannot scroll further, calls the
 * listener once; finishRefresh makes the view ready for the next pull.
 */
public class PullRefreshView extends FrameLayout {
    public interface OnPullDownRefreshListener {
        void onRefresh();
    }

    public interface OnPullUpRefreshListener {
        void onRefresh();
    }

    private OnPullDownRefreshListener downListener;
    private OnPullUpRefreshListener upListener;
    private boolean pullDownEnabled = true;
    private boolean pullUpEnabled = true;
    private boolean refreshing;
    private float startY;
    private final int threshold;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the system touch slop; with a slop of 24 px a pull must travel more than 96
        // px between press and release.
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnPullDownRefreshListener(OnPullDownRefreshListener listener) {
        downListener = listener;
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        upListener = listener;
    }

    public void setPullDownEnabled(boolean enabled) {
        pullDownEnabled = enabled;
    }

    public void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * Only the first child is checked for scrollability; with no child, both edges count as
     * reached.
     */
    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the press and release points count, not the path between them; a positive
                // dy means the finger moved down.
                float dy = ev.getY() - startY;
                View content = content();
                if (!refreshing && Math.abs(dy) > threshold) {
                    // canScrollVertically(-1) false means the content already stands at its top,
                    // so a downward drag there counts as a refresh rather than a scroll.
                    if (dy > 0 && pullDownEnabled && downListener != null
                            && (content == null || !content.canScrollVertically(-1))) {
                        refreshing = true;
                        downListener.onRefresh();
                    } else if (dy < 0 && pullUpEnabled && upListener != null
                            && (content == null || !content.canScrollVertically(1))) {
                        refreshing = true;
                        upListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
        // Every event reaches the children unchanged, whatever was decided above.
        return super.dispatchTouchEvent(ev);
    }
}

// Stand-in for the pull-to-refresh library that the app ships renamed as welvefen.pulltorefreshlibrary (not
// served): a layout around one scrolling child. Pulling the child down past the threshold when it is at its
// top asks the listener to refresh; pulling it up at its bottom asks it to load more. The child stays
// offset until finishRefresh()/finishLoadMore().
package welvefen.pulltorefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING_MORE = 2;

    private final int touchSlop;
    private final float threshold;
    private BaseRefreshListener refreshListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private int state = IDLE;
    private float downY;
    private float offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        if (state == REFRESHING) {
            reset();
        }
    }

    public void finishLoadMore() {
        if (state == LOADING_MORE) {
            reset();
        }
    }

    private View child() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void reset() {
        state = IDLE;
        offset = 0;
        View child = child();
        if (child != null) {
            child.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = child();
        if (child == null || state != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canRefresh && !child.canScrollVertically(-1)) {
                    return true;
                }
                return dy < -touchSlop && canLoadMore && !child.canScrollVertically(1);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = child();
        if (child == null || state != IDLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = (event.getY() - downY) / 2;
                if ((offset > 0 && !canRefresh) || (offset < 0 && !canLoadMore)) {
                    offset = 0;
                }
                child.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
                if (offset >= threshold && refreshListener != null) {
                    state = REFRESHING;
                    child.setTranslationY(threshold);
                    refreshListener.refresh();
                } else if (offset <= -threshold && refreshListener != null) {
                    state = LOADING_MORE;
                    child.setTranslationY(-threshold);
                    refreshListener.loadMore();
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

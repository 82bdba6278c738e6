/*
 * A horizontally scrolling AdapterView that builds only the adapter items covering its width and
 * recycles the rest. Touch events reach a GestureDetector from dispatchTouchEvent. Scrolls move
 * nextX directly, while flings drive a Scroller, and each requests a layout. onLayout then clamps
 * nextX to 0..maxX and turns the change from currentX into a shift dx. It drops children pushed
 * past either edge, adds adapter views to fill gaps and lays every child out again. leftViewIndex,
 * rightViewIndex and displayOffset tie the child list to adapter positions and must change
 * together, and nothing is laid out until setAdapter has been called.
 */
package com.prisavan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

    public boolean mAlwaysOverrideTouch = true;
    public ListAdapter adapter;
    @SuppressWarnings("rawtypes")
	public int leftViewIndex = -1;
    @SuppressWarnings("rawtypes")
	public int rightViewIndex = 0;
    /**
     * Scroll offset used in the last layout pass; onLayout copies nextX into it after moving the
     * children.
     */
    public int currentX;
    /**
     * Target scroll offset written by scrolls and flings, then clamped and consumed by onLayout.
     */
    public int nextX;
    /**
     * Stays at Integer.MAX_VALUE until fillListRight adds the last adapter item and computes the
     * real scroll limit.
     */
    public int maxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child: it drops by a child's width when one is prepended, rises
     * by it when one is dropped on the left, and shifts by dx on each layout.
     */
    public int displayOffset = 0;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /**
     * Children removed while scrolling, handed back to the adapter as convertView so getView can
     * reuse them.
     */
    public Queue<View> removedViewQueue = new LinkedList<View>();
    public OnItemSelectedListener onItemSelectedListener;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    /**
     * Set by the data observer and cleared by onLayout after it rebuilds the children.
     */
    public boolean dataChanged = false;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Resets scroll position, limit and indices and creates a fresh Scroller and GestureDetector,
     * which drops any fling in progress; children are left in place, so callers remove them.
     */
    public final synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        // Requested on every event, so from the first event on the parent cannot take the gesture
        // away unless the move below turns out to be vertical.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Example: deltaX 10 and deltaY 70 give 60 <= 70, so the parent may intercept;
                // deltaX 30 and deltaY 70 keep the block.
                int deltaX = (int) (x - downX);
                int deltaY = (int) (y - downY);
                // a mostly vertical move lets the parent intercept again
                if ((Math.abs(deltaX) + 50) <= Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * onChanged only flags the change, so the rebuild happens in the next onLayout at the current
     * scroll position; onInvalidated returns the list to the start at once.
     */
    public DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }

    };

    @SuppressWarnings("rawtypes")
	@Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Compares the event's raw screen coordinates with the child's on-screen rectangle, so
        // scroll offsets and the list's own position need no conversion.
        public final boolean isTouchInside(MotionEvent ev, View child) {
			Rect rect = new Rect();
			int[] listViewCoordinates = new int[2];
			child.getLocationOnScreen(listViewCoordinates);
			int x = listViewCoordinates[0];
			int y = listViewCoordinates[1];
			rect.set(x, y, x + child.getWidth(), y + child.getHeight());
			return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
		}

        @Override
        public boolean onDown(MotionEvent e) {
        	return onDown2(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (isTouchInside(e, child)) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftViewIndex + 1 + i, adapter.getItemId(leftViewIndex + 1 + i));
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (this) {
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	return onFling2(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isTouchInside(e, child)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(HorizontalListView.this, child, leftViewIndex + 1 + i, adapter.getItemId(leftViewIndex + 1 + i));
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftViewIndex + 1 + i, adapter.getItemId(leftViewIndex + 1 + i));
                    }
                    break;
                }

            }
            return true;
        }

    };
    /**
     * Start of the current gesture, written on ACTION_DOWN by both dispatchTouchEvent and
     * onInterceptTouchEvent.
     */
    public float downX;
    public float downY;

    /**
     * Stops a running fling so touching the list freezes it; the true result makes
     * dispatchTouchEvent report ACTION_DOWN handled, so the rest of the gesture comes to this
     * view.
     */
    public boolean onDown2(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}
    
    /**
     * Starts the Scroller at nextX with the negated velocity, since a leftward fling must increase
     * the offset, bounded to 0..maxX; onLayout reads the Scroller's position on each pass.
     */
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        reset();
    }

    /**
     * Clears scroll state and children without an immediate relayout, then asks for a fresh layout
     * that refills from item 0.
     */
    public final synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * viewPos 0 prepends and -1 appends. Children get MATCH_PARENT params if they have none and
     * are measured AT_MOST the list's width and height, so no item can be wider than the list.
     */
    public final void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        final int itemWidth = HorizontalListView.this.getWidth();
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if (adapter == null) {
            return;
        }

        // After a data change all children are rebuilt: initView zeroes currentX and nextX is set
        // back to the old offset, so this pass's dx of -oldCurrentX refills from item 0 and shifts
        // the children back to where the list was scrolled.
        if (dataChanged) {
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }

        // While a fling runs, its current position replaces nextX.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            nextX = scrollx;
        }

        // Clamping also ends a fling at either edge. Example: maxX 300 and nextX 340 give nextX
        // 300.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // dx is how far the children move: currentX 100 and nextX 130 give dx -30, moving every
        // child 30 px left.
        int dx = currentX - nextX;

        // Removal runs before filling, so views dropped in this pass are already queued when
        // fillList asks the adapter for new ones.
        removeNonVisibleItems(dx);

        fillList(dx);
        
        positionItems(dx);

        currentX = nextX;

        // While the fling continues another layout is posted, giving one step of animation per
        // pass.
        if (!scroller.isFinished()) 
        {
            this.post(new Runnable() {

                @Override
                public void run() {
                    requestLayout();
                }
            });
        }

    }

    /**
     * Fills the right side from the last child's right edge, then the left side from the first
     * child's left edge; with no children both edges start at 0. Edges are pre-shift positions,
     * and dx is added in the tests.
     */
    public final void fillList(final int dx) {
        @SuppressWarnings("rawtypes")
		View edgeChild = getChildAt(getChildCount()-1);
        int edge = 0;
        if (edgeChild != null) {
            edge = edgeChild.getRight();
        }
        fillListRight(edge, dx);

        edgeChild = getChildAt(0);
        edge = 0;
        if (edgeChild != null) {
            edge = edgeChild.getLeft();
        }
        fillListLeft(edge, dx);

    }

    /**
     * Prepends items while a gap would show on the left after the shift and earlier positions
     * remain, moving leftViewIndex down and displayOffset left by each new width.
     */
    public final void fillListLeft(int leftEdge, final int dx) {
        while ((leftEdge + dx) > 0 && leftViewIndex >= 0) {
            View newChild = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(newChild, 0);
            leftEdge -= newChild.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= newChild.getMeasuredWidth();
        }

    }

	/**
	 * Appends items while the shifted right edge is short of the view's width and the adapter has
	 * more.
	 */
	public final void fillListRight(int rightEdge, final int dx) {
        while ((rightEdge + dx) < getWidth() && rightViewIndex < adapter.getCount()) {

            View newChild = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(newChild, -1);
            rightEdge += newChild.getMeasuredWidth();

            // Adding the last item fixes maxX as the content's right edge minus the width.
            // Example: currentX 0, items totalling 1000 px and width 480 give maxX 520; content
            // narrower than the view gives 0.
            if (rightViewIndex == adapter.getCount() - 1) {
                maxX = currentX + rightEdge - getWidth();
            }

            if (maxX < 0) {
                maxX = 0;
            }
            rightViewIndex++;

        }

    }

    /**
     * Drops leading children whose right edge would end at or before 0 after the shift, advancing
     * leftViewIndex and displayOffset. Then it drops trailing children whose left edge would be at
     * or past the width, moving rightViewIndex back. Each dropped child is queued for reuse.
     */
    public final void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);

        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }

    }

    /**
     * Adds dx to displayOffset and lays the children left to right from there at their measured
     * size and top 0, each step also adding the child's right padding. Example: displayOffset -20
     * and widths of 100 give lefts -20, 80, 180 when padding is 0.
     */
    public final void positionItems(final int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float xDiff = ev.getX() - downX;
                final float yDiff = ev.getY() - downY;
                
                if (Math.abs(xDiff) - 10 > Math.abs(yDiff)) {
                    return true;
                } else if (Math.abs(xDiff) < Math.abs(yDiff) - 10) {
					return true;
				}
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}

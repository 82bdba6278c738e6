/*
 * Finds the adapter positions of the first and last visible items in a RecyclerView by scanning
 * its laid-out children. findOneVisibleChild picks a vertical or horizontal helper from the layout
 * manager's scroll direction. It walks the child index range in either direction and returns the
 * first child that overlaps the padded visible area, or a partly visible one when full visibility
 * is required. For example, with a visible area of 0 to 1000, a child spanning 950 to 1100 counts
 * as visible. With no children, both finders return -1.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class RecyclerViewPositions {
    public final RecyclerView recyclerView;

    /**
     * Read once in the constructor, so a layout manager set on the list later is not picked up.
     */
    public final RecyclerView.LayoutManager layoutManager;

    public RecyclerViewPositions(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositions of(RecyclerView recyclerView) {
        Objects.requireNonNull(recyclerView, "Recycler View is null");
        return new RecyclerViewPositions(recyclerView);
    }

    public int findFirstVisiblePosition() {
        // Scans children 0 up to, but not including, the child count; passing false for
        // completelyVisible means the first child that overlaps wins.
        View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
    }

    public int findLastVisiblePosition() {
        // Scans from the last child down to index 0, with -1 as the exclusive end, so an empty
        // list skips the loop.
        View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? recyclerView.getChildAdapterPosition(child) : -1;
    }

    public View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        final OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // The step follows the direction of the range, and toIndex is never visited, so the range
        // works both ways.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // A child counts as overlapping only if it starts before the end and ends after the
            // start; touching an edge alone does not count.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        // Null when no child overlapped, or when full visibility was required and either no child
        // qualified or partial matches were not accepted.
        return partiallyVisible;
    }
}

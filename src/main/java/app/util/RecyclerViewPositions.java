package app.util;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class RecyclerViewPositions {
    public final RecyclerView recyclerView;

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
        View child = findOneVisibleChild(0, layoutManager.J(), false, true);
        return child == null ? -1 : recyclerView.e0(child);
    }

    public int findLastVisiblePosition() {
        View child = findOneVisibleChild(layoutManager.J() - 1, -1, false, true);
        return child != null ? recyclerView.e0(child) : -1;
    }

    public View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        final OrientationHelper helper;
        if (layoutManager.l()) {
            helper = OrientationHelper.c(layoutManager);
        } else {
            helper = OrientationHelper.a(layoutManager);
        }
        final int start = helper.m();
        final int end = helper.i();
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.I(i);
            int childStart = helper.g(child);
            int childEnd = helper.d(child);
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
        return partiallyVisible;
    }
}

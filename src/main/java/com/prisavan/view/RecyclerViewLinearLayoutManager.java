package com.prisavan.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager whose smooth scroll runs at a fixed pace regardless of screen density.
 */
public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        //设置滚动的快慢
        int SPEED_OF_ROLLING=0;
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is milliseconds per pixel, so a larger value scrolls slower; 0.2 ms means
                // 1000 px takes about 200 ms.
                return 0.2f+SPEED_OF_ROLLING;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Creates a LinearLayoutManager
     *
     * @param context           Current context, will be used to access resources.
     * @param orientation       Layout orientation.
     * @param reverseLayout     When set to true, layouts from end to start.
     */
    public RecyclerViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

/*
 * Sets which pull directions a PullRefreshView answers and clears its refreshing flag; a null view
 * is ignored.
 */
package com.prisavan.tools.pullRefreshRecyclerView;

/**
 * Sets which pulls a PullRefreshView answers.
 */
public class PullRefreshHelper {

    public static void setup(PullRefreshView view, boolean pullDown, boolean pullUp) {
        if (view == null) {
            return;
        }
        view.setPullDownEnabled(pullDown);
        view.setPullUpEnabled(pullUp);
        view.finishRefresh();
    }
}

package listener;

import android.view.View;

/** Told by a page-at-a-time list (PagerLayoutManager) which page shows and which one left the screen. */
public interface PagerListener {
    /** A page left the screen; isNext when the list moved on to the next one. */
    void onPageRelease(boolean isNext, int position, View itemView);

    /** The first page is shown once the list is laid out. */
    void onPageSelected(View itemView);

    /** The list came to rest on a page. */
    void onPageChanged(int position, boolean isNext, View itemView);
}

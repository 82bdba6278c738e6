/*
 * Each test gets a fresh XListView over three strings, with a listener that only counts onRefresh
 * and onLoadMore calls. pull feeds a vertical drag straight into onTouchEvent, and footer fetches
 * the list's last row to click. The tests enable a feature, act, then assert the counters, and
 * call stopRefresh or stopLoadMore before expecting a second start.
 */
package com.prisavan.view.xlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Pull-down refresh and load-more: a pull past the header's threshold starts one refresh until
 * stopRefresh, a short pull starts none, and the footer starts one load until stopLoadMore, each only
 * while enabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    private XListView list;
    /**
     * JUnit makes a new instance per test, so both counters start at zero each time.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /**
     * Down at y 0, moves to half then the full distance, up there; events share downTime t and are
     * 10 ms apart, so pull(400) passes y 200 then 400 with x fixed at 10.
     */
    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, distance / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, distance, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, distance, 0));
    }

    private View footer() {
        // Asks the list's own adapter, not the ArrayAdapter given to it, for the view at its last
        // position.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void aLongPullRefreshesOnceUntilStopped() {
        list.setPullRefreshEnable(true);
        pull(400);
        assertEquals(1, refreshes);
        pull(400);
        // This pull comes before stopRefresh, so it checks that a running refresh blocks a new
        // one.
        assertEquals("no second refresh while one runs", 1, refreshes);
        list.stopRefresh();
        pull(400);
        assertEquals(2, refreshes);
    }

    @Test
    public void aShortPullOrADisabledListDoesNotRefresh() {
        list.setPullRefreshEnable(true);
        // 40 px against 400 elsewhere: too short to pass the refresh threshold.
        pull(40);
        assertEquals(0, refreshes);
        list.setPullRefreshEnable(false);
        pull(400);
        assertEquals(0, refreshes);
    }

    @Test
    public void theFooterLoadsOncePerStopAndOnlyWhenEnabled() {
        footer().performClick();
        assertEquals("load-more is off until enabled", 0, loads);
        list.setPullLoadEnable(true);
        footer().performClick();
        // Two clicks with no stopLoadMore between them must count as a single load.
        footer().performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer().performClick();
        assertEquals(2, loads);
    }
}

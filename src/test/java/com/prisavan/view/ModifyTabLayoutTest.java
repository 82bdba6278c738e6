/*
 * Checks that ModifyTabLayout and a ViewPager stay in step after setupWithViewPager, using a
 * three-page adapter whose pages are bare views and whose titles become the tabs. A click on a tab
 * view and a direct setCurrentItem on the pager are each checked against both sides' current item.
 */
package com.prisavan.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tab row follows the pager both ways: a tapped tab turns the pager, a turned page moves the
 * selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModifyTabLayoutTest {

    @Test
    public void tabsAndPagesFollowEachOther() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, which is why this
                // comparison is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }
        });
        ModifyTabLayout tabs = new ModifyTabLayout(RuntimeEnvironment.getApplication());
        tabs.setupWithViewPager(pager);
        // The first child of the tab layout is taken as the strip holding one view per tab, so its
        // child count matches the adapter's 3 pages.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());

        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getCurrentItem());

        // Turning the pager directly, with no tab touched, checks the other direction.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentItem());
    }
}

/*
 * Feeds a ViewPager one fragment per page, with page titles taken from a parallel CourseListData
 * list. update() swaps both lists and notifies the pager. Returning POSITION_NONE together with
 * generation-based ids makes every refresh rebuild the pages instead of reusing cached fragments.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisavan.bean.CourseListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 为course页面的viewpager提供数据
 *
 */
public class CoursePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public List<Fragment> fragments = new ArrayList();
    public List<CourseListData> titles = new ArrayList();
    /**
     * Counts the refreshes that replaced a non-empty page set; it fills the high bits of
     * getItemId.
     */
    private int generation = 0;

    public CoursePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void update(List<Fragment> list, List<CourseListData> ttiles){
        if (!fragments.isEmpty()) {
            generation++;
        }
        titles.clear();
        fragments.clear();
        fragments.addAll(list);
        titles.addAll(ttiles);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Generation fills the upper 32 bits and position the lower ones, e.g. generation 1,
        // position 2 gives 4294967298, so the ids and fragment tags change after each refresh.
        return ((long) generation << 32) | position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as fragments, since the same position indexes both
        // lists.
        return titles.get(position).getShortTitle();
    }
}

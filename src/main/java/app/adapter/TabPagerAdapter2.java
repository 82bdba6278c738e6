/*
 * Pages a list of fragments and titles each page with the short title of the course at the same
 * index. setData replaces both lists together, so fragment i must match course i. courseDataList
 * must be at least as long as fragmentList, or getPageTitle throws.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisavan.bean.CourseListData;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter2 extends androidx.fragment.app.FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();
    public List<CourseListData> courseList = new ArrayList<>();
    public TabPagerAdapter2(androidx.fragment.app.FragmentManager fm, int behavior) {
        super(fm, behavior);
    }


    public void setData(List<Fragment> fragmentList, List<CourseListData> courseDataList) {
        this.courseList.clear();
        this.fragments.clear();
        this.fragments.addAll(fragmentList);
        this.courseList.addAll(courseDataList);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so calling
        // notifyDataSetChanged after setData makes it re-instantiate every page.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        CourseListData courseData = courseList.get(position);
        return courseData.getShortTitle();
    }

}

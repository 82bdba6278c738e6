/*
 * Gives a caller-supplied fragment list to a FragmentPagerAdapter and treats a null list as having
 * no pages.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter2 extends FragmentPagerAdapter {


    public List<Fragment> fragments;

    /**
     * index is passed to FragmentPagerAdapter as its behavior argument, and the list is stored by
     * reference.
     */
    public FragmentListPagerAdapter2(FragmentManager fm, int index, List<Fragment> fragments) {
        super(fm, index);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;

    }

    @Override
    public int getCount() {
        // A null list reports zero pages, which matches the null guard in getItem.
        return fragments != null ? fragments.size() : 0;

    }
}

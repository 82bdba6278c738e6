/*
 * Supplies a fragment and a tab title for each page of a tabbed ViewPager. The page count comes
 * from the titles list, so each page index must also exist in the fragments list.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter3 extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public List<String> titles;

    public TabPagerAdapter3(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexes fragments by the page position, which is limited only by the size of titles.
        return fragments == null ? null : fragments.get(position);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Returns zero pages until setTitles is called.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles.get(position);
    }
}

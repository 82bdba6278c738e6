/*
 * Serves a fixed list of fragments to a pager by position and passes the behavior flag through to
 * FragmentPagerAdapter.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public FragmentManager fragmentManager;
    public List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, int behavior,
                           List<Fragment> fragments) {
        super(fm, behavior);
        this.fragmentManager = fm;
        this.fragments = fragments;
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
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // rebuild them all.
        return POSITION_NONE;
    }


}

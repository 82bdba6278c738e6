/*
 * Serves a caller-supplied list of fragments to a pager by position, and counts a null list as
 * zero pages.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * FragmentPagerAdapter中的Fragment列表管理
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    //需要管理的fragment列表
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Defers to the base class, which reports every page as unchanged, so replacing list entries
     * alone does not recreate pages already shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}

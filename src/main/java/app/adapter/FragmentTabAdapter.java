/*
 * Feeds a fragment pager from a caller-supplied Fragment list kept by reference. Page i returns
 * fragments.get(i), and the page count is the list size.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    //定义fragment集合
    public List<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    //根据位置得到对应的fragment
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    //得到Fragment的个数
    @Override
    public int getCount() {
        return fragments.size();
    }

}

/*
 * Supplies the pages of a fragment pager. getItem delegates to getFragment, which builds the
 * fragment for position 0, 1 or 2 on first request and caches it in the map by position. getCount
 * reports the page count fixed at construction.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.prisavan.fragments.ExaminationEncyclopediaHomeOneFragment;
import com.prisavan.fragments.ExaminationEncyclopediaHomeThreeFragment;
import com.prisavan.fragments.ExaminationEncyclopediaHomeTwoFragment;

import java.util.HashMap;

/**
 * 考点百科首页ViewPager适配器
 */

public class EncyclopediaPagerAdapter extends FragmentPagerAdapter {
    public HashMap<Integer, Fragment> fragments = new HashMap<>();
    public int pageCount;

    public EncyclopediaPagerAdapter(FragmentManager supportFragmentManager, int pageCount) {
        super(supportFragmentManager);
        this.pageCount = pageCount;
    }

    // 初始化数据
    public final Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        // Caching by position means the pager and any outside caller of getFragment receive the
        // same instance for a page.
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new ExaminationEncyclopediaHomeOneFragment();
                    break;
                case 1:
                    fragment = new ExaminationEncyclopediaHomeTwoFragment();
                    break;
                case 2:
                    fragment = new ExaminationEncyclopediaHomeThreeFragment();
                    break;
            }
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        // The pager asks getItem only for positions below this value.
        return pageCount;
    }
}

/*
 * Feeds a list of fragments and optional page titles to a ViewPager through FragmentPagerAdapter.
 * The constructor copies the given fragments into its own list but keeps the titles list by
 * reference. A position flagged true in replaceFlags has its cached fragment swapped for the list
 * entry the next time it is instantiated. Returning POSITION_NONE makes the pager instantiate
 * pages again after notifyDataSetChanged, which is when such swaps take effect.
 */
package app.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment列表的ViewPager适配器
 */
public class FragmentListPagerAdapter<T extends Fragment>
        extends FragmentPagerAdapter {
    public List<T> fragments = new ArrayList<T>();
    public List<String> titles;
    public FragmentManager fragmentManager;
    public HashMap<Integer, Boolean> replaceFlags = new HashMap<Integer, Boolean>();

    public FragmentListPagerAdapter(FragmentManager fm, List<T> fragments, List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        replaceFlags.clear();
        this.fragments.clear();
        if (titles == null) {
            this.titles = new ArrayList<String>();
        } else {
            this.titles = titles;
        }
        if (fragments != null) {
            this.fragments.addAll(fragments);
        }
        if (titles != null) {
            this.titles = titles;
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.size() < position) {
            return null;
        }
        return fragments.get(position);

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Any exception while restoring saved fragment state is swallowed, so the pager continues
        // without that restored state.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {

        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A non-empty titles list needs an entry for every page position. A null or empty list
        // falls back to the default title.
        if (titles != null) {
            if (!titles.isEmpty()) {
                return titles.get(position);
            } else {
                return super.getPageTitle(position);
            }

        } else {
            return super.getPageTitle(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        {
            // A position that was never flagged has no entry and is treated like false.
            Boolean flag = replaceFlags.get(position);
            if (null != flag && flag) {
                String tag = f.getTag();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                // The old fragment is removed and the current list entry added in one transaction
                // under the old tag, so FragmentPagerAdapter finds it by that tag later. Resetting
                // the flag makes the swap happen only once per flagging.
                f = getItem(position);
                ft.add(container.getId(), f, tag);
                ft.attach(f);
                // commitAllowingStateLoss lets the swap be committed even after the activity state
                // has been saved.
                ft.commitAllowingStateLoss();
                replaceFlags.put(position, false);
            }
        }
        return f;
    }
}

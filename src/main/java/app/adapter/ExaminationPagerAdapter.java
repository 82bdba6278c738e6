/*
 * Feeds a pager with one list fragment per page, each built from the entries at that page's index
 * in four parallel string lists. getCount follows the first list, so the other three must hold at
 * least as many entries. Fragments are built on first request and kept in a map keyed by position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisavan.fragments.ExaminationDryListFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 程序的主要功能：考点乾货
 */
public class ExaminationPagerAdapter extends FragmentPagerAdapter {

    private HashMap<Integer,Fragment> fragmentCache=new HashMap<>();
    private List<String> firstList;
    private List<String> secondList;
    private List<String> thirdList;
    private List<String> fourthList;

    public ExaminationPagerAdapter(FragmentManager fm, List<String> firstList, List<String> secondList, List<String> thirdList, List<String> fourthList) {
        super(fm);
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.fourthList = fourthList;

    }

    /**
     * Later calls for the same position return the stored instance; the map is never cleared, so
     * every page built stays referenced for as long as the adapter lives.
     */
    private Fragment getCachedFragment(int position){
        Fragment fragment=fragmentCache.get(position);

        if (fragment==null){
            fragment=new ExaminationDryListFragment(firstList.get(position),secondList.get(position),thirdList.get(position),fourthList.get(position));
            fragmentCache.put(position,fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return getCachedFragment(position);
    }

    @Override
    public int getCount() {
        return firstList.size();
    }
}

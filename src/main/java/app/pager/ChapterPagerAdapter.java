package app.pager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Base of the fragment pagers (chapters, tabs, posters): a FragmentPagerAdapter whose subclasses
 * give getItem and getCount; the second constructor passes the FragmentPagerAdapter behavior.
 */
public abstract class ChapterPagerAdapter extends FragmentPagerAdapter {

    public ChapterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public ChapterPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }
}

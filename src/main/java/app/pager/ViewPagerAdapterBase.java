package app.pager;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the view pagers (banners, photos): a PagerAdapter whose subclasses create and remove the
 * page views themselves.
 */
public abstract class ViewPagerAdapterBase extends PagerAdapter {
}

/*
 * Shows three download lists as pages of a pager with a matching three-tab bar, and keeps the
 * selected tab and the visible page in step in both directions. Each switch asks the shown
 * fragment to refresh. onCreate builds the fragments first, then the tabs, then the pager, and
 * last picks the starting page from how many records three download stores hold. Fragments that
 * the fragment manager already restored are reused, so the fields point at the instances actually
 * on screen.
 */
package cn.talnono.offline;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import app.util.DensityUtil2;
import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.download.AliyunDownloadedFragment;
import cn.talnono.download.BaijiayunDownloadedFragment;
import cn.talnono.download.ZhanShiDownloadedFragment;
import cn.talnono.main.BaseActivity;
import app.download.DownloadCache;
import download2.VodDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class CacheDirectoryActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * List order defines the page index: 0, 1 and 2 here must match the tab order and the casts in
     * both listeners.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * These fields hold the same objects as the fragments list, so the listeners can call refresh
     * on the live instance for each page.
     */
    private Fragment firstFragment, secondFragment, thirdFragment;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_directory);
        App.registerActivity(this);
        // initFragments must run before the pager adapter reads the fragments list. initTabs must
        // run before any page change selects a tab.
        initFragments();
        initTabs();
        initViewPager();
        // Worked cases for (countused, countusedvod, countusedezb): (0,0,4) opens tab 2, (0,3,0)
        // opens tab 1, and (1,0,4) or (0,0,0) stays on tab 0.
        int countused = DownloadManager2.getInstance().getFinishedInfos().size();
        int countusedvod = VodDownloadManager.getInstance().getInfos().size();
        int countusedezb = DownloadCache.getInstance(appContext).getDownloadInfos().size();
        // Counts come from three managers: finished DownloadManager2 items (tab 0),
        // VodDownloadManager infos (tab 1) and all DownloadCache infos (tab 2). Only when
        // exactly one source is non-empty and it is not the first does the pager jump; otherwise
        // tab 0 stays selected.
        if (countused < 1 && countusedvod < 1 && countusedezb > 0) {
            // Moving the pager fires onPageSelected, which selects tab 2 and refreshes its
            // fragment. The explicit select below then only reselects it, and the reselect
            // callback is empty.
            viewPager.setCurrentItem(2);
            tabLayout.getTabAt(2).select();
        } else if (countused < 1 && countusedezb < 1 &&  countusedvod > 0) {
            viewPager.setCurrentItem(1);
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * For each page, the method first looks up a fragment the fragment manager restored after
     * recreation, and creates a new one only when none exists. This keeps the list from holding
     * detached duplicates.
     */
    private void initFragments() {
        firstFragment = findPagerFragment(0);
        if (firstFragment == null) {
            firstFragment = new AliyunDownloadedFragment();
        }
        fragments.add(firstFragment);

        secondFragment = findPagerFragment(1);
        if (secondFragment == null) {
            secondFragment = new ZhanShiDownloadedFragment();
        }
        fragments.add(secondFragment);

        thirdFragment = findPagerFragment(2);
        if (thirdFragment == null) {
            thirdFragment = new BaijiayunDownloadedFragment();
        }
        fragments.add(thirdFragment);
    }

    /**
     * FragmentPagerAdapter tags each fragment it adds as "android:switcher:<viewId>:<itemId>", and
     * itemId defaults to the position. Looking up that tag finds the page fragment restored for
     * this pager and position.
     */
    private Fragment findPagerFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.download_viewPager + ":" + position);
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.download_viewPager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls getItem only when no fragment with the page's tag is attached
                // yet, so returning the prebuilt instance keeps the fields and the shown page the
                // same object.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe or setCurrentItem lands here. It syncs the tab bar and refreshes the
                // page's fragment. Each cast relies on the fragment type at that list index.
                switch (position) {
                    case 0:
                        tabLayout.getTabAt(0).select();
                        ((AliyunDownloadedFragment) firstFragment).refresh();
                        break;

                    case 1:
                        tabLayout.getTabAt(1).select();
                        ((ZhanShiDownloadedFragment) secondFragment).refresh();
                        break;
                    case 2:
                        tabLayout.getTabAt(2).select();
                        ((BaijiayunDownloadedFragment) thirdFragment).refresh();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Wires the back button, adds the three tabs in page order, then attaches the selection
     * listener. The first added tab is selected automatically, and because the listener is
     * attached after that, the selection does not reach it while viewPager is still null.
     */
    private void initTabs() {
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.download_tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("缓存目录1"));
        tabLayout.addTab(tabLayout.newTab().setText("缓存目录2"));
        tabLayout.addTab(tabLayout.newTab().setText("缓存目录3"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A tab tap moves the pager and refreshes that page. The resulting onPageSelected
                // selects the already selected tab, which only reaches the empty reselect
                // callback, so the two listeners do not loop.
                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        ((AliyunDownloadedFragment) firstFragment).refresh();
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        ((ZhanShiDownloadedFragment) secondFragment).refresh();
                        break;
                    case 2:
                        viewPager.setCurrentItem(2);
                        ((BaijiayunDownloadedFragment) thirdFragment).refresh();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //在Tab之间显示竖直分隔线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // The tab strip is the TabLayout's first child, a LinearLayout. Dividers go only between
        // tabs, not at the ends.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        // Inset the divider by 10dp at each end, converted to pixels for the screen density.
        linearLayout.setDividerPadding(DensityUtil2.dpToPx(appContext, 10.0F));
    }
}

/*
 * Sets up the course download screen. It copies the course identifiers from the intent into public
 * fields and loads the DownloadManager3 records of terrace "4" once at creation. It then shows
 * three fixed tabs in a ViewPager tied to a TabLayout.
 */
package com.prisavan.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.download.DownloadInfo;
import com.prisavan.fragments.bkw_download.CoursewareDownloadFragment;
import com.prisavan.fragments.bkw_download.HandoutDownloadFragment;
import com.prisavan.fragments.bkw_download.PreviewMDownloadFragment;

import java.util.ArrayList;
import java.util.List;

import app.download3.DownloadManager3;
import cn.talnono.R;

/**
 * 课程下载: the documents of a live course (handouts, courseware, preview material), one tab each.
 * The tabs list the server's documents and download them as PDF records of DownloadManager3
 * (terrace "4"), keyed by course, member system, module and document id.
 */
public class DownloadListActivity extends BaseApiActivity {
    /**
     * Extras are read by their exact keys ("courseid", "termid", "liveid", "memberSystemid",
     * "State"); a missing string stays null and a missing State becomes 0.
     */
    public String categoryId, courseId, termId, liveId, categoryTitle, courseTitle, commodityTitle, memberSystemId;
    /** Module of the records: the live course itself ("直播课程"). */
    public String defaultType = "0";
    public String liveCourseTitle = "直播课程";
    public int state;
    public DownloadManager3 downloadManager;
    public List<DownloadInfo> downloadInfos;
    public final List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        categoryId = getIntent().getStringExtra("categoryId");
        courseId = getIntent().getStringExtra("courseid");
        termId = getIntent().getStringExtra("termid");
        liveId = getIntent().getStringExtra("liveid");
        state = getIntent().getIntExtra("State", 0);
        categoryTitle = getIntent().getStringExtra("categorytitle");
        courseTitle = getIntent().getStringExtra("coursetitle");
        commodityTitle = getIntent().getStringExtra("commoditytitle");
        memberSystemId = getIntent().getStringExtra("memberSystemid");
        downloadManager = DownloadManager3.getInstance();
        // The record list is loaded once here, when the screen is created.
        downloadInfos = downloadManager.getAllInfoList("4");

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The fragment order must match titles: index 0 is handouts, 1 courseware and 2 preview
        // material; adding a fragment without a title would make getPageTitle read past the array.
        fragments.add(new HandoutDownloadFragment());
        fragments.add(new CoursewareDownloadFragment());
        fragments.add(new PreviewMDownloadFragment());
        final String[] titles = {"讲义", "课件", "预习资料"};
        ViewPager viewPager = findViewById(R.id.download_list_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same three instances on every call instead of creating new ones.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.download_list_tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}

/*
 * Builds a tabbed pager of the chosen exam's subjects. The course list is read once from the
 * selected category, and each page is a new FreeCollarContentFragment for one subject. Each page
 * change passes the new index to the pager's updateHeight.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.FreeCollarContentFragment;
import com.prisavan.view.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import cn.talnono.R;

/**
 * 免费领: the free courses of the chosen exam, one page per subject (FreeCollarContentFragment), with a tab per
 * subject.
 */
public class FreeCollarActivity extends BaseApiActivity {
    public CustomScrollViewPager pager;
    public TabLayout tabs;
    public List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collar);
        findViewById(R.id.free_collar_back).setOnClickListener(v -> finish());
        pager = findViewById(R.id.free_collar_pager);
        tabs = findViewById(R.id.free_collar_tabs);

        // With no selected exam or no course list, the pager has zero pages and the title keeps
        // its layout text.
        HomeSelectCourse exam = App.loadSelectedCategory().homeSelectCourse;
        if (exam != null && exam.getCourseList() != null) {
            courses.addAll(exam.getCourseList());
            ((TextView) findViewById(R.id.free_collar_title)).setText(exam.getExamShortTitle() + " 免费领");
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Subject ids must be numeric strings; the page index and the pager are passed
                // along with the parsed id.
                return new FreeCollarContentFragment(Integer.parseInt(courses.get(position).getId()), position, pager);
            }

            @Override
            public int getCount() {
                return courses.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return courses.get(position).getTitle();
            }
        });
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, so the pager is told which page is now shown.
                pager.updateHeight(position);
            }
        });
        tabs.setupWithViewPager(pager);
    }
}

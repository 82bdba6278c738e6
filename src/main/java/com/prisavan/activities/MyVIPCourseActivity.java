/*
 * Shows the user's courses in three swipeable pages, built from AvailableCoursesFragment instances
 * 1, 2 and 3 at pager positions 0 to 2. Each page has a tab label and an underline indicator.
 * Swiping or tapping a tab calls updateTabSelection, which disables the current tab's label and
 * colours its indicator. An optional "state" intent extra picks the starting page, and an OK
 * result from a launched activity is passed back to this activity's caller.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.fragments.AvailableCoursesFragment;

import adapter.CourseFragmentPagerAdapter;

import java.util.ArrayList;

import app.util.PermissionUtil;

//全部课程
public class MyVIPCourseActivity extends BaseApiActivity implements View.OnClickListener {
    //可用课程（fragment1）
    public TextView myCoursesTab;
    //过期课程（fragment2）
    public TextView expiredTab;
    //冻结课程（fragment3）
    public TextView freezeTab;
    /**
     * Underline views below each tab; the selected one is orange and the rest are grey.
     */
    public View myCoursesIndicator;
    public View expiredIndicator;
    public View freezeIndicator;
    public Fragment myCoursesFragment;
    public Fragment expiredFragment;
    public Fragment freezeFragment;
    /**
     * Page order here fixes the pager positions that updateTabSelection and onClick rely on.
     */
    public ArrayList<Fragment> fragments;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.setContentView(R.layout.activity_my_vip_course);
        // Must run before initViews, because the pager adapter is built from the fragments list.
        initFragments();
        initViews();
    }

    public final void initFragments() {
        fragments = new ArrayList<>();
        myCoursesFragment = AvailableCoursesFragment.newInstance(1);
        fragments.add(myCoursesFragment);
        expiredFragment = AvailableCoursesFragment.newInstance(2);
        fragments.add(expiredFragment);
        freezeFragment = AvailableCoursesFragment.newInstance(3);
        fragments.add(freezeFragment);

    }

    private void selectTab(int i) {
        updateTabSelection(i);
    }

    /**
     * Resets all three tabs and indicators, then marks only the one at index. Any index outside
     * 0–2 leaves every tab enabled and grey.
     */
    public final void updateTabSelection(int index) {
        myCoursesTab.setEnabled(true);
        expiredTab.setEnabled(true);
        freezeTab.setEnabled(true);
        myCoursesIndicator.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        expiredIndicator.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        freezeIndicator.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        if (index == 0) {
            myCoursesTab.setEnabled(false);
            myCoursesIndicator.setBackgroundColor(Color.parseColor("#ffaf02"));
        } else if (index == 1) {
            expiredTab.setEnabled(false);
            expiredIndicator.setBackgroundColor(Color.parseColor("#ffaf02"));
        } else if (index == 2) {
            freezeTab.setEnabled(false);
            freezeIndicator.setBackgroundColor(Color.parseColor("#ffaf02"));
        }
    }

    @Override
    public void initStatusBar() {//侵染式
        super.initStatusBar();
        // Uses a light status bar when that succeeds; otherwise it falls back to a fixed status
        // bar colour.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled: its data is forwarded to this activity's caller and the
        // screen closes. Other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    public final void initViews() {
        viewPager = findViewById(R.id.viewPager);
        myCoursesTab = findViewById(R.id.lbl_Mycourses);
        expiredTab = findViewById(R.id.lbl_MyCourseExpired);
        freezeTab = findViewById(R.id.lbl_MyCourseFreeze);
        myCoursesIndicator = findViewById(R.id.line_lbl_Mycourses);
        expiredIndicator = findViewById(R.id.line_lbl_MyCourseExpired);
        freezeIndicator = findViewById(R.id.line_lbl_MyCourseFreeze);
        viewPager.setAdapter(new CourseFragmentPagerAdapter(getSupportFragmentManager(),
                fragments));
        myCoursesTab.setOnClickListener(this);
        expiredTab.setOnClickListener(this);
        freezeTab.setOnClickListener(this);

        // 绑定事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The page-change listener is registered before this jump, so moving to page 1 or 2 also
        // updates the tabs. Any other state value stays on page 0.
        if (getIntent() != null && getIntent().getStringExtra("state") != null) {
            if (getIntent().getStringExtra("state").equals("3")) {
                viewPager.setCurrentItem(2);
            } else if (getIntent().getStringExtra("state").equals("2")) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Tab ids map to pages 0–2; the tab update runs directly as well as through the page
        // listener.
        switch (arg0.getId()) {
            case R.id.lbl_Mycourses:
                viewPager.setCurrentItem(0);
                updateTabSelection(0);
                break;
            case R.id.lbl_MyCourseExpired:
                viewPager.setCurrentItem(1);
                updateTabSelection(1);
                break;
            case R.id.lbl_MyCourseFreeze:
                viewPager.setCurrentItem(2);
                updateTabSelection(2);
                break;

        }
    }

}

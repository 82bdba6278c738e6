/*
 * Shows the user's questions in three swipeable MyQuestionFragment pages, each built from the
 * course and category ids carried by the launching Intent. onCreate reads those extras and builds
 * the fragment list, then initViews hands that list to the adapter and wires the three tab labels,
 * so the list must exist first. Tab clicks and page swipes both end in updateTabState, which
 * highlights the label and underline of the current page. An OK result from any screen opened from
 * here is passed back to this activity's caller, and this activity then closes.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.PermissionUtil;

import cn.talnono.R;

import com.prisavan.fragments.MyQuestionFragment;

import adapter.CourseFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的答疑
 */
public class MyQuestionActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView tabAll;
    public TextView tabIng;
    public TextView tabComplete;
    public View lineAll, lineIng, lineComplete;
    public ViewPager viewPager;
    public ArrayList<Fragment> fragments;
    /**
     * Both stay null when the Intent lacks the extras, and they are passed to every fragment as
     * they are.
     */
    public String questionCourseId, CategoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_questions);
        if (getIntent() != null) {
            questionCourseId = getIntent().getStringExtra("questioncourseid");
            CategoryId = getIntent().getStringExtra("CategoryId");
        }
        initFragments();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only while viewPager is still null; once onCreate has found the pager, later
        // resumes skip this block and keep the existing fragments.
        if (viewPager == null) {
            if (getIntent() != null) {
                questionCourseId = getIntent().getStringExtra("questioncourseid");
                CategoryId = getIntent().getStringExtra("CategoryId");
            }
            initFragments();
            initViews();
        }
    }

    public final void initFragments() {
        fragments = new ArrayList<>();
        // Page order fixes the tab mapping: index 0, 1 and 2 get the values -1, 1 and 4, matching
        // tabAll, tabIng and tabComplete in onClick and updateTabState.
        fragments.add(MyQuestionFragment.newInstance(-1, questionCourseId, CategoryId));
        fragments.add(MyQuestionFragment.newInstance(1, questionCourseId, CategoryId));
        fragments.add(MyQuestionFragment.newInstance(4, questionCourseId, CategoryId));
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The fallback color is applied only when switching the status bar to light mode reports
        // failure.
        if (!PermissionUtil.setStatusBarLightMode(MyQuestionActivity.this,true)) {
            PermissionUtil.setStatusBarColor(MyQuestionActivity.this, 1426063360);
        }
    }

    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabAll = (TextView) findViewById(R.id.my_quiz_all);
        tabIng = (TextView) findViewById(R.id.my_quiz_ing);
        tabComplete = (TextView) findViewById(R.id.my_quiz_complete);
        lineAll = findViewById(R.id.line_my_quiz_all);
        lineIng = findViewById(R.id.line_my_quiz_ing);
        lineComplete = findViewById(R.id.line_my_quiz_complete);
        CourseFragmentPagerAdapter adapter = new CourseFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A three-page pager gives any page at most two neighbours, so a limit of 4 keeps every
        // page attached and none is recreated while swiping.
        viewPager.setOffscreenPageLimit(4);
        tabAll.setOnClickListener(this);
        tabIng.setOnClickListener(this);
        tabComplete.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes reach updateTabState only through this callback.
                updateTabState(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts: an OK result from whichever screen was opened here is forwarded
        // with its data and this screen finishes, while other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_quiz_all:
                // setCurrentItem fires onPageSelected only when the page changes, so the direct
                // updateTabState call also covers a click on the tab already shown.
                viewPager.setCurrentItem(0);
                updateTabState(0);
                break;
            case R.id.my_quiz_ing:
                viewPager.setCurrentItem(1);
                updateTabState(1);
                break;
            case R.id.my_quiz_complete:
                viewPager.setCurrentItem(2);
                updateTabState(2);
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    public final void updateTabState(int position) {
        // Every tab is reset to enabled with a grey underline, then only the selected one is
        // disabled and given the theme color; a position outside 0 to 2 leaves all three reset.
        tabAll.setEnabled(true);
        tabIng.setEnabled(true);
        tabComplete.setEnabled(true);
        lineAll.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        lineIng.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        lineComplete.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));

        if (position == 0) {
            tabAll.setEnabled(false);
            lineAll.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
        } else if (position == 1) {
            tabIng.setEnabled(false);
            lineIng.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));

        } else if (position == 2) {
            tabComplete.setEnabled(false);
            lineComplete.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
        }
    }
}

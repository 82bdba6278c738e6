/*
 * Lists the user's questions across three swipeable MyQuestionListFragment pages and offers a link
 * to submit a new question. readIntent must run before initFragments because the course and
 * category ids it stores go into each fragment, and initFragments must run before initViews hands
 * the list to the adapter. Tab clicks and swipes both call updateTabState to highlight the current
 * page. The submit link opens SubmitQuestionsActivity with the same two ids.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.PermissionUtil;

import cn.talnono.R;

import com.prisavan.fragments.MyQuestionListFragment;

import adapter.CourseFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的答疑列表
 */
public class MyQuestionListActivity extends BaseApiActivity implements View.OnClickListener {
    public String courseId, categoryId;
    public TextView tabAll;
    public TextView tabIng;
    public TextView tabComplete;
    public View lineAll, lineIng, lineComplete;
    public TextView moreLink;
    public ViewPager viewPager;
    public ArrayList<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        readIntent(getIntent());
        initFragments();
        initViews();
    }

    /**
     * The Intent is used without a null check, and keys are case-sensitive: an extra missing under
     * 'courseId' or 'CategoryId' leaves its field null.
     */
    public final void readIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        categoryId = intent.getStringExtra("CategoryId");
    }


    public final void initFragments() {
        fragments = new ArrayList<>();
        // Index 0, 1 and 2 pass -1, 1 and 4 to the fragments, in the same order as the tab
        // positions used in onClick.
        fragments.add(MyQuestionListFragment.newInstance(-1, courseId, categoryId));
        fragments.add(MyQuestionListFragment.newInstance(1, courseId, categoryId));
        fragments.add(MyQuestionListFragment.newInstance(4, courseId, categoryId));
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(MyQuestionListActivity.this,true)) {
            PermissionUtil.setStatusBarColor(MyQuestionListActivity.this, 1426063360);
        }
    }

    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabAll = (TextView) findViewById(R.id.my_quiz_all);
        tabIng = (TextView) findViewById(R.id.my_quiz_ing);
        tabComplete = (TextView) findViewById(R.id.my_quiz_complete);
        moreLink = (TextView) findViewById(R.id.act_myquestion_mores);
        tabAll.setOnClickListener(this);
        tabIng.setOnClickListener(this);
        tabComplete.setOnClickListener(this);
        moreLink.setOnClickListener(this);
        lineAll = findViewById(R.id.line_my_quiz_all);
        lineIng = findViewById(R.id.line_my_quiz_ing);
        lineComplete = findViewById(R.id.line_my_quiz_complete);
        tabAll.setOnClickListener(this);
        tabIng.setOnClickListener(this);
        tabComplete.setOnClickListener(this);
        CourseFragmentPagerAdapter adapter = new CourseFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 4 keeps every page attached, so swiping never recreates a
        // fragment.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabState(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        //去提问按钮
        if(v.getId()== R.id.act_myquestion_mores){
            // The submit link is checked before the switch and returns early; the category id goes
            // out under the lowercase key 'categoryid', so the receiving screen has to read that
            // spelling.
            startActivity(new Intent(context,SubmitQuestionsActivity.class)
                    .putExtra("categoryid",categoryId)
                    .putExtra("courseId",courseId));
            return;
        }
        switch (v.getId()) {
            case R.id.my_quiz_all:
                // Each tab click both moves the pager and updates the tabs directly, because
                // onPageSelected does not fire when that page is already showing.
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
        // Unselected underlines are reset to white and the selected tab is disabled and given the
        // theme color; positions other than 0, 1 and 2 leave every tab enabled with a white
        // underline.
        tabAll.setEnabled(true);
        tabIng.setEnabled(true);
        tabComplete.setEnabled(true);
        lineAll.setBackgroundColor(getResources().getColor(R.color.white));
        lineIng.setBackgroundColor(getResources().getColor(R.color.white));
        lineComplete.setBackgroundColor(getResources().getColor(R.color.white));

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

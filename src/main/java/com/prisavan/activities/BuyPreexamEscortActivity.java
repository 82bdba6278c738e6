/*
 * Switches a FrameLayout between a single-family and a general-practice fragment using two
 * clickable tab rows. On first creation, onCreate adds the single-family fragment. Each later
 * click replaces the container content with a new fragment and swaps the text colors and
 * underlines of the two rows. The course id from the starting intent is read into courseId during
 * initViews.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.GeneralPracticeFragment;
import com.prisavan.fragments.SingleFamilyFragment;

import cn.talnono.R;
import app.util.PermissionUtil;

public class BuyPreexamEscortActivity extends BaseApiActivity implements View.OnClickListener {
    public LinearLayout singleFamilyLl,generalPracticeLl;
    public TextView singleFamilyTv,generalPracticeTv;
    public View singleFamilyLine,generalPracticeLine;
    /**
     * Assigned in onCreate after initViews; onClick uses it, and clicks arrive only after onCreate
     * has returned.
     */
    public FragmentManager fragmentManager = null;
    public Fragment singleFamilyFragment,generalPracticeFragment;
    public FrameLayout fragmentContainer;
    public String courseId;

    public final void initViews() {
        singleFamilyLl=(LinearLayout)findViewById(R.id.single_family_ll);
        generalPracticeLl=(LinearLayout)findViewById(R.id.general_practice_ll);
        singleFamilyLl.setOnClickListener(this);
        generalPracticeLl.setOnClickListener(this);
        singleFamilyTv=(TextView)findViewById(R.id.single_family_tv);
        generalPracticeTv=(TextView)findViewById(R.id.general_practice_tv);
        singleFamilyLine=findViewById(R.id.lineforbuypre1);
        generalPracticeLine=findViewById(R.id.lineforbuypre2);
        fragmentContainer = (FrameLayout) findViewById(R.id.buy_preexa_escort_fl);
        // Repeats the first two lookups; the click listeners set earlier stay on these views.
        singleFamilyLl=(LinearLayout)findViewById(R.id.single_family_ll);
        generalPracticeLl=(LinearLayout)findViewById(R.id.general_practice_ll);
        loadCourseId();
    }

    @Override
    public void initStatusBar() {
        // The base setup runs first; then light mode is requested, with a fixed color as the
        // fallback.
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this,true)) {
            PermissionUtil.setStatusBarColor(this,
                    1426063360);
        }
    }
    @Override
    public void onClick(View v) {
        // 开启事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()){
            case R.id.single_family_ll:
                // A new instance on every click, so a fragment's state isn't kept when switching
                // back to its tab.
                singleFamilyFragment=new SingleFamilyFragment();
                // replace removes whichever fragment the container holds, whether it was added in
                // onCreate or by an earlier click.
                transaction.replace(R.id.buy_preexa_escort_fl,singleFamilyFragment);
                singleFamilyLine.setVisibility(View.VISIBLE);
                singleFamilyTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                generalPracticeTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                generalPracticeLine.setVisibility(View.GONE);
                break;
            case R.id.general_practice_ll:
                generalPracticeFragment=new GeneralPracticeFragment();
                transaction.replace(R.id.buy_preexa_escort_fl,generalPracticeFragment);
                singleFamilyLine.setVisibility(View.GONE);
                generalPracticeTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                singleFamilyTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                generalPracticeLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_buy_preexa_escort_layout);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // 开启事务
        if (savedInstanceState == null) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        singleFamilyFragment=new SingleFamilyFragment();
        transaction.add(R.id.buy_preexa_escort_fl, singleFamilyFragment);
        // 提交事务
        transaction.commit();
        }
    }

    /**
     * 加载其他界面传入的课程id
     */
    public void loadCourseId(){
       // Null when the starting intent has no "courseId" extra.
       courseId=getIntent().getStringExtra("courseId");
    }

}

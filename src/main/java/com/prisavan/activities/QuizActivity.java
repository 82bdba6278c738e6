/*
 * Shows MyQuestionsFragment, created with newInstance(true), in the twFl container and sets up the
 * status bar. onCreate must set the layout before initFragment, because the replace targets a view
 * in that layout.
 */
package com.prisavan.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.MyQuestionsFragment;

import cn.talnono.R;

import app.util.PermissionUtil;

public class QuizActivity extends BaseApiActivity {

    public FragmentTransaction pagerFragment;


    public final void initFragment() {
        pagerFragment = getSupportFragmentManager().beginTransaction();

        pagerFragment.replace(R.id.twFl, MyQuestionsFragment.newInstance(true));
        pagerFragment.commit();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // The fixed colour is applied only when light status-bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // semi-transparent black status bar
            PermissionUtil.setStatusBarColor(QuizActivity.this, 1426063360);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        initFragment();
    }


}

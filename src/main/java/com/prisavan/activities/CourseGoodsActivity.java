/*
 * Shows one course's goods by hosting a SelectCourse2OtherSplitFragment under a title bar that
 * shows the course name. On a fresh start it copies categoryId, courseName and bigClass from the
 * launching intent into the fragment's arguments. After recreation it restores the saved fragment
 * instance instead, which onSaveInstanceState stores under the same key.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prisavan.fragments.SelectCourse2OtherSplitFragment;

import app.util.PermissionUtil;

import cn.talnono.R;

public class CourseGoodsActivity extends BaseApiActivity {
    public TextView titleView;
    public String categoryId = "";
    public String courseName = "";
    public String bigClass = "";

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode cannot be set, this falls back to setting a fixed status-bar
        // color.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_course_goods_activity_layout);
        // All three extras are read only when bigClass is non-empty; otherwise the fields keep
        // their empty-string defaults, so the title is blank and the fragment gets empty
        // arguments.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bigClass"))) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseName = getIntent().getStringExtra("courseName");
            bigClass = getIntent().getStringExtra("bigClass");
        }

        titleView = (TextView) findViewById(R.id.id_title);

        titleView.setText(courseName);
        // The key must match the one in onSaveInstanceState; restoring keeps the fragment's own
        // state rather than building a new one with fresh arguments.
        if (null != savedInstanceState) {
            fragment = (SelectCourse2OtherSplitFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSplitFragment");
        } else {
            Bundle args = new Bundle();
            args.putString("categoryId", categoryId);
            args.putString("courseName", courseName);
            args.putString("bigClass", bigClass);

            fragment = SelectCourse2OtherSplitFragment.newInstance(true);
            fragment.setArguments(args);
        }
        // Runs in both branches, so a restored fragment is also placed into the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.course_goods_layout, fragment).commit();

    }
    /**
     * Written to the saved state in onSaveInstanceState under the key that onCreate reads back.
     */
    public SelectCourse2OtherSplitFragment fragment;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mSplitFragment", fragment);
    }
}

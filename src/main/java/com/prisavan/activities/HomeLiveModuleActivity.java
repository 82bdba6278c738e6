package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.fragments.LiveFragmentNew;

/**
 * Live module of an exam, opened from a module entry (CourseEntry, JumpUtil page 22), after a
 * live course is bought (SuccessPayActivity, CommodityDetailsActivity) and from the bought live
 * courses (MyCourseActivityNew): the exam's live tab (LiveFragmentNew: the live list with
 * its course tabs, the schedule entry and the buy/sign/restudy hints) on a screen of its own.
 * The exam named by the "categoryId" extra is handed to the tab as App.pendingCategory, the way
 * the tab takes an exam chosen elsewhere; without one the tab opens on the user's default exam.
 */
public class HomeLiveModuleActivity extends BaseApiActivity {
    public String categoryId;
    public String courseId;
    public String typeTitle;
    public LiveFragmentNew liveFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_live_module);
        readIntentExtras(getIntent());
        if (!TextUtils.isEmpty(categoryId)) {
            BuyedCategory.ListBean category = new BuyedCategory.ListBean();
            category.setCategoryId(categoryId);
            App.pendingCategory = category;
        }
        liveFragment = new LiveFragmentNew();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("courseId", courseId);
        liveFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_live_module_content, liveFragment).commit();
    }

    public final void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        typeTitle = intent.getStringExtra("typeTitle");
    }
}

/*
 * Shows the user's questions in three MyQuestionListCopyFragment pages, each given a Bundle
 * holding its page index as 'state' plus the category id and order GUID from the launching Intent.
 * onCreate reads the extras and appends the fragments, then initViews wires the tab layouts, a
 * submit link and the ViewPager, whose adapter serves pages straight from the shared fragments
 * list. Clicking a tab layout and swiping both go through updateTabState, which walks parallel
 * lists of tab texts and underlines. The submit link opens SubmitQuestionsCopyActivity with all
 * four Intent fields.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter3;

import app.util.PermissionUtil;

import cn.talnono.R;

import com.prisavan.fragments.MyQuestionListCopyFragment;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentPagerAdapter;

public class MyQuestionListCopyActivity extends BaseApiActivity implements View.OnClickListener {


    /**
     * Set only by readIntent, and any extra missing from the Intent stays null; courseId and
     * courseName never reach the fragments and are only forwarded by the submit link.
     */
    public String courseId, courseName, categoryId, orderGuid;
    public LinearLayout allTabLayout;
    public LinearLayout ingTabLayout;
    public LinearLayout completeTabLayout;
    public TextView moreLink;
    public ViewPager viewPager;
    public TabPagerAdapter3 pagerAdapter;
    /**
     * These lists are created once per instance and only appended to, so initFragments and
     * initViews must each run once; a second call would double their sizes.
     */
    public List<Fragment> fragments= new ArrayList<>();
    public List<TextView> tabTextViews= new ArrayList<>();
    public List<View> tabLineViews= new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list_copy);
        readIntent(getIntent());
        initFragments();
        initViews();
    }

    public final void readIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        categoryId = intent.getStringExtra("CategoryId");
        courseName=intent.getStringExtra("courseName");
        orderGuid=intent.getStringExtra("orderGuid");
    }


    public final void initFragments() {
        for (int i=0;i<3;i++){
            Bundle bundle=new Bundle();
            // Each fragment's 'state' is its page index, 0 to 2, the same positions the tab clicks
            // select.
            bundle.putInt("state",i);
            bundle.putString("categoryId",categoryId);
            bundle.putString("orderGuid",orderGuid);
            fragments.add(MyQuestionListCopyFragment.newInstance(bundle));
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(MyQuestionListCopyActivity.this,true)) {
            PermissionUtil.setStatusBarColor(MyQuestionListCopyActivity.this, 1426063360);
        }
    }

    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        allTabLayout = (LinearLayout) findViewById(R.id.ll_my_quiz_all);
        ingTabLayout = (LinearLayout) findViewById(R.id.ll_my_quiz_ing);
        completeTabLayout = (LinearLayout) findViewById(R.id.ll_my_quiz_complete);
        moreLink = (TextView) findViewById(R.id.act_myquestion_mores);
        allTabLayout.setOnClickListener(this);
        ingTabLayout.setOnClickListener(this);
        completeTabLayout.setOnClickListener(this);
        moreLink.setOnClickListener(this);
        // Texts and underlines are added in the same tab order so updateTabState can pair them by
        // index, and the two lists must keep the same length.
        tabTextViews.add((TextView)findViewById(R.id.my_quiz_all));
        tabTextViews.add((TextView)findViewById(R.id.my_quiz_ing));
        tabTextViews.add((TextView)findViewById(R.id.my_quiz_complete));


        tabLineViews.add(findViewById(R.id.line_my_quiz_all));
        tabLineViews.add(findViewById(R.id.line_my_quiz_ing));
        tabLineViews.add(findViewById(R.id.line_my_quiz_complete));

        // pagerAdapter is built but never attached; the pager uses the anonymous
        // FragmentPagerAdapter below, which reads from the same fragments list.
        pagerAdapter = new TabPagerAdapter3(getSupportFragmentManager(), fragments);

        // getItem returns the fragment already built for each position, so page count and order
        // follow the fragments list.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int arg0) {
                return fragments.get(arg0);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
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
        // A limit of 3 covers both neighbours of any page among three, so all fragments stay
        // attached while swiping.
        viewPager.setOffscreenPageLimit(3);
    }


    @Override
    public void onClick(View v) {
        //去提问按钮
        if(v.getId()== R.id.act_myquestion_mores){
            // The category id, read as 'CategoryId', is forwarded as 'categoryid', and all four
            // fields are passed on as they are, null included.
            startActivity(new Intent(context,SubmitQuestionsCopyActivity.class)
                    .putExtra("categoryid",categoryId)
                    .putExtra("courseId",courseId)
                    .putExtra("courseName",courseName)
                    .putExtra("orderGuid",orderGuid));
            return;
        }
        switch (v.getId()) {
            // Clicks come from the surrounding LinearLayouts, not the inner TextViews, and the
            // direct updateTabState call covers a click on the page already shown, where
            // onPageSelected does not fire.
            case R.id.ll_my_quiz_all:
                viewPager.setCurrentItem(0);
                updateTabState(0);
                break;
            case R.id.ll_my_quiz_ing:
                viewPager.setCurrentItem(1);
                updateTabState(1);
                break;
            case R.id.ll_my_quiz_complete:
                viewPager.setCurrentItem(2);
                updateTabState(2);
                break;
        }
    }

    public final void updateTabState(int position) {
        // Example: position 1 gives the second text the g333333 color and shows its underline,
        // while tabs 0 and 2 get g999999 and underlines set to GONE; a position outside 0 to 2
        // does this to every tab.
        for (int i=0;i<tabTextViews.size();i++){
            if(position==i){
                tabTextViews.get(i).setTextColor(getResources().getColor(R.color.g333333));
                tabLineViews.get(i).setVisibility(View.VISIBLE);
            }else{
                tabTextViews.get(i).setTextColor(getResources().getColor(R.color.g999999));
                tabLineViews.get(i).setVisibility(View.GONE);

            }
        }
    }
}

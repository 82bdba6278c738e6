/*
 * Shows a class-record screen with three swipeable pages (live, brush and video records) whose
 * header tabs follow the pager. onCreate sets the layout, then initFragments reads the intent
 * extras and builds the pages, then initView wires the header taps and the pager and opens the
 * page picked by the "state" extra. Both taps and swipes end in selectTab, which keeps one bold
 * title and one visible underline on the current index.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import app.adapter.TabPagerAdapter3;
import app.util.PermissionUtil;

import com.prisavan.fragments.class_record.BrushRecordFragment;
import com.prisavan.fragments.class_record.LiveRecordFragment;
import com.prisavan.fragments.class_record.VideoRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 上课记录界面
 */
public class TakeClassDetailsActivity extends BaseApiActivity implements View.OnClickListener {

    private TextView titleView;
    private ViewPager viewPager;
    private TabPagerAdapter3 tabPagerAdapter;

    private List<Fragment> fragments = new ArrayList<>();
    private List<TextView> titleViews = new ArrayList<>();
    private List<View> lineViews = new ArrayList<>();

    public String orderGuid;
    public String categoryId;

    /**
     * titleViews and lineViews are filled in the same order in initView, so index i in both is the
     * same tab; an index outside 0..2 leaves every tab plain.
     */
    private void selectTab(int index) {
        for (int i = 0; i < titleViews.size(); i++) {
            if (index == i) {
                titleViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                lineViews.get(i).setVisibility(View.VISIBLE);
            } else {
                titleViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                lineViews.get(i).setVisibility(View.GONE);
            }

        }
    }

   private String state;
   private String courseName;
   public String curCourse;

    /***
     * 初始化fragment
     */
    private void initFragments() {
        // Stored in fields because initView reads courseName and state later.
        Intent intent=this.getIntent();
        state=intent.getStringExtra("state");
        courseName=intent.getStringExtra("coursename");
        curCourse=intent.getStringExtra("curCourse");
        categoryId = intent.getStringExtra("categoryId");
        orderGuid = intent.getStringExtra("orderGuid");

        // Adds three pages in pager order: 0 live, 1 brush, 2 video. The live and video pages get
        // a bundle whose "state" is their index; the brush page gets none.
        for (int i = 0; i < 3; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("state",i);
           if(i==0){
               fragments.add(LiveRecordFragment.newInstance(bundle));
           }else if(i==1){
               fragments.add(new BrushRecordFragment());
           }else if(i==2){
               fragments.add(VideoRecordFragment.newInstance(bundle));
           }
        }
    }

    private void initView() {
        titleView = ((TextView)findViewById(cn.talnono.R.id.id_title));
        // Concatenating an empty string shows a missing "coursename" extra as the text "null".
        titleView.setText(courseName+"");
        findViewById(cn.talnono.R.id.unused_ll).setOnClickListener(this);
        findViewById(cn.talnono.R.id.used_ll).setOnClickListener(this);
        findViewById(cn.talnono.R.id.expired_ll).setOnClickListener(this);

        titleViews.add(((TextView)findViewById(cn.talnono.R.id.live_title1)));
        lineViews.add((findViewById(cn.talnono.R.id.live_line1)));
        titleViews.add(((TextView)findViewById(cn.talnono.R.id.questions_title2)));
        lineViews.add((findViewById(cn.talnono.R.id.questions_line2)));
        titleViews.add(((TextView)findViewById(cn.talnono.R.id.video_title3)));
        lineViews.add((findViewById(cn.talnono.R.id.video_line3)));

        viewPager = (ViewPager) findViewById(cn.talnono.R.id.id_state_vp);
        tabPagerAdapter = new TabPagerAdapter3(getSupportFragmentManager(), fragments);
        // This adapter reads the fragments list directly, so initFragments must already have
        // filled it.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With three pages, a limit of 3 keeps every created page alive instead of rebuilding it
        // on a swipe.
        viewPager.setOffscreenPageLimit(3);
        // Maps the incoming state to a page: "0" opens live (0), "1" opens video (2), "2" opens
        // brush (1). Any other value, or a missing extra, skips both calls, so the pager stays on
        // page 0 with no tab highlighted.
        if(TextUtils.equals(state,"0")){
            viewPager.setCurrentItem(0);
            selectTab(0);
        } else if(TextUtils.equals(state,"1")) {
            viewPager.setCurrentItem(2);
            selectTab(2);
        }else if(TextUtils.equals(state,"2")){
            viewPager.setCurrentItem(1);
            selectTab(1);
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // Asks for light status-bar mode to be off; only if that call returns false is a fixed
        // status-bar colour set instead.
        boolean b = PermissionUtil.setStatusBarLightMode(this, false);
        if (!b) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    //事件响应
    @Override
    public void onClick(View v) {
        // Taps in the order unused, used, expired map to pages 0, 1, 2; each tap also highlights
        // the tab, as onPageSelected does for swipes.
        switch (v.getId()) {
            case cn.talnono.R.id.unused_ll:
              viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case cn.talnono.R.id.used_ll:
              viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case cn.talnono.R.id.expired_ll:
               viewPager.setCurrentItem(2);
                selectTab(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(cn.talnono.R.layout.take_class_activity_layout);
        initFragments();
        initView();
    }

}

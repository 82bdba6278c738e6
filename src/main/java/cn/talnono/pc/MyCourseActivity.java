/*
 * Shows the user's courses in three swipeable pages: current courses, expired courses and a third
 * page behind the freeze tab, each paired with a tab and an underline. Tapping a tab moves the
 * ViewPager and recolours the tabs, while a swipe reaches the same updateTabs through
 * onPageSelected. The intent extra type set to 1 opens the expired page. If an activity started
 * from here returns RESULT_OK, this page passes the same result and data up and finishes.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 我的课程列表，显示当前已购买的课程，以及已过期的课程
 */
public class MyCourseActivity extends BaseActivity {
    //tab布局
    private TextView myCoursesTab,expiredTab,freezeTab;
    //tab下分割线
    private View myCoursesLine,expiredLine,freezeLine;
    //返回键
    private ImageView backButton;

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Index order matters: 0 is current, 1 is expired and 2 is freeze. TabClickListener and
     * updateTabs use the same positions.
     */
    private List<Fragment> fragments = new CopyOnWriteArrayList<>();
    private Fragment myCoursesFragment,expiredFragment,freezeFragment;
    /**
     * Read from the intent extra type with a default of 0; only the value 1 has an effect, which
     * is to open the expired tab.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_course1);

        // Must run before initViews, because the pager adapter set up there reads this list for
        // getItem and getCount.
        initFragments();
        App.registerActivity(this);
        initViews();
    }

    private void initViews() {
        type = getIntent().getIntExtra("type", 0);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        myCoursesTab = (TextView) findViewById(R.id.lbl_Mycourses);
        expiredTab = (TextView) findViewById(R.id.lbl_MyCourseExpired);
        freezeTab=(TextView) findViewById(R.id.lbl_MyCourseFreeze);

        myCoursesLine = findViewById(R.id.line_lbl_Mycourses);
        expiredLine = findViewById(R.id.line_lbl_MyCourseExpired);
        freezeLine=findViewById(R.id.line_lbl_MyCourseFreeze);

        backButton = (ImageView) findViewById(R.id.bkw_login_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position indexes straight into fragments, so the pager has exactly as many
                // pages as the list has entries.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        TabClickListener tabClickListener = new TabClickListener();
        myCoursesTab.setOnClickListener(tabClickListener);
        expiredTab.setOnClickListener(tabClickListener);
        freezeTab.setOnClickListener(tabClickListener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                //页面切换后同步Tab状态
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        //type为1时直接显示已过期课程
        if (type==1){
            // performClick runs TabClickListener just as a real tap would. For any other type,
            // updateTabs is not called at start, so the first tab's initial look comes from the
            // layout.
            expiredTab.performClick();
        }
    }

    /**
     * Tab点击事件
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Moving setCurrentItem to a different page also fires onPageSelected, so updateTabs
            // runs twice. Because it resets all tabs before marking one, the second call leaves
            // the same state.
            switch (v.getId()) {
                case R.id.lbl_MyCourseExpired:
                    viewPager.setCurrentItem(1);
                    updateTabs(1);
                    break;
                case R.id.lbl_MyCourseFreeze:
                    viewPager.setCurrentItem(2);
                    updateTabs(2);
                    break;
                case R.id.lbl_Mycourses:
                    viewPager.setCurrentItem(0);
                    updateTabs(0);
                    break;
            }
        }
    }

    /**
     * 更新Tab，保证只有一个显示底色！
     */
    private void updateTabs(int position) {
        // Every tab is first reset to enabled with a grey line, so exactly one is marked
        // afterwards. The chosen tab is disabled, which also stops it responding to taps, and its
        // line turns blue. A position outside 0 to 2 leaves all three tabs unmarked.
        myCoursesTab.setEnabled(true);
        expiredTab.setEnabled(true);
        freezeTab.setEnabled(true);
        myCoursesLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        expiredLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        freezeLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));

        if (position == 0) {
            myCoursesTab.setEnabled(false);
            myCoursesLine.setBackgroundColor(Color.parseColor("#3880e6"));
        } else if (position == 1) {
            expiredTab.setEnabled(false);
            expiredLine.setBackgroundColor(Color.parseColor("#3880e6"));
        } else if (position == 2) {
            freezeTab.setEnabled(false);
            freezeLine.setBackgroundColor(Color.parseColor("#3880e6"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(activityName, "MyCourseActivity     onDestroy: " + this);
    }

    private void initFragments() {
        myCoursesFragment = new AvailableCourseFragment();
        fragments.add(myCoursesFragment);

        expiredFragment = new ExpiredCourseFragment();
        fragments.add(expiredFragment);

        freezeFragment = new ExpiredCourseFragment2();
        fragments.add(freezeFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored and the page stays open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

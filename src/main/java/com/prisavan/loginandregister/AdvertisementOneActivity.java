/*
 * Shows a launch screen of advertisements, then forwards to the screen named by the incoming
 * intent. readIntentData picks the destination class and parses the ad list from the "banner"
 * extra. With no ads, or when App.enableAnalytics is off, jumpToTarget runs at once. Otherwise the
 * ads fill an endlessly paging RootAdsViewPager with indicator dots, an auto-scroll task turns the
 * page every 2 seconds unless the pager is touched, and a five-step countdown on the skip label
 * forwards when it runs out. A click on an ad or on skip clears canSkipOnResume, so onResume
 * forwards instead of the countdown, and the jumped flag lets only the first forwarding take
 * effect.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RootAdsViewPager;
import com.google.gson.Gson;

import java.util.Objects;

import app.adapter.BannerPagerAdapter;
import banner.BannerConverter;

import cn.talnono.R;

import app.util.DebouncedClickListener;
import app.util.JumpUtil;
import app.util.PrefsStore;

public class AdvertisementOneActivity extends BaseApiActivity {
    public View defaultAdView, fireControlAdView;
    public boolean isTouching = false;
    public TextView tvJump;
    /**
     * Seconds shown on the skip label; each countdown message lowers it by one until it reaches 1.
     */
    public int countdown = 5;
    public int bootAdPosition;
    /**
     * Stays true while the countdown may forward on its own; an ad click or skip click sets it
     * false, which stops the countdown from forwarding and makes onResume forward instead.
     */
    public boolean canSkipOnResume = true;
    public PrefsStore.Editor editor;
    public PrefsStore sp;
    public BannerPagerAdapter adsAdapter;
    public LinearLayout root_ad_pager_indicator;
    public RootAdsViewPager root_ad_pager;
    public ADMData admData = null;
    /**
     * Set by the first jumpToTarget call so that later calls from the countdown, clicks or
     * onResume return without starting a second activity.
     */
    public boolean jumped = false;
    public HomeSelectCourse homeSelectCourse;
    public String courseId = "";
    public boolean loginState = false;
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        appContext = context;
        initViews();
    }

    public TextView tv_title, tv_content;

    public final void initViews() {
        // A null name opens the default store, which must exist before readIntentData because
        // readIntentData reads the cached course list through this.sp.
        sp = new PrefsStore(context, null, 0);
        loginState = sp.getBoolean("login_state", false);
        bootAdPosition = sp.getInt("CurBootAdPosition", 0);
        editor = sp.edit();
        adsAdapter = new BannerPagerAdapter();
        root_ad_pager_indicator = (LinearLayout) findViewById(R.id.root_ad_pager_indicator);
        root_ad_pager = (RootAdsViewPager) findViewById(R.id.root_ad_pager);

        // Runs before any jumpToTarget call here, because it sets activity1, the destination
        // class, and admData; it may already forward by itself, and then the jumped flag turns the
        // later calls into no-ops.
        readIntentData();

        if (App.enableAnalytics) {
            if (Objects.nonNull(admData) && admData.getList().size() > 0) {
                // This flag is set only on the path where ads are actually shown.
                App.isAutoLogin = true;
                root_ad_pager.setAdapter(adsAdapter);
                adsAdapter.setBanners(admData.getList());
                addIndicatorDots();
                int currentIndex = 0;
                if (Objects.nonNull(admData)) {
                    if (admData.getList().size() > 1) {
                        // Starts near Integer.MAX_VALUE / 2 and steps down to the first multiple
                        // of the ad count, so the pager can scroll both ways while page % size is
                        // still 0, the first ad. With 3 ads, 1073741823 is already divisible by 3;
                        // with 2 ads the loop stops at 1073741822.
                        for (int i = Integer.MAX_VALUE / 2; i > admData.getList().size(); i--) {
                            if (i % admData.getList().size() == 0) {
                                root_ad_pager.setCurrentItem(i);
                                break;
                            }
                        }
                    } else {
                        currentIndex = 0;
                        root_ad_pager.setCurrentItem(currentIndex);
                    }
                } else {
                    currentIndex = 0;
                    root_ad_pager.setCurrentItem(currentIndex);
                }
            } else {
                jumpToTarget();
            }
        } else {
            jumpToTarget();
        }

        // 轮播图 - 点击
        root_ad_pager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnRootAdsPagerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Maps the virtual page back to a real ad; for example, page 1073741825 with 3 ads
                // gives index 2.
                int index = position % admData.getList().size();
                // Stops the countdown from forwarding, so that when the user returns from the ad's
                // target onResume forwards instead.
                canSkipOnResume = false;
                // A user who is not logged in is sent straight to the destination and the ad's own
                // link is not opened.
                if (!loginState) {
                    jumpToTarget();
                    return;
                }
                if (admData != null && admData.getList().size() > 0) {
                    ADMData.ListBean adsData = admData.getList().get(index);
                    if(adsData != null){
                        // Records the click with type "2"; the skip button records type "3".
                        MainActivity.addAdRecord(adsData.getId(), "2", "", appContext, AdvertisementOneActivity.this.getClass().getSimpleName());
                        ViewPagerBanner viewPagerBanner = BannerConverter.toViewPagerBanner(adsData);
                        JumpParam jumpParam = new JumpParam(viewPagerBanner);
                        JumpUtil.getInstance().jump(context, jumpParam);
                        // For page id "16" the ad screen also forwards at once instead of waiting
                        // for onResume.
                        if(TextUtils.equals(jumpParam.getPageId(), "16")){
                            jumpToTarget();
                        }
                    }
                }
            }
        });
        root_ad_pager.setOnRootAdsViewPagerTouchListener(new RootAdsViewPager.OnRootAdsViewPagerTouchListener() {

            @Override
            public void onTouchStateChanged(boolean isTouching) {
                // Shared with autoScrollTask, which holds the current page while a finger is down.
                AdvertisementOneActivity.this.isTouching = isTouching;
            }
        });
        root_ad_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int indexAdsy = 0;
                // A size of 0 would make the modulo throw, so the first dot is used instead.
                if (admData.getList().size() != 0) {
                    indexAdsy = position % admData.getList().size();
                }
                updateIndicator(indexAdsy);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        defaultAdView = findViewById(R.id.default_ad);
        fireControlAdView = findViewById(R.id.bkw_firecontrol_ad);
        tvJump = (TextView) findViewById(R.id.id_jump);
        tvJump.setOnClickListener(clickListener);
        tv_title = (TextView) findViewById(R.id.id_tv_title);
        tv_content = (TextView) findViewById(R.id.id_tv_content);
        startCountdown();
    }

    public Activity activity1;

    @SuppressWarnings("unchecked")
    public final void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String act = intent.getStringExtra("act");
            // Only the class of the created instance is used later, by jumpToTarget; an unknown
            // "act" leaves activity1 unchanged.
            switch (act) {
                case "login":
                    activity1 = new ChooseLoginModeActivity();
                    break;
                case "main":
                    activity1 = new MainActivity();
                    // The course is parsed from JSON here so that jumpToTarget can serialise it
                    // again into the next intent.
                    if (intent.getStringExtra("homeSelectCourse") != null && !intent.getStringExtra("homeSelectCourse").isEmpty())
                        homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
                    break;
                case "selectSubject":
                    activity1 = new SelectSubjectActivity();
                    break;
                case "selectExamin":
                    activity1 = new SelectExaminActivity();
                    break;
            }
        }
        if (intent != null) {
            String result = intent.getStringExtra("banner");
            if (Objects.isNull(result) || result.isEmpty()) {
                admData = null;
            } else {
                admData = new Gson().fromJson(result, ADMData.class);
            }
            // A missing, empty or zero-length ad list forwards at once.
            if (Objects.isNull(admData)) {
                jumpToTarget();
            } else {
                if (admData.getList().size() == 0) {
                    jumpToTarget();
                }
            }
        }

        // A per-user store, named after the account's uid, holds the user's default course.
        PrefsStore sp = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), 0);
        String defaultCourseId = sp.getString("default_course", "");
        PrefsStore cacheMySpace = this.sp;
        // This local String hides the homeSelectCourse field, so the field set from the intent is
        // left as it is.
        String homeSelectCourse = cacheMySpace.getString("App_category", null);
        HomeSelectCourse appCacheCourseIds = null;
        if (!TextUtils.isEmpty(homeSelectCourse)) {
            appCacheCourseIds = new Gson().fromJson(homeSelectCourse, HomeSelectCourse.class);
        }
        // A saved default course takes priority; otherwise courseId falls back to the first entry
        // of the cached course list, and it stays "" when neither exists.
        if (!TextUtils.isEmpty(defaultCourseId)) {
            HomeSelectCourse.CourseListBean defaultCate = new Gson().fromJson(defaultCourseId, HomeSelectCourse.CourseListBean.class);
            courseId = defaultCate.getId();
        } else {
            if (appCacheCourseIds != null && appCacheCourseIds.getCourseList() != null && appCacheCourseIds.getCourseList().size() > 0) {
                courseId = appCacheCourseIds.getCourseList().get(0).getId();
            }
        }
    }

    /**
     * 动态添加指示点的个数
     */
    public final void addIndicatorDots() {
        //  没轮播图不添加指示点 (只有一条也不添加指示点)
        if (admData == null || admData.getList().size() <= 1) {
            return;
        }
        // Adds one 20x20 px dot with 10 px side margins for each ad; all start in the normal state
        // until updateIndicator marks one.
        for (int i = 0; i < admData.getList().size(); i++) {
            View view = new View(this);
            view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(10, 0, 10, 0);
            view.setLayoutParams(layoutParams);
            root_ad_pager_indicator.addView(view);
        }
    }

    /**
     * 切换指示点状态
     *
     */
    public final void updateIndicator(int position) {
        // Marks only the dot at the given ad index as selected; with no dots the loop does
        // nothing.
        for (int i = 0; i < root_ad_pager_indicator.getChildCount(); i++) {
            View view = root_ad_pager_indicator.getChildAt(i);
            if (i == position) {
                view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            }
        }
    }

    // 开启倒计时

    public final void startCountdown() {
        // Gives the label "跳过5s" on the first call and one second less on each message after that.
        String jumpText = "跳过" + countdown + "s";
        tvJump.setText(jumpText);
        // onDestroy sets the handler to null, so no further tick is scheduled after destruction.
        if (Objects.nonNull(countdownHandler)) {
            countdownHandler.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    public Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1001:
                    // The tick that arrives while 1 is showing forwards, about five seconds after
                    // the start; if canSkipOnResume is false, no new tick is posted and the
                    // countdown stops.
                    if (countdown == 1) {
                        if (canSkipOnResume) {
                            jumpToTarget();
                        }
                    } else {
                        countdown--;
                        startCountdown();
                    }
                    break;
            }
            return false;
        }
    });
    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The skip click logs the first ad's id with type "3" and leaves at once; the flag
            // change keeps onResume from being blocked.
            if (v.getId() == R.id.id_jump) {
                MainActivity.addAdRecord(admData.getList().get(0).getId(), "3", "", appContext, AdvertisementOneActivity.this.getClass().getSimpleName());
                canSkipOnResume = false;
                jumpToTarget();
            }
        }
    };

    // 跳转页面
    public final void jumpToTarget() {
        // Returns without doing anything after the first forwarding.
        if (jumped) return;
        Intent intent = new Intent(AdvertisementOneActivity.this, activity1.getClass());
        if (Objects.nonNull(homeSelectCourse)) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
        }
        // Set before startActivity so that any call made during the transition is ignored.
        jumped = true;
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumes the back key, so the ad screen cannot be left with back.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reached when returning from a page opened by an ad click, after canSkipOnResume was
        // cleared.
        if (!canSkipOnResume) {
            jumpToTarget();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Objects.nonNull(countdownHandler)) {
            // Drops the pending tick and nulls the handler, so startCountdown stops rescheduling.
            countdownHandler.removeMessages(1001);
            countdownHandler = null;
        }
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // While the user is touching the pager, waits another 2 seconds without moving.
            if (isTouching) {
                mainHandler.postDelayed(this, 2000);
                return;
            }
            // With a single ad the task does not repost, so auto-scrolling ends there.
            if (admData.getList().size() > 1) {
                int currentItem = root_ad_pager.getCurrentItem();
                root_ad_pager.setCurrentItem(currentItem + 1, true);
                // 每 2 秒执行一次
                mainHandler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-scrolling starts when the window is attached and is cancelled on detach, so it
        // never runs without a window.
        if (autoScrollTask != null && mainHandler != null) {
            mainHandler.post(autoScrollTask);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 在 View 从当前窗口中移除时调用
        if (autoScrollTask != null && mainHandler != null) {
            mainHandler.removeCallbacks(autoScrollTask);
        }
    }

}

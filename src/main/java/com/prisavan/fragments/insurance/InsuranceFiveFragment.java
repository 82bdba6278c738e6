/*
 * Income page with two tabs, self and spouse, each showing a TabFiveFragment in a ViewPager.
 * Amounts arrive as EventBus String messages in JSON. Messages whose ispage is "5" update codeA or
 * codeB according to the selected tab, and the pair is stored as "codeA,codeB" under
 * "onevalue_income". onCreateView registers the subscriber and finds the views, then onViewCreated
 * builds the fragments, tabs and adapter, relying on tabLayout and viewPager already being set.
 * The subscriber is unregistered in onDestroy.
 */
package com.prisavan.fragments.insurance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

public class InsuranceFiveFragment extends BaseFragmentNew {
    public View rootView;
    public ViewPager viewPager;
    public TabLayout tabLayout = null;
    public InsuranceFiveTabAdapter mPagerAdapter;
    public List<Fragment> fragments;
    public List<String> tabTitles;
    public String[] tabNames = {"本人", "配偶"};
    /**
     * Filled in initViews but never given to the pager, which serves the fragments list instead.
     */
    public Fragment[] tabFragments = new Fragment[tabNames.length];
    //下一页
    public Button btn_confirm;
    //上一页
    public TextView stepback;
    //属于那个Activity
    public QuestionnaireActivity questionnaireActivity;
    //多少万
    public String[] strings_popup = {"10万","15万","20万","30万","40万","50万","60万","70万","80万","90万","100万",
                                        "1万","2万","3万","4万","5万","6万","7万","8万","9万"};
    //编辑传输数据
    public String code="10,10";
    /**
     * The default "10,10" is self then spouse and matches codeA and codeB until a message changes
     * one of them.
     */
    public String codeA="10",codeB="10";
    //当前选中的Tab位置
    public int i=0;

    public final void initFragments() {
        fragments = new ArrayList<>();
        // Two pages, matching the two tabTitles entries the adapter returns.
        for (int index=0; index < 2; index++) {
            fragments.add(new TabFiveFragment());
        }
    }

    /**
     * 初始化选项
     */
    public final void initTabs() {
        tabTitles = new ArrayList<>();
        tabTitles.add("本人");
        tabTitles.add("配偶");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中当前Fragment
                i = tab.getPosition();
                AppLog.info("mapkeychange", String.valueOf(i));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    public final void setupPager() {
        mPagerAdapter = new InsuranceFiveTabAdapter(getChildFragmentManager());

        viewPager.setAdapter(mPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's count and page titles, so tab
        // position i equals the pager page index.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        if (getActivity() != null) {
            questionnaireActivity = (QuestionnaireActivity) getActivity();
        }
        // Saving the default right away means "onevalue_income" holds a value even if no amount
        // message ever arrives.
        questionnaireActivity.saveToPreferences("onevalue_income", ""+code, questionnaireActivity);
        //上一页
        stepback = (TextView) rootView.findViewById(R.id.stepback);
        stepback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaireActivity.previousPage();
            }
        });
        //下一步
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved again on Next so the latest code is stored before moving on.
                questionnaireActivity.saveToPreferences("onevalue_income", ""+code, questionnaireActivity);
                questionnaireActivity.nextPage();
            }
        });
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.tab_viewpager);
        tabFragments = new Fragment[tabNames.length];
        for (int i = 0; i < tabNames.length; i++) {
            tabFragments[i] = TabFragment.newInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.insurance_fivelayout, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragments();
        initTabs();
        setupPager();
    }

    /**
     * 接收弹出界面传过来的收入数据
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("LongLogTag")
    public void receiveMessageOldMoney(String message) {
        try {
            JSONObject json = new JSONObject(message);
            final String ispage = json.optString("ispage");
            final String meny= json.optString("meny");
            // Every String event reaches each registered subscriber, so ispage filters out
            // messages meant for other pages. A missing ispage gives "" and the message is
            // ignored.
            if (ispage.equals("5")){
                if (i==0){
                    codeA =meny;
                }else {
                    codeB =meny;
                }
                // Example: on the spouse tab (i = 1) with meny "30" and codeA still "10", code
                // becomes "10,30".
                code = codeA+","+codeB;
                questionnaireActivity.saveToPreferences("onevalue_income", ""+code, questionnaireActivity);
            }
        } catch (JSONException e) {
            // A message that is not JSON is only logged.
            e.printStackTrace();
        }
    }
    /**
     * FragmentPager数据适配器
     */
    public class InsuranceFiveTabAdapter extends FragmentStatePagerAdapter {

        public InsuranceFiveTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the instances built in initFragments rather than new ones, so position 0
            // is self and position 1 is spouse.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }


    }
}

/*
 * Insurance-purchase page that shows one TabFourFragment per answer string from
 * questionnaireActivity.getAnswers(), each titled by its answer. answerMap holds one choice per
 * tab, keyed by tab index and starting at "1". It is handed to the activity as pendingParams,
 * which the final page joins into the "insurance" field. EventBus String messages with ispage "4"
 * overwrite the entry for the selected tab. Views are found in onCreateView and the pager is built
 * afterwards in onViewCreated.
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
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceFourFragment extends BaseFragmentNew {
    public View rootView;
    public ViewPager viewPager;
    public TabLayout tabLayout = null;
    public InsuranceFourTabAdapter mPagerAdapter;
    public List<Fragment> fragments;
    public List<String> tabTitles;
    //下一页
    public Button btn_confirm;
    //上一页
    public TextView stepback;
    //属于那个Activity
    public QuestionnaireActivity questionnaireActivity;
    //单选按钮
    public String str = "1";
    //当前选中的Tab位置
    public int i=0;
    /**
     * Keys run "0" to "n-1" for n answers. Values are the indexs strings taken from messages.
     */
    public HashMap<String, String> answerMap;
    public Fragment[] tabFragments;

    /**
     * 初始化Fragment
     */
    public final void initFragments() {
        fragments = new ArrayList<>();
        // One page per answer. initTabs builds the same number of titles, keeping the adapter's
        // count and titles aligned.
        for (int index=0; index < questionnaireActivity.getAnswers().length; index++) {
            fragments.add(new TabFourFragment());
        }
    }

    /**
     * 初始化选项
     */
    public final void initTabs() {
        tabTitles = new ArrayList<>();
        for (int index=0; index < questionnaireActivity.getAnswers().length; index++) {
            tabTitles.add(questionnaireActivity.getAnswers()[index]);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中当前Fragment
                i = tab.getPosition();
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
        mPagerAdapter = new InsuranceFourTabAdapter(getChildFragmentManager());

        viewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        questionnaireActivity = (QuestionnaireActivity) getActivity();
        questionnaireActivity.saveToPreferences("onevalue_insurance", ""+str, questionnaireActivity);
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
                questionnaireActivity.saveToPreferences("onevalue_insurance", ""+str, questionnaireActivity);
                questionnaireActivity.nextPage();
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.tab_viewpager);
        // Tabs, answerMap and pendingParams are set up only when answers exist.
        if (questionnaireActivity.getAnswers() != null) {
            tabFragments = new Fragment[questionnaireActivity.getAnswers().length];
            answerMap = new HashMap<String, String>();
            for (int i = 0; i < questionnaireActivity.getAnswers().length; i++) {
                tabFragments[i] = TabFragment.newInstance();
                // Example: three answers give {"0":"1","1":"1","2":"1"}, which buildInsurance on
                // the final page turns into "1, 1, 1".
                answerMap.put("" + i, "1");
            }
            //默认提交
            questionnaireActivity.pendingParams = answerMap;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.insurance_fourlayout, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        return rootView;
    }
    /**
     * 接收弹出界面传过来的意向数据
     * @param CECS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("LongLogTag")
    public void receiveMessage(String CECS) {
        try {
            JSONObject json = new JSONObject(CECS);
            final String ispage = json.optString("ispage");
            final String indexs= json.optString("indexs");
            // Only messages tagged for page 4 count. i is the position last set by onTabSelected,
            // so the choice is stored under the selected tab's key.
            if (ispage.equals("4")){
                answerMap.put("" + i, indexs);
            }
        } catch (JSONException e) {
            // Messages that are not JSON are logged and otherwise ignored.
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to this fragment once it is destroyed.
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
     * FragmentPager数据适配器
     */
    public class InsuranceFourTabAdapter extends FragmentStatePagerAdapter {

        public InsuranceFourTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the answer strings themselves.
            return tabTitles.get(position);
        }


    }



}

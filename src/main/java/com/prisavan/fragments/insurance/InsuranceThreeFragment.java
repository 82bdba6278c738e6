/*
 * Builds one tab for each answer from the previous page, with each tab hosting a TabThreeFragment
 * inside a ViewPager. A birthday for each tab is kept in dateMap, keyed by the tab index as a
 * string. On creation only dateMap is prepared. The tabs themselves are built when the activity
 * fires the result callback registered in initViews. Date picks arrive over EventBus as JSON
 * strings, and those marked page "3" overwrite the entry for the currently selected tab. Because
 * dateMap is also handed to the activity as pendingExtras, the activity sees those updates.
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
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

public class InsuranceThreeFragment extends BaseFragmentNew {
    public TabLayout tabLayout = null;
    public ViewPager viewPager;
    public TextView stepBackView;
    public List<Fragment> tabFragments;
    public List<String> tabTitles;
    public View rootView;
    public String birthday = "1980-01-01";
    public QuestionnaireActivity questionnaire;
    public TabPagerAdapter pagerAdapter;
    public Button confirmButton;
    public Fragment[] pageFragments;

    public HashMap<String, String> dateMap;
    public int currentTab = 0;

    public final void initFragments() {
        // getAnswers must be non-null here. Unlike initDateData, this method does not check.
        tabFragments = new ArrayList<>();
        for (int i = 0; i < questionnaire.getAnswers().length; i++) {
            tabFragments.add(new TabThreeFragment());
        }
    }

    public final void  initTabs() {
        tabTitles = new ArrayList<>();
        for (int i = 0; i < questionnaire.getAnswers().length; i++) {
            tabTitles.add(questionnaire.getAnswers()[i]);
        }
        // Each call adds another listener. Every one of them records the selected position in
        // currentTab, the key used when a date event arrives.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                AppLog.info("mapkeychange", String.valueOf(currentTab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void  setupAdapter() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so their titles come from
        // tabTitles through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public final void initViews() {
        // The fragment must be attached here, because getActivity() is cast and used without a
        // null check.
        questionnaire = (QuestionnaireActivity) getActivity();
        questionnaire.saveToPreferences("onevalue_birthday", ""+birthday, questionnaire);

        stepBackView = rootView.findViewById(R.id.stepback);
        stepBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.previousPage();
            }
        });

        tabLayout = rootView.findViewById(R.id.tablayout);
        viewPager = rootView.findViewById(R.id.tab_viewpager);
        confirmButton = rootView.findViewById(R.id.btn_confirm);

        // When the activity reports a result, the answers may have changed. The date map, pages,
        // titles and adapter are therefore rebuilt in that order, and setupAdapter needs
        // tabFragments and tabTitles to exist first.
        questionnaire.setResultCallback(new QuestionnaireActivity.MessageCallback() {
            @Override
            public void onResult(Object message) {
                initDateData();
                initFragments();
                initTabs();
                setupAdapter();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.saveToPreferences("onevalue_birthday", ""+birthday, getContext());
                questionnaire.nextPage();
            }
        });
        // Only the dates are prepared at creation; tabs appear once the callback above runs.
        initDateData();
    }

    public final void initDateData() {
        // With null answers, dateMap and pageFragments keep their earlier values, which are null
        // on the first run.
        if (questionnaire.getAnswers()!=null){
            pageFragments = new Fragment[questionnaire.getAnswers().length];
            dateMap = new HashMap<>();
            for (int i = 0; i < questionnaire.getAnswers().length; i++) {
                pageFragments[i] = TabFragment.newInstance();
                // Every tab starts at "1980-01-01". With two answers the map is {"0":
                // "1980-01-01", "1": "1980-01-01"}.
                dateMap.put(""+i, "1980-01-01");
            }
            // The same map object is handed over, so later put calls from receiveMessageDateTime
            // are visible through pendingExtras.
            questionnaire.pendingExtras = dateMap;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.insurance_treelayout, null);
        // Registers for bus events before the views are built; the matching unregister is in
        // onDestroy, not in onDestroyView, so a recreated view finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A non-static inner class, so it reads the outer tabFragments and tabTitles lists each time
     * it is asked.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) tabTitles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every String posted on the bus. A message of
     * {"ispage":"3","datetime":"1990-05-01"} stores "1990-05-01" under the current tab's key.
     * Non-JSON strings are printed and ignored. A missing key reads as an empty string through
     * optString, so such messages are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("LongLogTag")
    public void receiveMessageDateTime(String  message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String isPage = jsonObject.optString("ispage");
            String datetime = jsonObject.optString("datetime");
            if (isPage.equals("3")){
                dateMap.put(""+currentTab, datetime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds a scrollable tab strip with one page per level entry from the host
 * ExaminationInformationActivity's classification data. Each page gets four parallel lists of
 * names and ids. Every tab has a hand-made look: a custom text view, bold on a pink background
 * when selected and grey otherwise. The first time a page is selected, its ids are converted by a
 * POST request. The result is written back to both the local level list and the activity's data,
 * and the child list fragment is then updated and refreshed.
 */
package com.prisavan.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.ExaminationInformationActivity;
import com.prisavan.bean.LevelClassificationData;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ExaminationPagerAdapter;
import app.util.UiHelper;
import app.util.VolleyHttpUtil;

public class DryPreparationFragment extends BaseFragmentNew {
    public ViewPager viewPager;
    public ExaminationPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public TextView tabTitleView;
    public View view;
    /**
     * Taken in onCreate, so the host must be an ExaminationInformationActivity.
     */
    public ExaminationInformationActivity examActivity;
    public ArrayList<LevelClassificationData.LevelClassList> levelList = new ArrayList<>();
    /**
     * tabNames, masterIds, columnIds1 and columnIds2 stay index-aligned with levelList; setupTabs
     * clears and refills all four together.
     */
    public List<String> tabNames = new ArrayList<>();
    public List<String> masterIds = new ArrayList<>();
    public List<String> columnIds1  = new ArrayList<>();
    public List<String> columnIds2  = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        examActivity = (ExaminationInformationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, but binding and tab setup still run on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_drypreparation_list, container, false);
        }
        bindViews(view);
        setupTabs();
        return view;
    }

    public void setupTabs() {
        // Clearing first stops entries from doubling when setupTabs runs again for the reused
        // view.
        tabNames.clear();
        masterIds.clear();
        columnIds1.clear();
        columnIds2.clear();
        if (examActivity.classificationData != null) {
            levelList = (ArrayList<LevelClassificationData.LevelClassList>) examActivity.classificationData.getList();
            for (int i = 0; i < levelList.size(); i++) {
                // Concatenating with "" turns a null field into the text "null" instead of storing
                // null.
                tabNames.add(""+levelList.get(i).getTypelevelname());
                masterIds.add(""+levelList.get(i).getId());
                columnIds1.add(""+levelList.get(i).getColumnid1());
                columnIds2.add(""+levelList.get(i).getColumnid2());
            }
        }

        // 初始化适配器
        pagerAdapter = new ExaminationPagerAdapter(getChildFragmentManager(),tabNames,masterIds,columnIds1,columnIds2);
        // 设置适配器
        viewPager.setAdapter(pagerAdapter);
        // 将tablayout与viewpager关联
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Creates one tab per adapter page; the loop below then gives each tab a custom view.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setFocusableInTouchMode(false);
        // 设置tab
        for (int i = 0; i < tabNames.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view=createTabView(tabNames.get(i));
            //把自己用布局写的tab作为自定义View赋值给tab
            tab.setCustomView(view);
        }
        // 初始化选中
        if (!tabNames.isEmpty()) {
            View selectTabView = tabLayout.getTabAt(0).getCustomView();
            tabTitleView = selectTabView.findViewById(R.id.tab_item_text);
            tabTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabTitleView.setTextColor(Color.parseColor("#FF333333"));
            tabTitleView.setBackgroundResource(R.drawable.shape_tab_bg_pink);
        }

        // tab监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                UiHelper.setTabTextBackground(tab, R.drawable.shape_tab_bg_pink, "#FF333333");
                //根据选中tab的位置来获取当前view
                tabTitleView = tabLayout.getTabAt(tab.getPosition()).getCustomView().findViewById(R.id.tab_item_text);
                tabTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabTitleView.setTextColor(Color.parseColor("#FF333333"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // An unselected tab goes back to the grey look that createTabView gives every new
                // tab.
                UiHelper.setTabTextBackground(tab, R.drawable.examination_encyclopedia_home_fragment_drawable2, "#FF9D9B9B");
                tabTitleView = tabLayout.getTabAt(tab.getPosition()).getCustomView().findViewById(R.id.tab_item_text);
                tabTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabTitleView.setTextColor(Color.parseColor("#ff9d9b9b"));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page positions match tab and levelList indexes, since all of them come from the
                // same loop.
                refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置tab的样式
     * @param str  文字
     * @return     自己布局后的View对象
     */
    public View createTabView(String str){
        // Inflated with no parent, so the layout's root params are not applied until TabLayout
        // adds the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.examination_encyclopedia_home_fragment_item2, null);
        TextView title1= (TextView) view.findViewById(R.id.tab_item_text);
        title1.setTextColor(Color.parseColor("#FF9D9B9B"));
        title1.setText(str);
        title1.setBackgroundResource(R.drawable.examination_encyclopedia_home_fragment_drawable2);
        return view;
    }


    public void refreshPage(int currentPosition) {
        // The result of getItem is cast to ExaminationDryListFragment, so every page the adapter
        // makes must be of that type.
        ExaminationDryListFragment fragment = (ExaminationDryListFragment) pagerAdapter.getItem(currentPosition);
        if (fragment != null) {
            LevelClassificationData.LevelClassList classify = levelList.get(currentPosition);
            // isset marks a level whose ids were already converted, so after one success a tab
            // sends no more requests; a failed or ignored reply leaves it false, and the next
            // selection tries again.
            if (!classify.isIsset()) {
                loadExamId(currentPosition, classify, fragment);
            }
        }
    }

    public void loadExamId(int position, LevelClassificationData.LevelClassList test, ExaminationDryListFragment fragment) {
        /**
         * 传参
         * 1、其中type是1。其中categoryid：传入刚才课程的的columnid2字段，courseid：传入刚才课程result的id字段
         */
        Map<String, String> map = new HashMap<>();
        // Sends the level's columnid2 as categoryId and its id as courseId; the reply's MasterId
        // and CourseId then replace those two fields.
        map.put("type", "1");
        map.put("categoryId", test.getColumnid2());
        map.put("courseId", test.getId());

        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/userInfo/changeExamId", "考试号id转换", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);

                    int errcode = obj.optInt("errcode");
                    if (errcode == 0) {
                        String MasterId = obj.optString("MasterId");
                        String CourseId = obj.optString("CourseId");
                        // The same entry is updated both locally and in the activity's data, so a
                        // later setupTabs built from the activity data sees the converted ids.
                        levelList.get(position).setIsset(true);
                        levelList.get(position).setId(CourseId);
                        levelList.get(position).setColumnid2(MasterId);

                        examActivity.classificationData.getList().get(position).setIsset(true);
                        examActivity.classificationData.getList().get(position).setId(CourseId);
                        examActivity.classificationData.getList().get(position).setColumnid2(MasterId);

                        // The page gets the new ids before onRefresh, so its reload uses them.
                        fragment.updateColumns(MasterId, CourseId);
                        fragment.onRefresh();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON leaves the level unconverted.
                    e.printStackTrace();


                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public void bindViews(View view) {
        // Keeps the view so onCreateView can reuse it.
        this.view = view;
        tabLayout = view.findViewById(R.id.id_dry_tab);
        viewPager = view.findViewById(R.id.examination_encyclopedia_home_vp);
    }
}

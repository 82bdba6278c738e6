/*
 * Shows one third-level category page of the examination section: a row of tabs above a paged
 * article list. onCreateView binds the views, builds tabs from the category entries in
 * ExaminationEncyclopediaHomeEntity.mJson whose names appear in tabTitles, then loads page 1 of
 * the current tab. Loading looks up the current tab's id in mJson and sends a request tagged
 * 2430292. handleSuccess appends the parsed items to dataList, toggles the empty view and pull-up
 * loading, and resizes the list to fit its content. Tab clicks clear the list, reload it and
 * report the new tab name to the host activity.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.ExaminationEncyclopediaHomeActivity;
import com.prisavan.bean.ExaminationEncyclopediaHomeEntity;
import com.prisavan.bean.ExaminationHomeData;
import com.prisavan.view.CustomTabLayout;
import com.prisavan.view.xlist.XListView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;

import app.adapter.ExaminationHomeAdapter;

/**
 * 考试大纲版块三级类别页
 */
public class ExaminationEncyclopediaHomeThreeFragment extends BaseFragmentNew  implements XListView.XListViewListener {

    public Context context11;
    public CustomTabLayout tabLayout;
    public LinearLayout emptyLayout;//无数据时显示layout
    /**
     * Items from every page loaded so far for the current tab; reloadData clears it, handleSuccess
     * appends to it, and its emptiness decides whether handleSuccess counts a new page.
     */
    public List<ExaminationHomeData.ListBean> dataList = new ArrayList<>();
    public XListView listView;
    public CustomToast toast;
    public ExaminationHomeAdapter adapter;
    public ExaminationEncyclopediaHomeActivity activity;
    public int position = 0;
    public int offset = 0;
    public List<String> tabNames;

    public String currentTab;
    /**
     * Id of the mJson entry for the request being built; loadPageForCurrentTab overwrites it for
     * each entry and requestArticleList reads it at call time.
     */
    public String  typeLevel3Id  ;
    /**
     * Only category names in this list can become tabs; other names in mJson are ignored.
     */
    public String[] tabTitles = {"考试大纲", "考试教材", "准考证", "准考证打印", "成绩查询", "证书领取"};



    public boolean enabled = true;
    /**
     * Last page merged into dataList; starts at 1 and is reset when a tab is selected.
     */
    public int pageIndex = 1;


    //关闭toast
    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }




    /**
     * 三级分类-文章内容接口
     * @param page
     */
    public final void requestArticleList(int page)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("columnid1", ExaminationEncyclopediaHomeEntity.mColumnId1);
        params.put("columnid2", ExaminationEncyclopediaHomeEntity.mColumnId2);
        params.put("typelevel3id",typeLevel3Id);
        params.put("typelevel4id",ExaminationEncyclopediaHomeEntity.mLevelId);
        params.put("type","1");
        params.put("pagesize", "10"); //查询数据量
        params.put("pageindex", page+"");
        params.put("orderKey", "insertdate");  //排序字段
        params.put("hot", "2");
        params.put("orderValue", "desc");
        // The mark 2430292 must match the case in handleSuccess that handles this response, and
        // pagesize 10 is the threshold handleSuccess uses to decide whether more pages exist.
        requestData(App.baseUrl + "/article/selectArticleListSmall", "三级分类内容接口", params, 2430292);

    }

    /**
     * 加载文章数据
     * @param page
     */
    public void loadPageForCurrentTab(int page)
    {
        // Requests once for each entry whose name equals currentTab, so a null currentTab sends
        // nothing and duplicate names send one request each; after the loop typeLevel3Id holds the
        // last entry's id, not necessarily the matched one.
        for(int i=0; i<ExaminationEncyclopediaHomeEntity.mJson.length(); i++)
        {
            try {
                String typeLevelName = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                typeLevel3Id = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("id");
                if(typeLevelName.equals(currentTab))
                {
                    requestArticleList(page);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 初始化TabLayout
     */
    public final void initTabs() {
        //tab标签
        tabNames = new ArrayList<>();

        for(int i=0; i<ExaminationEncyclopediaHomeEntity.mJson.length(); i++)
        {
            try {
                String typeLevelName = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                // The outer loop runs over mJson, so tab order follows mJson rather than
                // tabTitles: entries [准考证, 考试大纲] give tabs in that order.
                for(int j=0; j<tabTitles.length; j++)
                {
                    if(typeLevelName.equals(tabTitles[j]))
                    {
                        tabNames.add(tabTitles[j]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        tabLayout.setTextStyles(getResources().getColor(R.color.g333333), getResources().getColor(R.color.g999999), 1, 0, 17f, 14f);//文字样式
        tabLayout.setTabTitles(tabNames, R.layout.tab_examination_custom_layout,0);
        tabLayout.setTabMode(0);
        // The first tab found in mJson order that matches tabTitles becomes current. If no
        // typelevelname in mJson matches any entry in tabTitles, tabNames is empty and currentTab
        // is null.
        currentTab = tabNames.isEmpty() ? null : tabNames.get(0);
        activity.thirdTabTypeName = currentTab;

        //tab点击监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on the tabs having been created in tabNames order, so a tab's position is
                // its index in tabNames.
                currentTab = tabNames.get(tab.getPosition());

                reloadData();       //刷新数据
                activity.loadArticleList(ExaminationEncyclopediaHomeThreeFragment.this.currentTab);

                activity.thirdTabTypeName = ExaminationEncyclopediaHomeThreeFragment.this.currentTab;

                // Reset after reloadData has already sent the page-1 request; the response for
                // that page leaves pageIndex at 1 because dataList was cleared.
                pageIndex = 1;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    public final void initViews(View view) {

        tabLayout = (CustomTabLayout)view.findViewById(R.id.examination_encyclopedia_home_fragment_tab);

        emptyLayout = (LinearLayout)view.findViewById(R.id.examination_encyclopedia_home_total_fragment_layout);
        listView = (XListView) view.findViewById(R.id.examination_encyclopedia_home_total_fragment_ry);
        listView.setFocusable(false);
        // The adapter is attached to the list only in handleSuccess, once data arrives.
        adapter=new ExaminationHomeAdapter(getActivity());


        listView.setPullLoadEnable(true);//上拉加载开启
        listView.setPullRefreshEnable(false);  //下拉刷新屏蔽
        listView.setXListViewListener(this); //设置上下拉刷新监听器


    }




    public final void reloadData() {


        dataList.clear();
        loadPageForCurrentTab(1);

    }





    /**
     * Left empty because pull-to-refresh is switched off in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced in handleSuccess, so a failed request asks for the same page again.
        loadPageForCurrentTab(pageIndex + 1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // container must be non-null and its context must be the host activity, or the cast below
        // fails.
        context11 = container.getContext();

        activity = (ExaminationEncyclopediaHomeActivity) context11;
        //加载布局
        View layoutView = LayoutInflater.from(context11).inflate(R.layout.new_examination_home_fragment, null);
        // Order matters: initTabs needs the tabLayout found by initViews, and reloadData needs the
        // currentTab set by initTabs.
        initViews(layoutView);

        initTabs();
        reloadData();

        return layoutView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler7 != null)
        {
            // Drops pending messages so none are handled after the fragment is destroyed.
            handler7.removeCallbacksAndMessages(null);
        }

        cancelToast();
    }

    /**
     * Bound to the main looper, so its messages run on the UI thread.
     */
    public final Handler handler7 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String eventType = (String) msg.obj;
            super.handleMessage(msg);
        }

    };

    /**
     * 获取listview的高度，然后利用LayoutParams动态设置listview的高
     *
     */
    public static void setListViewHeightToContent(ListView list_item) {
        // 获取listview的adapter
        ListAdapter listAdapter = list_item.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 固定listview的高度
        int totalHeight = 0;
        // Each row is inflated fresh and measured with measure(0,0), which gives it no size limit,
        // so its natural height is summed.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, list_item);
            // 计算子项的宽高
            listItem.measure(0,0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list_item.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 100px with a 2px divider give
        // 300 + 2*2 = 304; an empty adapter gives 0.
        params.height = totalHeight + list_item.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        list_item.setLayoutParams(params);
    }


    @Override
    public void handleSuccess(String json, int mark) throws Exception {

        switch (mark) {
            case 2430292: //三级分类-文章内容接口

                JSONObject object = new JSONObject(json);

                JSONArray array = object.optJSONArray("list");

                // Checked before appending: the first page lands in an empty list and keeps
                // pageIndex at 1, while each later response counts one more page; after page 1
                // holds 10 items, a load-more response moves pageIndex to 2.
                if (!dataList.isEmpty()) {
                    pageIndex++;
                }
                if(array != null && array.length()>0)
                {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dataObject = array.optJSONObject(i);
                        Gson gson = new Gson();
                        ExaminationHomeData.ListBean detailDataBean= gson.fromJson(dataObject.toString(), ExaminationHomeData.ListBean.class);
                        dataList.add(detailDataBean);
                    }
                }
                //无分类数据,页面显示种类为0时显示
                if ((array == null || array.length() == 0) && pageIndex==1){
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyLayout.setVisibility(View.GONE);
                }
                // A page shorter than the pagesize of 10 is taken as the last, so pull-up loading
                // stays off until a full page returns.
                if (array == null || array.length() < 10) {
                    listView.setPullLoadEnable(false);
                }else {
                    listView.setPullLoadEnable(true);
                }

                adapter.setItems(dataList);
                // The adapter is set again on every response, then the list is sized to the total
                // height of its rows so every loaded item is laid out at once.
                listView.setAdapter(adapter);
                setListViewHeightToContent(listView);

                break;
            default:

                // Responses with any other mark go to the base class handling.
                super.handleSuccess(json, mark);
                break;
        }

    }
}

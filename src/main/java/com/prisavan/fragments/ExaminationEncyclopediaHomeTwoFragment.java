/*
 * Shows a tabbed, paged article list for one section of an examination encyclopedia screen.
 * onCreateView finds the views, builds tabs from the category JSON in
 * ExaminationEncyclopediaHomeEntity and requests the first page. Only categories named in
 * tabTitles become tabs. Every load goes through loadArticlesForSelected, which finds the selected
 * category's id and sends a request tagged 2430292. handleSuccess appends the parsed rows, shows
 * or hides the empty view, turns load-more on or off and stretches the list to fit every row. The
 * host must be an ExaminationEncyclopediaHomeActivity, because the container's context is cast to
 * it and told of each tab change.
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

import app.adapter.ExaminationHomeAdapter;
import app.ui.CustomToast;

public class ExaminationEncyclopediaHomeTwoFragment extends BaseFragmentNew implements XListView.XListViewListener {
    /**
     * Context of the container given to onCreateView; the same object is cast to the host
     * activity.
     */
    public Context viewContext;
    public CustomTabLayout tabLayout;
    public XListView listView;
    public LinearLayout emptyLayout;
    public ExaminationHomeAdapter adapter;
    /**
     * Rows gathered across pages. Only reloadFirstPage clears it, and handleSuccess gives the
     * whole list to the adapter after each response.
     */
    public List<ExaminationHomeData.ListBean> items = new ArrayList<>();
    public int scrollPosition = 0;
    public int selectedIndex = 0;
    /**
     * Only cancelled in onDestroy, and only when set.
     */
    public CustomToast toast;

    public List<String> tabNames;
    /**
     * Allow-list for tabs: a category in mJson becomes a tab only if its typelevelname equals one
     * of these strings.
     */
    public String[] tabTitles = {"报考指南", "报考条件", "考试报名"};
    /**
     * Name of the tab now selected, or null when no category matched. loadArticlesForSelected
     * compares it with each typelevelname.
     */
    public String selectedType;
    public ExaminationEncyclopediaHomeActivity activity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container, since its context is read here.
        viewContext = container.getContext();
        activity = (ExaminationEncyclopediaHomeActivity) viewContext;
        View view = LayoutInflater.from(viewContext).inflate(R.layout.new_examination_home_fragment, null);
        // initViews must run first because setupTabs uses tabLayout. setupTabs must run before
        // reloadFirstPage because it sets selectedType; without that nothing matches and no
        // request is sent.
        initViews(view);
        setupTabs();
        reloadFirstPage();
        return view;
    }

    public final void initViews(View view) {
        tabLayout = view.findViewById(R.id.examination_encyclopedia_home_fragment_tab);
        listView = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_ry);
        emptyLayout = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_layout);
        listView = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_ry);
        listView.setFocusable(false);
        // The adapter is created here but is attached to the list only in handleSuccess.
        adapter = new ExaminationHomeAdapter(getActivity());
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is off, so the empty onRefresh is not reached through a pull gesture;
        // only load-more is used.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

    }

    /**
     * 重新加载第一页数据（清空集合，从第1页开始加载）
     */
    public final void reloadFirstPage() {
        // An empty list makes handleSuccess treat the reply as page 1 and leave page unchanged.
        items.clear();
        loadArticlesForSelected(1);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 上拉加载更多：页码自增，不清空列表
     */
    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded. The page field itself only moves forward in
        // handleSuccess, once rows arrive.
        loadArticlesForSelected(page + 1);
    }


    /**
     * Number of the last page whose rows were added; 1 before and after the first page.
     */
    public int page = 1;

    /**
     * Id of the matched category. It is written on every loop pass, but loadArticleList copies it
     * into the request params during the same pass.
     */
    public String typeLevelId;

    /**
     * Scans every mJson entry and sends one request for each entry whose typelevelname equals
     * this.selectedType. The local selectedType hides the field, which is why the comparison uses
     * this. A null selection matches nothing. Two entries with the same name send two requests. An
     * entry missing either key is logged and skipped.
     */
    public void loadArticlesForSelected(int page) {
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            try {
                String selectedType = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                typeLevelId = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("id");
                if (selectedType.equals(this.selectedType)) {
                    loadArticleList(page);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * index is the 1-based page number. Shared statics fill the other category ids, and results
     * come ten per page, newest insertdate first.
     */
    public final void loadArticleList(int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("columnid1", ExaminationEncyclopediaHomeEntity.mColumnId1);
        params.put("columnid2", ExaminationEncyclopediaHomeEntity.mColumnId2);
        params.put("typelevel3id", typeLevelId);
        params.put("typelevel4id", ExaminationEncyclopediaHomeEntity.mLevelId);
        params.put("type", "1");
        params.put("pagesize", "10");
        params.put("pageindex", index + "");
        params.put("orderKey", "insertdate");
        params.put("hot", "2");
        params.put("orderValue", "desc");
        // The tag 2430292 routes the reply to the matching case in handleSuccess.
        requestData(App.articleBaseUrl + "/article/selectArticleListSmall", "三级分类内容接口", params, 2430292);
    }

    public final void setupTabs() {

        tabNames = new ArrayList<>();
        // Tab order follows mJson, not tabTitles. If mJson lists 考试报名 before 报考指南, the tabs appear
        // in that order, and names outside tabTitles are dropped.
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            try {
                String selectedType = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                for (int k = 0; k < tabTitles.length; k++) {
                    if (selectedType.equals(tabTitles[k])) {
                        tabNames.add(tabTitles[k]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        tabLayout.setTextStyles(getResources().getColor(R.color.g333333), getResources().getColor(R.color.g999999), 1, 0, 17, 15);
        tabLayout.setTabTitles(tabNames, R.layout.tab_examination_custom_layout, 0);

        // 初始化默认显示第一个Tab的内容
        selectedType = tabNames.isEmpty() ? null : tabNames.get(0);
        // The activity is told about the first tab too, even when selectedType is null because no
        // tab matched.
        activity.loadArticleList(selectedType);
        activity.secondTabTypeName=selectedType;

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes tabNames, which is the same list, in the same order,
                // given to setTabTitles.
                selectedType = tabNames.get(tab.getPosition());
                reloadFirstPage(); // 切页：清空旧数据并加载第一页
                activity.loadArticleList(selectedType);
                activity.secondTabTypeName=selectedType;
                // Resetting page here means the next load-more on the new tab asks for page 2.
                page = 1;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none runs after the fragment is gone.
        if (mainHandler != null) {
            //移除Handler队列中的所有消息和回调
            mainHandler.removeCallbacksAndMessages(null);
        }
        cancelToast();
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String, so anything posted here must carry a String or null.
            String info = (String) msg.obj;
            super.handleMessage(msg);
        }
    };


    /**
     * Fixes the list height to the sum of every row, each measured with no limits, plus the
     * dividers between them, so the whole list shows without scrolling inside its parent. Example:
     * 3 rows of 100px with 1px dividers gives 300 + 2 = 302. Each row view is built fresh through
     * getView, so the cost grows with the row count.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int count = listAdapter.getCount();
        int height = 0; // 计算子项View 的高度
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both width and height, so each row takes its
            // natural size.
            listItem.measure(0, 0); //计算子项View 的宽高
            height += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // Needs the list to already have layout params.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With count 0 there is no divider, so the height never goes below zero.
        params.height = height + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void handleSuccess(String data, int type) throws Exception {
        switch (type) {
            case 2430292:
                JSONObject jsonObject1 = new JSONObject(data);
                // optJSONArray gives null when "list" is absent or not an array.
                JSONArray jsonArray = jsonObject1.optJSONArray("list");
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                // page only advances when earlier rows exist. The first reply arrives with items
                // empty and keeps page at 1; a load-more reply for page 2 arrives with rows
                // present and moves page from 1 to 2.
                if (!items.isEmpty()) {
                    page++;
                }
                // Null or empty "list" adds nothing; a missing "list" is handled as an empty page
                // by the length checks below.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        Gson gson = new Gson();
                        // optJSONObject gives null for an element that is not an object, and
                        // toString on it then throws out of handleSuccess.
                        ExaminationHomeData.ListBean entity = gson.fromJson(jsonObject.toString(), ExaminationHomeData.ListBean.class);
                        items.add(entity);
                    }
                }
                // The empty view shows only when the first page is empty. An empty later page
                // hides it, because page is already above 1 by then.
                if (jsonArray.length() == 0 && page == 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // A full page of 10 keeps load-more on. A short page, for example 7 rows, is taken
                // as the last one and turns it off.
                if (jsonArray.length() != 0 && jsonArray.length() >= 10) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                adapter.setItems(items);
                // The adapter is set again on every reply, then the height is measured again so
                // the new rows fit.
                listView.setAdapter(adapter);
                setListViewHeight(listView);

                break;
            default:
                // Other request tags fall back to the base class.
                super.handleSuccess(data, type);
                break;
        }
    }


}

/*
 * Builds a tab bar from the category entries in ExaminationEncyclopediaHomeEntity.mJson and shows
 * a paged article list for the selected tab. onCreateView wires the views. Then initTabs keeps
 * only entries whose name is one of tabNames and picks the first as currentType, and resetList
 * loads page 1. loadPage finds the mJson entry matching currentType, and loadArticles sends the
 * request under code 2430292. handleSuccess appends that response to items, toggles the empty view
 * and load-more, and stretches the list to its full content height. Selecting a tab clears the
 * list, reloads page 1 and passes the new type name to the host activity.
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

import androidx.fragment.app.Fragment;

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
import app.adapter.FragmentListPagerAdapter;
import app.ui.CustomToast;

public class ExaminationEncyclopediaHomeOneFragment extends BaseFragmentNew implements XListView.XListViewListener {


    public Context mContext;
    public CustomTabLayout tabLayout;
    public LinearLayout emptyLayout;
    public String currentType;
    public List<ExaminationHomeData.ListBean> items = new ArrayList<>();
    public ExaminationHomeAdapter adapter;
    public XListView listView;
    public CustomToast toast;
    public int currentPosition = 0;
    public int lastPosition = 0;
    /**
     * Only mJson entries whose typelevelname equals one of these strings become tabs, and tabs
     * follow mJson order.
     */
    public String[] tabNames = {"行业热点", "政策法规", "报考指导"};

    public List<Fragment> fragments = new ArrayList<>();
    public FragmentListPagerAdapter pagerAdapter;
    public ExaminationEncyclopediaHomeActivity activity;

    public String typeId;
    /**
     * Last page reflected in items; handleSuccess advances it only for responses arriving while
     * items already holds rows, so a first page leaves it at 1.
     */
    public int pageIndex = 1;

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so the list lays out all rows at once instead of scrolling; three rows of 100 px with
     * a 1 px divider give 302 px.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Measure specs of 0 are UNSPECIFIED, so each row reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // An empty adapter has no dividers, so the divider count never goes below zero.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public List<String> titles;

    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Request code 2430292 is how handleSuccess recognizes this response; the page size of 10 is
     * also the threshold handleSuccess uses for load-more.
     */
    public final void loadArticles(int pageIndex) {

        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("columnid1", ExaminationEncyclopediaHomeEntity.mColumnId1);
        mHashMap.put("columnid2", ExaminationEncyclopediaHomeEntity.mColumnId2);
        mHashMap.put("typelevel3id", typeId);
        mHashMap.put("typelevel4id", ExaminationEncyclopediaHomeEntity.mLevelId);
        mHashMap.put("type", "1");
        mHashMap.put("pagesize", "10");
        mHashMap.put("pageindex", String.valueOf(pageIndex));
        mHashMap.put("orderKey", "insertdate");
        mHashMap.put("hot", "2");
        mHashMap.put("orderValue", "desc");
        requestData(App.baseUrl + "/article/selectArticleListSmall", "三级分类内容接口", mHashMap, 2430292);
    }

    public void loadPage(int pageIndex) {

        // typeId is overwritten on every pass, but loadArticles runs inside the loop as soon as a
        // name matches, so the request carries that entry's id; after the loop typeId holds the
        // last entry's id. A null currentType matches nothing and sends no request, and duplicate
        // names send one request each.
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            try {
                String typeName = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                typeId = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("id");

                if (typeName.equals(currentType)) {
                    loadArticles(pageIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String msgJson = (String) msg.obj;
            super.handleMessage(msg);
        }
    };

    public final void initTabs() {
        // Titles and fragments are rebuilt from scratch, so each call replaces the earlier tab
        // set.
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        //动态加入标签
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            try {
                String typeName = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                for (int j = 0; j < tabNames.length; j++) {
                    if (typeName.equals(tabNames[j])) {
                        titles.add(tabNames[j]);
                        fragments.add(new ExaminationEncyclopediaHomeTotalFragment(tabNames[j]));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        tabLayout.setTextStyles(getResources().getColor(R.color.g333333), getResources().getColor(R.color.g999999), 1, 0,
                17.0F, 14.0F);
        //设置adapter
        pagerAdapter = new FragmentListPagerAdapter<>(getActivity().getSupportFragmentManager(), fragments, titles);
        tabLayout.setTabTitles(titles, R.layout.tab_examination_custom_layout, 0);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        //获取种类选择的名字
        currentType = titles.isEmpty() ? null : titles.get(0);
        activity.firstTabTypeName = currentType;

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tapped position indexes titles, which was filled in the same order the tabs
                // were set.
                currentType = titles.get(tab.getPosition());
                resetList();
                activity.loadArticleList(currentType);
                activity.firstTabTypeName = currentType;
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

    /**
     * Pull-to-refresh is off and onRefresh is empty, so only load-more drives paging; the adapter
     * is created here but attached to the list only in handleSuccess.
     */
    public final void initViews(View view) {
        tabLayout = view.findViewById(R.id.examination_encyclopedia_home_fragment_tab);
        emptyLayout = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_layout);
        listView = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_ry);


        listView.setFocusable(false);


        adapter = new ExaminationHomeAdapter(getActivity());
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

    }


    /**
     * Drops all rows before requesting page 1, so the next response starts a fresh list and leaves
     * pageIndex at 1.
     */
    public final void resetList() {
        items.clear();
        loadPage(1);
    }


    //上拉加载 更新
    @Override
    public void onLoadMore() {
        // Asks for the page after pageIndex without changing it; the counter moves only when the
        // response reaches handleSuccess.
        loadPage(pageIndex + 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        // The container's context is cast to the host activity, so inside any other activity this
        // throws ClassCastException.
        activity = (ExaminationEncyclopediaHomeActivity) mContext;

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.new_examination_home_fragment, null);
        // Order matters: initTabs needs tabLayout from initViews, and resetList needs the
        // currentType set by initTabs.
        initViews(rootView);
        initTabs();

        resetList();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Passing null removes every pending callback and message from mainHandler, so none
            // runs after the fragment is destroyed.
            mainHandler.removeCallbacksAndMessages(null);
        }
        cancelToast();
    }

    /**
     * 请求成功回调
     *
     * @param jsonData    请求返回的json数据
     * @param requestCode 请求的类型
     */
    @Override
    public void handleSuccess(String jsonData, int requestCode) throws Exception {
        // Other request codes go to the base class handling.
        if (requestCode != 2430292) {
            super.handleSuccess(jsonData, requestCode);
        } else {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray mJsonArray = jsonObject.optJSONArray("list");
            // A missing list is treated as an empty page so the checks below still run.
            if (mJsonArray == null) {
                mJsonArray = new JSONArray();
            }
            // Checked before appending: an empty items means this is the first page after
            // resetList, so pageIndex stays 1; after page 1 fills items, the response for page 2
            // sets pageIndex to 2 and the next load-more asks for 3.
            if (!items.isEmpty()) {
                pageIndex++;
            }
            if (mJsonArray != null && mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject optJSONObject = mJsonArray.optJSONObject(i);
                    ExaminationHomeData.ListBean clazz = new Gson().fromJson(optJSONObject.toString(), ExaminationHomeData.ListBean.class);
                    items.add(clazz);
                }
            }
            //加载数据为空
            if (mJsonArray.length() == 0 && pageIndex == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            // Fewer than the 10 requested rows means the last page was reached, so load-more is
            // switched off.
            if (mJsonArray.length() == 0 || mJsonArray.length() < 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            adapter.setItems(items);
            // The adapter is re-attached on each response, and the list is then resized to fit
            // every row.
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setListViewHeight(listView);

        }
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}

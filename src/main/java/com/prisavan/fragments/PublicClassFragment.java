/*
 * Lists public live classes under two tabs, live previews and highlight replays, which share one
 * list and differ only in the type parameter sent to the server. selectTab restyles the tabs, sets
 * type and calls loadList. loadList sends the request with code 38178 and adds the selected course
 * and category taken from App.loadSelectedCategory. handleSuccess parses the reply with Gson,
 * replaces items and hands them to the adapter together with the current type. The list is not
 * paged: load-more is turned off and onLoadMore does nothing, while pull-to-refresh reloads the
 * current tab.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.PublicClassData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.util.DebouncedClickListener;
import app.util.AppUtils;

import app.adapter.PublicClassAdapter;

/**
 * 公开课直播列表页面
 */
public class PublicClassFragment extends BaseFragmentNew implements XListView.XListViewListener {
    public TextView livePreviewTab;

    public TextView highlightTab;

    public XListView listView;

    public View livePreviewIndicator;
    public View highlightIndicator;

    public List<PublicClassData.ListBean> items;
    public PublicClassAdapter adapter;
    public View rootView;
    /**
     * Holds 1 for live previews and 2 for highlight replays. loadList reads it to build the
     * request, and handleSuccess reads it when passing rows to the adapter.
     */
    public String type = "1";

    public final void loadList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", type);
        // courseid is left out when no first course is selected, but categoryId is always sent and
        // is an empty string when no home course is selected.
        if (App.loadSelectedCategory().firstCourse != null) {
            params.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        }
        String categoryId = "";
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        params.put("categoryId", categoryId);
        requestData(App.apiBaseUrl + "/live/getOpenLiveList", "【直播】获取公开课直播列表2", params, 38178);
    }

    public final void initViews() {
        items = new ArrayList<>();
        livePreviewTab = rootView.findViewById(R.id.id_live_preview);
        highlightTab = rootView.findViewById(R.id.id_highlight_replays);
        listView = rootView.findViewById(R.id.id_list);

        livePreviewIndicator = rootView.findViewById(R.id.id_view_live_preview);
        highlightIndicator = rootView.findViewById(R.id.id_view_highlight_replays);

        adapter = new PublicClassAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.tips_ll));
        listView.setXListViewListener(this);
        // Load-more stays off because each response replaces the whole list.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        rootView.findViewById(R.id.id_rl_live_preview).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectTab(false);
            }
        });
        rootView.findViewById(R.id.id_rl_highlight_replays).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectTab(true);
            }
        });
        // Starts on the highlight replays tab, which also sends the first request while the view
        // is still being created.
        selectTab(true);
    }

    /**
     * The fragment must be attached, because Objects.requireNonNull throws NullPointerException
     * when getActivity returns null. The chosen tab's label gets g222222 and its indicator is
     * shown, while the other label gets g888888 and its indicator is hidden.
     */
    public final void selectTab(boolean isRecord) {
        if (isRecord) {
            highlightTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g222222));
            livePreviewTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g888888));
            livePreviewIndicator.setVisibility(View.GONE);
            highlightIndicator.setVisibility(View.VISIBLE);
            type = "2";
        } else {
            livePreviewTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g222222));
            highlightTab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g888888));
            highlightIndicator.setVisibility(View.GONE);
            livePreviewIndicator.setVisibility(View.VISIBLE);
            type = "1";
        }
        // Every tab switch reloads, so the rows shown follow the selected type.
        loadList();
    }

    public final void finishLoading(boolean hasDatas) {
        // 停止加载
        listView.stopRefresh();
        listView.stopLoadMore();
        if (hasDatas) {
            // 设置listview的刷新时间
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public_class, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so on first showing the list is requested here
        // as well as from initViews.
        loadList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Refresh reloads only the tab that is currently selected.
        loadList();
    }

    @Override
    public void handleSuccess(String resultDataString, int requestCode) throws Exception {
        // The base class handling runs first, and only request 38178 is handled here.
        super.handleSuccess(resultDataString, requestCode);
        switch (requestCode) {
            case 38178:
                // The indicators stop before parsing, and if Gson yields null the old rows stay on
                // screen.
                finishLoading(true);
                PublicClassData data = new Gson().fromJson(resultDataString, PublicClassData.class);
                if (data != null) {
                    // Clearing and then adding reuses the same items list each time instead of
                    // creating a new one.
                    items.clear();
                    items.addAll(data.getList());
                    adapter.setData(items, type);
                }
                break;
        }
    }
}

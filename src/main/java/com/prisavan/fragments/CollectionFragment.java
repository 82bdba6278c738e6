/*
 * Loads the user's collected course list from the study-center endpoint and shows its title, tip
 * and entries. getCollectList posts the account session, uid, market, and the hosting activity's
 * category and course ids. The reply comes back through onJsonResponse with request code 1, is
 * parsed by Gson into Collectiontips, and is bound by initView. When the hosting activity has a
 * non-empty fromClass, both the request and the adapter are marked with "www".
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.Collectiontips;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import app.adapter.CollectionListAdapter;

/**
 * 描述: 收藏
 **/
public class CollectionFragment extends BaseFragmentNew {

    public View inflate;

    public CollectionListAdapter adapter;


    public ListView listView;


    public WrongTopicsAndCollectionActivity activity;

    public TextView tv_title;

    public TextView tv_tips;

    /**
     * 查询收藏列表
     */
    public final void getCollectList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.market);
        // activity is assigned in onCreateView, so this must not run before the view is created.
        params.put("categoryId", activity.categoryId);
        params.put("courseIds", activity.courseIds);
        if (((WrongTopicsAndCollectionActivity) getActivity()) != null && ((WrongTopicsAndCollectionActivity) getActivity()).fromClass != null && !((WrongTopicsAndCollectionActivity) getActivity()).fromClass.isEmpty()) {
            params.put("from", "www");
        }
        showLoading(false);
        requestData(App.baseUrl + "/myStudyCenter/findCollectList", "【错题与收藏】收藏课程列表", params, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.collection_fragment_layout, container, false);
        activity = (WrongTopicsAndCollectionActivity) getActivity();
        initData();
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the list afresh each time the fragment resumes; on first display this follows
        // the request already started by initData.
        getCollectList();
    }

    public final void initData() {
        getCollectList();
    }

    @Override
    public void onJsonResponse(JSONObject jsonObject, int status) throws Exception {
        dismissLoading();
        int errorCode = jsonObject.optInt("errcode");
        // Status 1 is the request code passed by getCollectList. A non-zero errcode only dismisses
        // the loading indicator and leaves the previous list in place.
        if (errorCode == 0 && status == 1) {
            Gson gson = new Gson();
            Collectiontips collectiontips = gson.fromJson(jsonObject.toString(), Collectiontips.class);
            initView(inflate, collectiontips);
        }

    }

    /**
     * Looks up the views and builds a new adapter on every successful response, so each reload
     * replaces the whole list.
     */
    public final void initView(View inflate, Collectiontips collectiontips) {
        tv_title = inflate.findViewById(R.id.collection_title_tv);
        tv_title.setText(collectiontips.getExamTitle());
        tv_tips = inflate.findViewById(R.id.collection_tips_tv);
        tv_tips.setText(collectiontips.getTip());
        listView = inflate.findViewById(R.id.collection_lv);
        if (((WrongTopicsAndCollectionActivity) getActivity()) != null) {
            if (((WrongTopicsAndCollectionActivity) getActivity()).fromClass != null && !((WrongTopicsAndCollectionActivity) getActivity()).fromClass.isEmpty()) {
                adapter = new CollectionListAdapter(context, collectiontips, "www");
            } else {
                adapter = new CollectionListAdapter(context, collectiontips, "");
            }
        } else {
            adapter = new CollectionListAdapter(context, collectiontips, "");
        }

        listView.setAdapter(adapter);
    }
}

/*
 * Loads the list of wrongly answered questions for the host activity's category and courses, then
 * shows its title, tip and entries. onCreateView calls refresh, which sends request id 1.
 * onJsonResponse parses a successful reply with that id into WrongTopics and passes it to
 * bindTopics. A non-empty fromClass on the host adds from=www to the request and passes "www" to
 * the adapter.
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
import com.prisavan.bean.WrongTopics;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import app.adapter.WrongTopicsAdapter;

public class WrongTopicsFragment extends BaseFragmentNew {

    public View rootView;

    public TextView titleText;

    public TextView tipsText;

    public ListView topicsList;

    public WrongTopicsAndCollectionActivity activity;

    public WrongTopicsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wrong_topics_fragment_layout, container, false);
        activity = (WrongTopicsAndCollectionActivity) getActivity();
        refresh();
        return rootView;
    }

    @Override
    public void onJsonResponse(JSONObject root, int requestId) throws Exception {
        // optInt returns 0 when errcode is missing, so a reply without that field counts as
        // success. Other codes and other request ids are ignored.
        if (root.optInt("errcode") == 0) {
            if (requestId == 1) {
                WrongTopics data = new Gson().fromJson(root.toString(), WrongTopics.class);
                //显示数据
                bindTopics(rootView, data);
            }
        }
    }

    /**
     * 获取数据
     */
    public final void loadWrongTopics() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);

        if (((WrongTopicsAndCollectionActivity)
                getActivity()) != null && ((WrongTopicsAndCollectionActivity)
                getActivity()).fromClass != null && !((WrongTopicsAndCollectionActivity)
                getActivity()).fromClass.isEmpty()) {
                    params.put("from", "www");
        }

        // Reads the activity field, which onCreateView assigns before it calls refresh.
        params.put("categoryId", activity.categoryId);
        params.put("courseIds",activity.courseIds);

        showLoading(false);
        // Request id 1 matches the only branch handled in onJsonResponse.
        requestData(App.apiBaseUrl + "/myStudyCenter/findWrongQuestionList",
                "【错题与收藏】错题课程列表", params, 1);
    }

    public final void bindTopics(View root, WrongTopics data) {
        // Views are looked up again on each bind, and a new adapter replaces the old one, so a
        // reload redraws the whole list.
        titleText = root.findViewById(R.id.wrong_title_tv);
        titleText.setText(data.getExamTitle());

        tipsText = root.findViewById(R.id.tips_wrong_tv);
        tipsText.setText(data.getTip());

        topicsList = root.findViewById(R.id.wrong_topics_lv);


        // If the fragment is detached when the reply arrives, getActivity is null and the adapter
        // gets "", as when there is no fromClass.
        if (((WrongTopicsAndCollectionActivity)
                getActivity()) != null) {
            if (((WrongTopicsAndCollectionActivity)
                getActivity()).fromClass != null&& !((WrongTopicsAndCollectionActivity)
                    getActivity()).fromClass.isEmpty()) {

                adapter = new WrongTopicsAdapter(context, data, "www");
            } else {
                adapter = new WrongTopicsAdapter(context, data, "");
            }
        } else {
            adapter = new WrongTopicsAdapter(context, data,"");
        }

        topicsList.setAdapter(adapter);
    }

    public final void refresh() {
        loadWrongTopics();
    }
}

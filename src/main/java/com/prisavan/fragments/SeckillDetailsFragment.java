/*
 * Lists either the seckill goods passed in the arguments or, when none were passed, free study
 * materials fetched from the server. onCreate reads "seckilList", and initViews then either
 * installs CourseGoodAdapter2 or sends request 4900. onJsonResponse parses the reply into
 * studyDataList and posts message 4900. onOtherMessage then installs the study-data adapter and a
 * click handler that opens StudyDataListAct.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.StudyDataListAct;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.StudyData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CourseGoodAdapter2;
import app.adapter.StudyDataAdapter;
import app.util.DensityUtil2;

public class SeckillDetailsFragment extends BaseFragmentNew {

    public ListView listView;
    public List<CourseGood> seckillGoods;
    public List<StudyData> studyDataList;
    public TextView emptyTextView;
    public String dataLabel;

    /**
     * The args must hold a serializable "seckilList" for goods to be shown; without it the page
     * loads study data instead.
     */
    public static SeckillDetailsFragment newInstance(Bundle args) {
        SeckillDetailsFragment fragment = new SeckillDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 请求免费资料
     */
    public final void requestStudyData() {
        // categoryId is sent only when the saved category has a home course.
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        }
        requestData(App.apiBaseUrl + "/index/getStudyData", "【首页】发现页免费资料", params, 4900);
    }

    public final void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.id_list);
        emptyTextView = (TextView) view.findViewById(R.id.no_data_tv);
        // The list shows no_content_tv when empty, while no_data_tv gets the label text
        // separately.
        listView.setEmptyView(view.findViewById(R.id.no_content_tv));
        // onCreate has already run, so seckillGoods reflects the arguments here.
        if (seckillGoods != null) {
            dataLabel = "秒杀";
            listView.setAdapter(new CourseGoodAdapter2(context, seckillGoods, true));
        } else {
            dataLabel = "资料";
            requestStudyData();
        }
        emptyTextView.setText(String.format("暂无%s信息~", dataLabel));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast; a missing key leaves the list null, which selects the study-data
            // path.
            seckillGoods = (List<CourseGood>) getArguments().getSerializable("seckilList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seckill_more, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onOtherMessage(Message msg) {
        switch ((msg.what)) {
            case 4900://免费资料
                // Only a non-empty list installs the adapter; otherwise the empty view stays.
                if (studyDataList != null && studyDataList.size() > 0) {
                    StudyDataAdapter adapter = new StudyDataAdapter(studyDataList,
                            DensityUtil2.dpToPx(context, 49.0F), R.mipmap.files);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener((parent, view1, position, id) -> {
                        onStudyItemClick(adapter, parent, view1, position, id);
                    });
                }
                break;
            default:
                super.onOtherMessage(msg);
        }
    }

    private void onStudyItemClick(StudyDataAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        // Passes the clicked item's id and title to the detail list screen.
        startActivity(new Intent(context, StudyDataListAct.class)
                .putExtra("id", adapter.getItem(position).getId())
                .putExtra("title", adapter.getItem(position).getTitle()));
    }

    @Override
    public void onJsonResponse(JSONObject response, int requestType) throws Exception {
        switch (requestType) {
            case 4900://免费资料
                JSONArray list = response.optJSONArray("list");
                // An empty or missing list posts no message, so the list stays empty.
                if (list != null && list.length() > 0) {
                    studyDataList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        studyDataList.add(new Gson().fromJson(list.optString(i), StudyData.class));
                    }
                    handler.obtainMessage(requestType).sendToTarget();
                }
                break;
            default:
                // Other request types go to the base class.
                super.onJsonResponse(response, requestType);
        }
    }
}

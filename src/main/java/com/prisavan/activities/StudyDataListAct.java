/*
 * Lists the downloadable study documents for one knowledge point and shows each file's size on
 * request. The title and point id come from the intent. requestKnowPoints sends them with call id
 * 4901; onJsonSuccess turns the reply's list into StudyData objects with Gson and posts message
 * 4901, and handleOtherMessage then builds the adapter on the handler's thread. Tapping a row
 * opens the PDF viewer with that row's title and URL. The adapter's download action starts a
 * background lookup of that URL's Content-Length and returns it as a sizeMessageWhat message,
 * which fills the row's size label.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.StudyData;
import com.prisavan.offline.activity.PDFLookActivity;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.StudyDataAdapter;
import app.download4.FileUtils;
import app.util.DensityUtil2;

/**
 * 资料列表页面
 */
public class StudyDataListAct extends BaseApiActivity {
    public TextView titleView;//标题
    public ListView listView;//列表
    /**
     * What code for size results; arg1 carries the list position and arg2 the byte count.
     */
    public final int sizeMessageWhat=16;
    public List<StudyData> studyDataList;//资源数据列表
    public StudyDataAdapter studyDataAdapter;
    public String pageTitle;//页面标题
    public String pointId;//考点ID
    public TextView noDataView;//没有数据的时候显示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_study_data_list);
        readIntentExtras();
        initViews();
        requestKnowPoints();
    }

    public final void readIntentExtras() {
        if (getIntent() != null) {
            pageTitle = getIntent().getStringExtra("title");
            pointId = getIntent().getStringExtra("id");
        }
    }

    public final void requestKnowPoints() {
        // Without a point id no request is sent, and the generic error state is shown instead.
        if (TextUtils.isEmpty(pointId)) {
            showErrorRes(R.string.unknown_error);
            return;
        }
        HashMap<String, String> infoMap = new HashMap<String, String>(6);
        infoMap.put("uid", App.loadAccount(context).getUid());// uid
        infoMap.put("sessionid", App.loadAccount(context).getSessionid());
        infoMap.put("market", App.channelName);
        infoMap.put("id", pointId);
        requestApiWithIndex(App.baseUrl + "/index/getKnowPointData", "【首页】获取资料考点列表", infoMap, 4901);
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.id_title);
        noDataView = (TextView) findViewById(R.id.no_data_tv);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
            // A title of X gives 暂无X信息~; with no title, the layout's text stays.
            noDataView.setText(String.format("暂无%s信息~", pageTitle));
        }
        listView = (ListView) findViewById(R.id.id_list);
        View emptyView = findViewById(R.id.no_content_tv);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int call) {
        switch (call) {
            case 4901://资料考点列表
                JSONArray jsonArray = json.optJSONArray("list");
                // A missing or empty list posts nothing, so the list stays on its empty view.
                if (jsonArray != null && jsonArray.length() > 0) {
                    studyDataList = new ArrayList<StudyData>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is read back as a JSON string and mapped by field name onto
                        // StudyData.
                        studyDataList.add(new Gson().fromJson(jsonArray.optString(i), StudyData.class));
                    }
                    messageHandler.obtainMessage(4901).sendToTarget();
                }
                break;
            default:
                super.onJsonSuccess(json, call);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 4901:
                if (studyDataList != null && studyDataList.size() > 0) {
                    studyDataAdapter = new StudyDataAdapter(studyDataList, DensityUtil2.dpToPx(context, 70), R.mipmap.pdf_icon);
                    listView.setAdapter(studyDataAdapter);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        startActivity(new Intent(context, PDFLookActivity.class)
                                .putExtra("pdfName", studyDataAdapter.getItem(position).getTitle())
                                .putExtra("pdfUrl", studyDataAdapter.getItem(position).getUrl()));
                    });
                    studyDataAdapter.setDownloadListener(position -> {
                        // 点击获取资源大小
                        startSizeFetch(position);
                    });
                }
                break;
            case sizeMessageWhat:
                // arg2 comes from getContentLength, which is -1 when the server sends no length;
                // those results and zero-byte ones are dropped.
                if (listView != null && msg.arg2 > 0) {
                    // Converts the adapter position to a child index among the rows on screen:
                    // position 12 with row 10 first visible is child 2, and a row scrolled off
                    // screen gives null and is skipped.
                    View itemView = listView.getChildAt(msg.arg1 - listView.getFirstVisiblePosition());
                    if (itemView != null) {
                        TextView numberTv = itemView.findViewById(R.id.number_tv);
                        numberTv.setVisibility(View.VISIBLE);
                        numberTv.setText(FileUtils.formatFileSize(msg.arg2));
                    }
                }
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }

    /**
     * 拉取资料大小
     */
    private void startSizeFetch(final int pos) {
        // A new single-thread executor is created on every tap and shut down after its task ends.
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(() -> {
            //开始获取
            try {
                URL url = new URL(studyDataList.get(pos).getUrl());
                // Opening the connection only to read Content-Length; the body is never read and
                // the connection is closed once the length is known.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                int fileSize = conn.getContentLength(); // 根据响应获取文件大小
                conn.disconnect();
                // Posts to the handler instead of touching views from this worker thread; a failed
                // lookup only logs the exception and posts nothing.
                messageHandler.obtainMessage(sizeMessageWhat, pos, fileSize).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // shutdown still lets the submitted task run to completion, after which the pool's thread
        // ends.
        pool.shutdown();
    }
}

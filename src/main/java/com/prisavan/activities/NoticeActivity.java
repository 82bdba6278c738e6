/*
 * Lists the user's notices, fetched with uid, session and channel from /notice/getNoticeList on
 * every resume, so the list is current again after returning from a detail screen. Each response
 * replaces the notices field. That field both feeds NoticeAdapter and serves the item click, so a
 * tapped row's id is always read from the list being shown.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.NoticeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.adapter.NoticeAdapter;

/**
 * 我的消息：通知列表（/notice/getNoticeList），点一条进入 {@link NoticeDetailActivity}（noticeId）。
 * 由"我的"页以 startActivityForResult 打开，返回后那边重新加载未读数。
 */
public class NoticeActivity extends BaseApiActivity {

    /**
     * Only responses with this id are handled here, after the base class has seen every response.
     */
    private static final int NOTICE_LIST = 1;

    private NoticeAdapter noticeAdapter;
    private TextView noContentTv;
    /**
     * Starts empty so a tap before the first response never meets null. Each load replaces the
     * list rather than mutating it.
     */
    private List<NoticeList.NoticeListBean> notices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notice);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        noContentTv = (TextView) findViewById(R.id.no_content_tv);
        ListView listView = (ListView) findViewById(R.id.notice_lv);
        noticeAdapter = new NoticeAdapter(context);
        listView.setAdapter(noticeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                // position indexes notices, which is the list last handed to the adapter, so row
                // and id stay in step.
                intent.putExtra("noticeId", notices.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNotices();
    }

    private void loadNotices() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        requestApiWithIndex(App.baseUrl + "/notice/getNoticeList", "【我的】消息列表", params, NOTICE_LIST);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int requestId) {
        super.onJsonSuccess(json, requestId);
        if (requestId == NOTICE_LIST) {
            NoticeList noticeList = new Gson().fromJson(json.toString(), NoticeList.class);
            // A missing list becomes an empty one, so the no-content text shows instead of a null
            // reaching the adapter.
            notices = noticeList.getList() == null ? new ArrayList<>() : noticeList.getList();
            noticeAdapter.setNotices(notices);
            noContentTv.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}

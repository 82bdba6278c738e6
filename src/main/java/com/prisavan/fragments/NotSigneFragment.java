/*
 * Shows a paged list of agreements in state "2" (pending signature) and reloads it from page 1
 * each time the fragment starts. requestAgreements sends the query through the base class's
 * requestData under request id 65539. The base class then calls onJsonResponse, which fills
 * agreementList and posts message 1; onOtherMessage hands the list to the adapter and shows or
 * hides the empty text. The business-error and failure callbacks undo a load-more page step and
 * stop the pull indicators, and handleError only logs errors for this request id.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyAgreement;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.AgreementAdapter;
import app.util.AppLog;
import app.util.AppUtils;

/**
 * 我的协议--未签署
 */
public class NotSigneFragment extends BaseFragmentNew implements XListView.XListViewListener {
    public XListView listView;
    public AgreementAdapter adapter;
    public TextView allAgreementText, emptyText;
    /**
     * Total agreement count in this state from the latest reply, read through getTotal.
     */
    public int total;
    public List<MyAgreement> agreementList = new ArrayList<>();
    /**
     * pageCurrent is 1-based; pageSize is sent as a fixed 10.
     */
    public int pageCurrent = 1, pageSize = 10;
    public String state = "2";//状态：2待签

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_signe_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onBusinessError(int requestId) {
        // A rejected request undoes a load-more step; page 1 stays at 1.
        super.onBusinessError(requestId);
        if (pageCurrent > 1)
            pageCurrent--;
        finishRefresh(false);
    }

    @Override
    public void onRequestFailed(int requestId) {
        super.onRequestFailed(requestId);
        if (pageCurrent > 1)
            pageCurrent--;
        finishRefresh(false);
    }

    @Override
    public void onStart() {
        // Each start resets to page 1, so the list is reloaded whenever the fragment becomes
        // started again.
        pageCurrent = 1;
        requestAgreements();
        super.onStart();
    }

    @Override
    public void onRefresh() {
        AppLog.debug(tag, "我的协议-未签署--下拉刷新开始！");
        // Pull-down reloads from page 1; the old rows are replaced once the reply arrives.
        pageCurrent = 1;
        requestAgreements();
    }

    @Override
    public void onLoadMore() {
        AppLog.debug(tag, "我的协议-未签署--上拉加载更多开始！");
        // Raised before the request; the error callbacks lower it again.
        pageCurrent++;
        requestAgreements();
    }

    // 刷新结束处理
    public final void finishRefresh(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            String time = AppUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            listView.setRefreshTime(time);
        }
    }

    //初始化View
    public final void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.not_signed_lv);
        emptyText = (TextView) view.findViewById(R.id.no_content_tv);
        allAgreementText = (TextView) view.findViewById(R.id.all_myagreement);

        // The adapter is attached before any data arrives; onOtherMessage fills it later.
        adapter = new AgreementAdapter(context);
        listView.setAdapter(adapter);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        //打开全部协议窗口
        allAgreementText.setOnClickListener(v -> {
            openAllAgreements(v);
        });
    }

    /**
     * 打开全部协议界面
     */
    private void openAllAgreements(View v) {
        Intent signIntent = new Intent(getActivity(), SignAnAgreementActivity.class);
        // Opens the agreement screen with the "allSigne" extra set to true.
        signIntent.putExtra("allSigne", true);
        startActivity(signIntent);
    }

    /**
     * 协议列表请求
     */
    public final void requestAgreements() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(getActivity()).getSessionid());
        params.put("uid", App.loadAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(pageCurrent));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("state", state); // 状态：2待签
        params.put("is_get_all", "1");
        params.put("market", App.channelName); // 市场
        String url = App.apiBaseUrl + "/setting/myAgreement";
        String logContent = "【我的协议】获取我的协议列表";
        // 65539 is the request id that onJsonResponse and handleError switch on.
        requestData(url, logContent, params, 65539);
    }

    @Override
    public void onJsonResponse(JSONObject rq, int requestId) throws Exception {
        super.onJsonResponse(rq, requestId);
        // Indicators stop and the refresh time is stamped for any response, before the request id
        // is checked.
        finishRefresh(true);
        switch (requestId) {
            case 65539:
                total = rq.getJSONObject("val").optInt("total");// 该状态协议总条数
                int pagecount = rq.getJSONObject("val").optInt("pagecount");// 该状态协议总页数
                // Load-more stays on while pages remain, e.g. page 1 of 3 on, page 3 of 3 off, and
                // pagecount 0 off.
                if (pageCurrent >= 1 && pageCurrent < pagecount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray jO = rq.getJSONObject("val").optJSONArray("data");
                if (jO != null && jO.length() > 0) {
                    int len = jO.length();
                    // Old rows are cleared only on page 1, and only once the reply is in, so they
                    // stay visible until then.
                    if (1 == pageCurrent) {
                        agreementList.clear();
                    }
                    for (int i = 0; i < len; i++) {
                        JSONObject object = jO.optJSONObject(i);
                        Gson gson = new Gson();
                        MyAgreement agreement = gson.fromJson(object.toString(), MyAgreement.class);
                        agreementList.add(agreement);
                    }
                } else if (1 == pageCurrent) {
                    agreementList.clear();
                }
                // The UI update is posted as message 1 and handled in onOtherMessage.
                handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    public void onOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Both branches set the adapter data; only the empty text differs, and the
                // all-agreements link is hidden in both.
                if (agreementList.size() > 0) {
                    adapter.setData(agreementList);
                    emptyText.setVisibility(View.GONE);
                    allAgreementText.setVisibility(View.GONE);
                } else {
                    adapter.setData(agreementList);
                    emptyText.setVisibility(View.VISIBLE);
                    allAgreementText.setVisibility(View.GONE);
                }
                break;
        }
    }

    // 错误
    @Override
    public void handleError(int actionId, int errcode, String errmsg) {
        // Errors for the agreement request are only logged; other ids go to the base class.
        switch (actionId) {
            case 65539://我的协议-未签署-请求
                AppLog.logError(tag, "----ACTIONID_MYSIGNE ----errcode: " + errcode + " errmsg:" + errmsg);
                break;
            default:
                super.handleError(actionId, errcode, errmsg);
                break;
        }
    }

    public int getTotal() {
        return total;
    }
}

/*
 * Lists the user's signed agreements in a paged, pull-to-refresh list. onCreateView wires the list
 * through initViews, onActivityCreated sends the first request, and pull gestures move pageCurrent
 * and call requestAgreements again with action 65539. onJsonResponse reads the page count and the
 * items from the reply's "val" object, rebuilds or extends agreements, and posts message 1;
 * onOtherMessage then hands the list to the adapter and toggles the empty text. Failures step
 * pageCurrent back and stop the indicators.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.MyAgreement;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.AgreementListAdapter;
import app.util.AppLog;
import app.util.AppUtils;

/**
 * @Description:已签署文件
 */
public class SignedFragment extends BaseFragmentNew implements XListView.XListViewListener {

    public XListView listView;
    public AgreementListAdapter adapter;
    public TextView emptyView;
    public List<MyAgreement> agreements = new ArrayList<>();
    /**
     * pageCurrent is 1-based and is the page the next request asks for, with 10 items requested
     * per page.
     */
    public int pageCurrent = 1, pageSize = 10;
    public String state = "1";//状态：1-已签署

    /**
     * 初始化视图
     */
    public final void initViews(View view) {
        listView = view.findViewById(R.id.signed_lv);
        // The empty text is not attached to the list; onOtherMessage shows and hides it by hand
        // from the size of agreements.
        emptyView = view.findViewById(R.id.no_content_tv);
        adapter = new AgreementListAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }


    //隐藏执行下拉刷新和上拉加载
    public final void finishLoading(boolean status) {
        // Both indicators are stopped whichever gesture started the request; only a successful
        // reply (status true) stamps a new refresh time.
        listView.stopRefresh();//执行完了，恢复下列表
        listView.stopLoadMore();
        if (status) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 获取我的协议
     */
    public final void requestAgreements() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(getActivity()).getSessionid());
        params.put("uid", App.loadAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(pageCurrent));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("state", state);
        params.put("is_get_all", "1");
        params.put("market", App.channelName);

        // 65539 is the action id that the reply callbacks and handleError switch on.
        requestData(App.apiBaseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, 65539);
    }

    @Override
    public void onLoadMore() {
        AppLog.debug(tag, "我的协议-已签署--上拉加载更多开始！");
        // Stepped before sending; a failed reply steps it back so the next pull asks for the same
        // page again.
        pageCurrent++;
        requestAgreements();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested here, after onCreateView has run initViews, so the reply
        // callbacks find listView set.
        requestAgreements();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signed_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onRefresh() {
        AppLog.debug(tag, "我的协议-已签署--下拉刷新开始！");
        // Back to page 1 so onJsonResponse clears agreements before adding the fresh first page.
        pageCurrent = 1;
        requestAgreements();
    }

    @Override
    public void onOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // When the list is empty the adapter is cleared and the empty view is shown.
                if (agreements.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    adapter.replaceData(agreements);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.replaceData(agreements);
                }
                break;
        }
    }

    @Override
    public void onBusinessError(int ACTION) {
        super.onBusinessError(ACTION);
        // Only pages above 1 are stepped back: a failed page 3 leaves pageCurrent at 2, and page 1
        // stays 1.
        if (pageCurrent > 1) {
            pageCurrent--;
        }
        finishLoading(false);
    }

    @Override
    public void onRequestFailed(int ACTION) {
        super.onRequestFailed(ACTION);
        if (pageCurrent > 1) {
            pageCurrent--;
        }
        finishLoading(false);
    }

    @Override
    public void handleError(int ACTION, int ERRCODE, String ERRMSG) {
        switch (ACTION) {

            // For this action the error is only logged and the base handling is skipped; errors of
            // other actions keep the default handling.
            case 65539:
                AppLog.logError(tag, "----ACTIONID_MYSIGNE ----errcode: " + ERRCODE + " errmsg:" + ERRMSG);
                break;
            default:
                super.handleError(ACTION, ERRCODE, ERRMSG);
                break;
        }
    }

    @Override
    public void onJsonResponse(JSONObject responseObject, int ACTION) throws Exception {
        super.onJsonResponse(responseObject, ACTION);
        finishLoading(true);
        switch (ACTION) {
            case 65539://协议列表
                // getJSONObject throws when "val" is missing, which leaves this method before
                // message 1 is posted, so the list keeps what it showed; optInt gives 0 for a
                // missing pagecount, which turns load-more off.
                int pagecount = responseObject.getJSONObject("val").optInt("pagecount");
                // With pagecount 3, page 2 keeps load-more on and page 3 turns it off.
                if (pageCurrent >= 1 && pageCurrent < pagecount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray agreementArray = responseObject.getJSONObject("val").optJSONArray("data");
                if (agreementArray != null && agreementArray.length() > 0) {
                    int length = agreementArray.length();
                    // Only a first-page reply clears the old items, so later pages append in
                    // order.
                    if (1 == pageCurrent) {
                        agreements.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        Gson gson = new Gson();
                        MyAgreement agreement = gson.fromJson(agreementArray.optJSONObject(i).toString(), MyAgreement.class);
                        agreements.add(agreement);
                    }
                } else {
                    // An empty first page clears the list, and the empty view is then shown; an
                    // empty later page keeps the loaded items.
                    if (1 == pageCurrent) {
                        agreements.clear();
                    }
                }
                // Posted after agreements has been rebuilt; the adapter gets the new list only
                // when onOtherMessage handles it.
                handler.sendEmptyMessage(1);
                break;
        }
    }
}

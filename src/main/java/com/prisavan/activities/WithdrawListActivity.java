/*
 * Lists the user's promotion-account records with pull-to-refresh and load-more paging. onCreate
 * binds the views and the XListView, then requestCommissionList posts uid, session, page index,
 * page size 20 and type "2", tagged 2065. onJsonSuccess parses the body with Gson, updates the
 * count text, enables load-more only while pages remain, stores the page's list in commissionList
 * and posts message 2065; handleOtherMessage then gives that list to the adapter. pageIndex is
 * shared state: onRefresh resets it to 1, onLoadMore increments it, and the failure paths step it
 * back.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RecommendCommissionListBean;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.adapter.WithdrawAdapter;
import cn.talnono.R;
import app.util.AppUtils;

public class WithdrawListActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {

    public TextView  titleView, titleNumView,numView, numValueView,totalView;
    public WithdrawAdapter commissionAdapter;

    /**
     * 1-based page number; requestCommissionList raises any value of 0 or below back to 1 before
     * sending.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public XListView listView;
    public LinearLayout emptyView;
    /**
     * Holds only the latest page returned; handleOtherMessage passes this field to
     * setCommissionNums.
     */
    public List<RecommendCommissionListBean.CommissionNumList> commissionList;



    /**
     * 请求推广账户明细接口
     */
    public final void requestCommissionList() {
        Map<String,String> maps = new HashMap<>();
        maps.put("uid", App.loadAccount(context).getUid());
        maps.put("sessionid",(App.loadAccount(context).getSessionid()));
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        maps.put("pageIndex", String.valueOf(pageIndex));
        maps.put("pageSize", String.valueOf(pageSize));
        maps.put("type","2");
        requestApiWithIndex(App.baseUrl+"/fanli/myBillRecord", "【推荐有礼】推广账户明细", maps, 2065);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_list_activity);
        initViews();
        requestCommissionList();
    }

    public final void initListView(){
        commissionAdapter = new WithdrawAdapter(context);
        listView.setAdapter(commissionAdapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The list shows this view when the adapter has no rows.
        listView.setEmptyView(emptyView);
    }
    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        titleView = findViewById(R.id.tv_title);
        titleNumView = findViewById(R.id.tv_title_num);
        numView = findViewById(R.id.tv_num);
        numValueView = findViewById(R.id.tv_num_value);
        totalView = findViewById(R.id.tv_total);
        listView = findViewById(R.id.list_follow);
        emptyView = findViewById(R.id.no_data);
        initListView();
    }

    /**
     * Stops both the refresh and the load-more spinners, whichever one started the request. On
     * success the refresh label gets the current time; on failure, a page above 1 is stepped back
     * by one.
     */
    public final void onLoadFinished(boolean ok) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (ok) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        } else if (pageIndex > 1) {
            --pageIndex;
        }
    }


    /**
     * Steps pageIndex back, then calls onLoadFinished(false), which can step it back again. For
     * example, a failed load of page 3 goes to 2 here and to 1 in onLoadFinished.
     */
    @Override
    public void onRequestFailed(int biz) {
        if (pageIndex > 1) {
            --pageIndex;
        }
        onLoadFinished(false);
    }

    @Override
    public void onJsonSuccess(JSONObject response, int biz) {
        super.onJsonSuccess(response, biz);
        // Spinners stop before biz is checked, so this runs for every successful response.
        onLoadFinished(true);
        if (biz == 2065) {//推广账户明细
            if (response != null) {
                RecommendCommissionListBean bean = new Gson().fromJson(response.toString(), RecommendCommissionListBean.class);
                commissionList = bean.getList();
                Log.i(className, "onResponseOk: " + bean.getExchangeNum());
                // exchangeNum goes through Double.valueOf, which throws NumberFormatException for
                // non-numeric text.
                numView.setText(""+Double.valueOf(bean.getExchangeNum()));
                totalView.setText("当前共计"+bean.getRecordCount()+"条");
                // Load-more stays enabled only while the current page is below pageCount; for
                // example, pageCount "3" on page 3 disables it. Integer.parseInt throws if
                // pageCount is not numeric.
                if (pageIndex >= 1 && pageIndex < Integer.parseInt(bean.getPageCount())) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                List<RecommendCommissionListBean.CommissionNumList> list = new ArrayList<>();
                if (commissionList != null && commissionList.size()>0) {
                    if (1 == pageIndex) {
                        list.clear();
                    } else {
                        list.addAll(commissionList);
                    }
                } else {
                    // A null or empty page makes the empty view visible.
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The adapter update runs later on the message handler, which delivers the same
                // 2065 code to handleOtherMessage.
                messageHandler.sendEmptyMessage(2065);
            }
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        if (msg.what == 2065){//推广账户明细
            // Replaces the adapter's data with commissionList, which is null when the response had
            // no list.
            commissionAdapter.setCommissionNums(commissionList);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at the first page.
        pageIndex = 1;
        requestCommissionList();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request is sent; the failure paths undo it.
        pageIndex++;
        requestCommissionList();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {

    }
}

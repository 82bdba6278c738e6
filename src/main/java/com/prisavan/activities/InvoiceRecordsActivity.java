/*
 * Lists invoice requests page by page in an XListView. initList sets up the list and adapter and
 * asks for page 1. Pull-to-refresh resets pageIndex to 1 and load-more increments it; both then
 * call requestRecords, which sends pageIndex with a page size of 10 under request code 38182.
 * handleApiResponse replaces records on page 1 and appends to them otherwise, then hands the list
 * to the adapter. Every outcome ends in finishLoading. Tapping a row opens InvoiceDetailsActivity
 * with that record's id.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prisavan.App;
import com.prisavan.bean.InvoiceRecordsData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.adapter.InvoiceRecordsAdapter;
import cn.talnono.R;
import app.util.AppUtils;
import app.util.PermissionUtil;

/**
 * 发票申请记录及剩余可开发票金额
 */
public class InvoiceRecordsActivity extends BaseApiActivity implements XListView.XListViewListener{

    public XListView listView;
    public InvoiceRecordsAdapter adapter;
    /**
     * Null until the first non-empty page arrives. The item click handler indexes into this list.
     */
    public List<InvoiceRecordsData.GetReceiptlistsBean> records;
    /**
     * Page numbers start at 1. onLoadMore raises the index before requesting, and failures lower
     * it again but never below 1.
     */
    public int pageIndex=1;
    /**
     * Must equal the "pagesize" value sent in requestRecords; a page of exactly this size keeps
     * load-more enabled.
     */
    public final int pageSize=10;

    @Override
    public void onRequestFailed(int what) {
        super.onRequestFailed(what);
        dismissDialogs();
    }

    @Override
    public void onRequestError(int what) {
        super.onRequestError(what);
        dismissDialogs();
        // A network failure calls this and onRequestFailed; the page is rolled back here only.
        if (what==38182){
            recordsRequestFailed();
        }
    }

    private void recordsRequestFailed(){
        // Undoes the increment from onLoadMore. For example, a failed request for page 3 leaves
        // pageIndex at 2, so the next load-more asks for page 3 again; page 1 stays 1.
        if (pageIndex>1){
            pageIndex--;
        }
        finishLoading();
    }

    @Override
    public void handleApiResponse(String response, int requestCode) throws Exception {
        super.handleApiResponse(response, requestCode);
        dismissDialogs();
        switch (requestCode){
            case 38182:
                JSONObject json=new JSONObject(response);
                int errcode = json.optInt("errcode");
                String errmsg = json.optString("errmsg");
                if (errcode==0){
                    Gson gson = new Gson();
                    InvoiceRecordsData data=gson.fromJson(response, InvoiceRecordsData.class);
                    if (data!=null){
                        // An empty or missing page list turns off pull-to-load; on page 1 it also
                        // clears the old rows.
                        if (data.getGetReceiptlists()!=null&&data.getGetReceiptlists().size()>0){
                            if (records==null){
                                records=new ArrayList<>();
                            }
                            if (pageIndex==1){
                                records.clear();
                            }
                            records.addAll(data.getGetReceiptlists());
                            adapter.setReceipts(records);
                            // A full page keeps load-more on: 10 rows leaves it enabled, while 7
                            // rows marks the last page.
                            listView.setPullLoadEnable(data.getGetReceiptlists().size()==pageSize);
                        }else{
                            if (pageIndex==1&&records!=null){
                                records.clear();
                                adapter.setReceipts(records);
                            }
                            listView.setPullLoadEnable(false);
                        }
                    }
                }else{
                    showErrorMessage(errmsg);
                    // Same rollback as recordsRequestFailed, for a reply whose errcode is
                    // non-zero.
                    if (pageIndex>1){
                        pageIndex--;
                    }
                }
                // Called on success and on errcode failure alike, so the refresh and load-more
                // indicators stop; on a request failure or error they are stopped in those callbacks.
                finishLoading();
                break;
        }
    }

    /**
     * 初始化列表信息
     */
    public final void initList(){
        listView= (XListView) findViewById(R.id.list_bill);
        listView.setEmptyView(findViewById(R.id.bill_none_img));
        adapter=new InvoiceRecordsAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is reduced by one before indexing records, so the first
                // record is taken to sit at position 1.
                InvoiceRecordsData.GetReceiptlistsBean record=records.get(position-1);
                startActivity(new Intent(InvoiceRecordsActivity.this,InvoiceDetailsActivity.class)
                .putExtra("id",record.getId()));
            }
        });
        requestRecords();
    }

    public final void finishLoading(){
        listView.stopRefresh();
        listView.stopLoadMore();
        // The refresh label is set to the current time whenever loading stops, whether or not the
        // request succeeded.
        listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 请求发票申请记录
     */
    public final void requestRecords(){
        Map<String, String> map=new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("market", App.channelName);
        // Sent as the literal "10"; pageSize must be kept equal to it.
        map.put("pagesize","10");
        map.put("pageindex",""+pageIndex);
        doRequest(App.baseUrl + "/userInfo/findInvoiceinfo",
                "【支付】获取发票申请记录列表及剩余可开发票金额",map, 38182,true,false);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this,true)) {
            PermissionUtil.setStatusBarColor(this,1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_records);
        initList();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the reply replace records instead of appending to them.
        pageIndex=1;
        requestRecords();
    }

    @Override
    public void onLoadMore() {
        // The index is advanced before the request and is rolled back if that request fails.
        pageIndex++;
        requestRecords();
    }
}

/*
 * Lists recent live sessions for a category in a pull-to-refresh, load-more list of ten items a
 * page. requestLiveList sends the page through the base class's requestApiWithIndex with request
 * code 1537. The answer arrives in onJsonSuccess, which appends to the list, or replaces it for
 * page 1, and hands it to whichever adapter the isTemplateTwo extra chose. Refresh, onCreate and a
 * resume after App.isWechatRegistered was set all start at page 1. onLoadMore moves on one page,
 * and a failed request sets pageIndex back.
 */
package com.prisavan.activities;

import android.os.Bundle;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.adapter.LiveTemplateTwoAdapter;
import app.adapter.RecentLiveAdapter;

public class RecentLiveActivity extends BaseApiActivity implements XListView.XListViewListener {

    public String categoryId;
    public List<RecentLiveData.ListBeanX> list;
    public boolean flag1;//是否用模板1
    public boolean flag2;// 是否用模板2 默认false
    public XListView listView_id;
    public RecentLiveAdapter adapter1;
    public LiveTemplateTwoAdapter adapter2;
    /**
     * One-based page number sent with each request; when the answer for page 1 arrives, it clears
     * the list.
     */
    public int pageIndex = 1;

    public void requestLiveList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("categoryId", categoryId);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", "10");
        requestApiWithIndex(App.apiBaseUrl + "/zypublicclass/getRecentLiveList",
                "获取帮考题库近期直播",
                params,
                1537);
    }


    /**
     * Only one adapter is created, chosen by flag2, and onJsonSuccess checks the same flag, so it
     * updates the adapter that exists. This must run before the first request, because the
     * callbacks use list and listView_id.
     */
    public final void initListView() {
        listView_id = (XListView) findViewById(R.id.id_my_list);
        list = new ArrayList<>();

        if (flag2) {
            adapter2 = new LiveTemplateTwoAdapter(this);
            listView_id.setAdapter(adapter2);
        } else {
            adapter1 = new RecentLiveAdapter(this, flag1);
            listView_id.setAdapter(adapter1);
        }
        listView_id.setXListViewListener(this);
        listView_id.setPullLoadEnable(true);
        listView_id.setPullRefreshEnable(true);
    }


    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        dismissDialogs();
        onLiveListRequestEnded(requestCode);
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        dismissDialogs();
        onLiveListRequestEnded(requestCode);
    }

    /**
     * Example: with 20 items loaded, a failed request for page 3 sets pageIndex to 20 / 10 = 2, so
     * the next load-more asks for page 3 again.
     */
    private void onLiveListRequestEnded(int requestCode) {
        if (requestCode == 1537) {
            // Back to the last page the list holds (ten a page), so the failed page is asked
            // again; a failure reported through both callbacks moves it back only once.
            pageIndex = list.size() / 10;
            listView_id.stopRefresh();
            listView_id.stopLoadMore();
        }
    }

    @Override
    public void onJsonSuccess(JSONObject jo, int requestCode) {
        super.onJsonSuccess(jo, requestCode);
        switch (requestCode) {
            case 1537:
                listView_id.stopRefresh();
                listView_id.stopLoadMore();
                RecentLiveData liveDate = new Gson().fromJson(jo.toString(), RecentLiveData.class);
                if (liveDate != null && liveDate.getList() != null) {
                    // A page shorter than ten items is taken as the last, which switches load-more
                    // off; a full page turns it back on.
                    if (liveDate.getList().size() < 10) {
                        listView_id.setPullLoadEnable(false);
                    } else {
                        listView_id.setPullLoadEnable(true);
                    }

                    if (pageIndex == 1) {
                        list.clear();
                    }
                    list.addAll(liveDate.getList());
                    if (flag2) {
                        adapter2.setRecentLives(list);
                    } else {
                        adapter1.setDays(list);
                    }

                }
                break;
        }

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        requestLiveList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_live);
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            flag1 = getIntent().getBooleanExtra("isTemplateOne", false);
            flag2 = getIntent().getBooleanExtra("isTemplateTwo", false);
        }

        // A missing or empty category falls back to the category of homeSelectCourse from
        // App.loadSelectedCategory(), and to an empty string when that course is null.
        if (categoryId == null || categoryId.isEmpty()) {
            if (App.loadSelectedCategory().homeSelectCourse != null) {
                categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            } else {
                categoryId = "";
            }
        }

        initListView();
        requestLiveList();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestLiveList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared as it is read, so each setting reloads the list from page 1 only
        // once.
        if (App.isWechatRegistered) {
            App.isWechatRegistered = false;
            pageIndex = 1;
            requestLiveList();
        }

    }

}

/*
 * Shows a paged list of morning papers, ten per page, with pull-to-refresh and load-more when the
 * scroll view reaches its bottom. requestPaperList posts pageIndex through requestApiWithIndex
 * under request code 1578804. The reply or failure returns through onJsonWithData, onRequestFailed
 * or onRequestError, each of which sets isLoadFinished and stops the refresh spinner.
 * isLoadFinished gates the scroll listener, so scrolling starts only one page request at a time.
 * While PlayerService is already running, the screen binds to it on resume and keeps its binder,
 * unbinding in onDestroy.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.bean.MorningPaper;
import com.prisavan.service.PlayerService;
import com.prisavan.view.BrushSwipeRefreshLayout;
import com.prisavan.view.MyListView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import cn.talnono.R;

import app.adapter.MorningPaperAdapter;
import app.util.ServiceUtil;

public class MorningPaperActivity extends BaseApiActivity implements SwipeRefreshLayout.OnRefreshListener {

    private MyListView paperListView;
    /**
     * Holds only the most recently received page, not the whole list; the adapter accumulates the
     * entries.
     */
    private List<MorningPaper.MorningPaperBean> papers = new ArrayList<>();
    private int pageIndex = 1;
    private BrushSwipeRefreshLayout refreshLayout;
    private MorningPaperAdapter adapter = null;
    private MyScrollView scrollView;
    private boolean hasMore = true;
    /**
     * False while a page request is outstanding; each response path sets it back to true.
     */
    private boolean isLoadFinished = false;
    private TextView tvVipName;
    private PlayerService.PlayerBinder playerBinder2;
    private boolean isServiceBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morning_paper);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds only when the service is already running; the intent comes from the selected
        // category.
        if (ServiceUtil.isServiceRunning(this, PlayerService.class.getName())) {
            isServiceBound = true;
            Log.i(className, "initService: 1");
            Intent intent = App.loadSelectedCategory().getPlayerIntent();
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            Log.i(className, "initService: 0");
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        @SuppressLint("LongLogTag")
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // 类型强转为Binder
            playerBinder2 = (PlayerService.PlayerBinder) iBinder;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is conditioned on isServiceBound.
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void requestPaperList() {
        // Cleared before sending, so the scroll listener starts no further page until a response
        // arrives.
        isLoadFinished = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");
        requestApiWithIndex(App.baseUrl + "/zy/getZyMorningPaperList", "获取卓优今日早报列表", params, 1578804);
    }

    private void initViews() {
        paperListView = (MyListView) findViewById(R.id.paper_list);
        refreshLayout = (BrushSwipeRefreshLayout) findViewById(R.id.brush_refresh);
        refreshLayout.setOnRefreshListener(this);
        scrollView = (MyScrollView) findViewById(R.id.morning_scrollview);

        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Because papers holds only the latest page, an empty latest page stops further
                // load-more requests.
                if (papers.size() == 0) {
                    return;
                }

                // Exact bottom: the scroll offset equals the content height minus the viewport
                // height.
                if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                    if (hasMore) {
                        // pageIndex increases only when a new request can start.
                        if (isLoadFinished) {
                            pageIndex++;
                            requestPaperList();
                        }
                    }
                }
            }
        });

        tvVipName = (TextView) this.findViewById(R.id.tv_vip_name);
        tvVipName.setTypeface(null, Typeface.BOLD_ITALIC);
        requestPaperList();
    }


    @Override
    public void onRequestFailed(int requestCode) {
        // Rolls back the page a failed load advanced to, so the next scroll retries it: a failure
        // on page 3 returns pageIndex to 2. The !isLoadFinished check limits this to once per
        // request, and page 1 is never rolled back.
        if (requestCode == 1578804 && !isLoadFinished && pageIndex > 1) {
            pageIndex--;
        }
        isLoadFinished = true;
        refreshLayout.setRefreshing(false);
        dismissDialogs();
    }

    @Override
    public void onRequestError(int requestCode) {
        // Error responses get the same rollback as failures.
        if (requestCode == 1578804 && !isLoadFinished && pageIndex > 1) {
            pageIndex--;
        }
        isLoadFinished = true;
        refreshLayout.setRefreshing(false);
        dismissDialogs();
    }


    @Override
    public void onJsonWithData(JSONObject jsonObject, int requestCode, Object msg) {
        super.onJsonWithData(jsonObject, requestCode, msg);
        switch (requestCode) {
            case 1578804:
                isLoadFinished = true;
                if (jsonObject != null) {
                    MorningPaper paper = new Gson().fromJson(jsonObject.toString(), MorningPaper.class);
                    papers = paper.getList();
                    if (papers == null) {
                        papers = new ArrayList<>();
                    }
                    if (papers != null && papers.size() > 0) {
                        // Page 1, from the first load or a refresh, gets a fresh empty adapter so
                        // old entries are dropped; later pages append to the existing one. An
                        // empty page changes nothing.
                        if (adapter == null || pageIndex == 1) {
                            adapter = new MorningPaperAdapter(this,new ArrayList<>());
                        }
                        paperListView.setAdapter(adapter);
                        adapter.appendPapers(papers);
                    }
                }

                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from page 1, which makes onJsonWithData replace the adapter.
        pageIndex = 1;
        requestPaperList();
    }
}

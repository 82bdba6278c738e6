/*
 * Shows short videos for one category. On creation it sends the intent's categoryId to a
 * conversion request that returns a masterId. That masterId then drives two requests: a horizontal
 * strip of daily videos and a paged grid of recommended videos. All responses come back through
 * onJsonSuccess, keyed by request id. Recommended pages append to videoList, and pageIndex and
 * hasMore track paging, which is triggered by scrolling to the bottom. Error callbacks roll the
 * page back, pull-to-refresh restarts from page 1, and tapping either list opens
 * ShortVideoPlayActivity with the video id and categoryId.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.bean.ByDayToVideoData;
import com.prisavan.bean.HomeShortVideoData;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.adapter.DayAdapter;
import app.adapter.HomeVideoAdapter;
import cn.talnono.R;

public class ShortVideoListActivity extends BaseApiActivity implements SwipeRefreshLayout.OnRefreshListener {

    public String categoryId;
    public String masterId;
    /**
     * One-based page number sent with recommendation requests; it is raised before a
     * bottom-of-scroll request and lowered again on error or failure, so a lost page is asked for
     * again on the next bottom hit.
     */
    public int pageIndex;
    /**
     * Holds every recommended page loaded so far and is handed whole to the grid adapter; it stays
     * null until initViews finds an intent.
     */
    public List<HomeShortVideoData.DataBean> videoList;
    public HomeVideoAdapter gridAdapter;

    public MyGridView gridView;
    public SwipeRefreshLayout refreshLayout;
    public MyScrollView scrollView;
    public View bottomLayout;

    public LinearLayout secondLayout;
    public LinearLayout topLayout;
    public RecyclerView recyclerView;
    public DayAdapter recyclerAdapter;
    /**
     * Last parsed daily response; the strip's click listener reads this field at click time, so a
     * refresh that replaces it also changes what each position opens.
     */
    public ByDayToVideoData byDayVideoData;

    /**
     * Stays true while pages come back full; once false, reaching the bottom shows the end footer
     * instead of requesting more.
     */
    public boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_list);
        initViews();
    }

    public final void initViews() {
        topLayout = findViewById(R.id.id_ll_top);
        secondLayout = findViewById(R.id.id_ll_two);
        recyclerView = findViewById(R.id.hoempagemicroclassrlview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        bottomLayout = findViewById(R.id.microclass_bottomlayout);
        refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(this);

        gridView = findViewById(R.id.id_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside videoList, so a click the list cannot back does not
                // throw IndexOutOfBoundsException.
                if (position >= videoList.size()) return;
                Intent intent = new Intent(ShortVideoListActivity.this, ShortVideoPlayActivity.class);
                intent.putExtra("id", String.valueOf(videoList.get(position).getAdvoKeyid()));
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
            }
        });
        scrollView = findViewById(R.id.id_scroll_view);
        scrollView.setScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (videoList == null || videoList.size() == 0) return;
                // reached the bottom: load the next page or show the end footer
                if (y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                    if (!hasMore) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        pageIndex++;
                        // pageIndex has already been raised here, so with no masterId the counter
                        // still moves without a request.
                        if (masterId != null && !masterId.isEmpty()) {
                            requestRecommendVideos(masterId);
                        }
                    }
                } else {
                    // Any scroll position short of the bottom hides the end footer again.
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
        gridAdapter = new HomeVideoAdapter(context);
        gridView.setAdapter(gridAdapter);
        // The no_data view is shown by the grid whenever its adapter has no items.
        gridView.setEmptyView(findViewById(R.id.no_data));

        if (getIntent() != null) {
            // Paging state and the list are set up only on this path, before the first request is
            // sent.
            pageIndex = 1;
            videoList = new ArrayList<>();
            categoryId = getIntent().getStringExtra("categoryId");
            requestChangeExamId();
        }
    }

    /**
     * 请求masterId
     */
    public void requestChangeExamId() {
        HashMap<String, String> map = new HashMap<>();
        map.put("categoryId", categoryId);
        map.put("type", "1");
        // Request id 2430290 routes the reply to the branch in onJsonSuccess that stores masterId
        // and starts both video requests.
        doRequest(App.userBaseUrl + "/userInfo/changeExamId", "考试号id转换", map, 2430290, true, true);
    }

    /**
     * 每天一个短视频
     */
    public final void requestShortVideoList(String masterId) {
        HashMap<String, String> tmpMap = new HashMap<>();
        tmpMap.put("market", App.channelName);
        tmpMap.put("from", "androidapp");
        tmpMap.put("masterId", masterId);
        // The same account uid is sent under both userid and uid.
        tmpMap.put("userid", App.loadAccount(context).getUid());
        tmpMap.put("uid", App.loadAccount(context).getUid());
        tmpMap.put("sessionid", App.loadAccount(this).getSessionid());
        doRequest(App.videoBaseUrl + "/video/queryShortVideoList", "每天一个短视频",
                tmpMap, 2430295, true, false);
    }

    /**
     * 请求推荐视频
     */
    public final void requestRecommendVideos(String masterId) {
        HashMap<String, String> tmpMap = new HashMap<>();
        tmpMap.put("market", App.channelName);
        tmpMap.put("subject", "0");
        tmpMap.put("oneLevel", "");
        tmpMap.put("twoLevel", masterId);
        tmpMap.put("devaluation", "1");
        tmpMap.put("popular", "0");
        tmpMap.put("sessionid", App.loadAccount(this).getSessionid());
        tmpMap.put("uid", App.loadAccount(context).getUid());
        // The page size of 10 must match the full-page check in onJsonSuccess that sets hasMore.
        tmpMap.put("pageSize", String.valueOf(10));
        tmpMap.put("from", "androidapp");
        tmpMap.put("pageIndex", String.valueOf(pageIndex));
        doRequest(App.videoBaseUrl + "/video/devaluation", "公共区域推荐",
                tmpMap, 2430293, true, false);
    }

    @Override
    public void onRequestError(int requestId) {
        // Undoes the increment made for the request that just failed; page 1 is never lowered
        // below 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshLayout.setRefreshing(false);
        dismissDialogs();
    }

    @Override
    public void onRequestFailed(int requestId) {
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshLayout.setRefreshing(false);
        dismissDialogs();
    }

    @Override
    public void onJsonSuccess(JSONObject jsonObject, int RequestId) {
        switch (RequestId) {
            case 2430290:
                // optString yields an empty string when MasterId is absent, and both requests
                // below are still sent with it, while onRefresh would later skip requesting.
                masterId = jsonObject.optString("MasterId");
                requestRecommendVideos(masterId);
                requestShortVideoList(masterId);
                break;
            case 2430293:
                HomeShortVideoData videoData = new Gson().fromJson(jsonObject.toString(), HomeShortVideoData.class);
                if (videoData != null && videoData.getData() != null && videoData.getData().size() > 0) {
                    // A full page of 10 means another page may exist; a page of 7 sets hasMore to
                    // false, so the next bottom hit shows the footer.
                    hasMore = 10 == videoData.getData().size();
                    videoList.addAll(videoData.getData());
                    // The adapter always receives the whole accumulated list, not just the new
                    // page.
                    gridAdapter.setVideoList(videoList);
                    refreshLayout.setRefreshing(false);
                } else {
                    // An empty or unparsable first page hides the recommended section; a later page
                    // that comes back empty after earlier pages loaded only ends paging.
                    if (videoList.isEmpty()) {
                        secondLayout.setVisibility(View.GONE);
                    } else {
                        hasMore = false;
                    }
                    refreshLayout.setRefreshing(false);
                }
                break;
            case 2430295:
                // Kept in a field because the strip's click listener looks items up in it later.
                byDayVideoData = new Gson().fromJson(jsonObject.toString(), ByDayToVideoData.class);
                if (byDayVideoData != null && byDayVideoData.getData() != null && byDayVideoData.getData().size() > 0) {
                    topLayout.setVisibility(View.VISIBLE);
                    // The adapter and its listener are created once; later responses only swap the
                    // items, so refreshes reuse the same adapter.
                    if (recyclerAdapter == null) {
                        recyclerAdapter = new DayAdapter(this);
                        recyclerView.setAdapter(recyclerAdapter);
                        recyclerAdapter.setOnItemClickListener(new DayAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int postion) {
                                Intent intent = new Intent(ShortVideoListActivity.this, ShortVideoPlayActivity.class);
                                intent.putExtra("id", String.valueOf(byDayVideoData.getData().get(postion).getKeyId()));
                                intent.putExtra("categoryId", categoryId);
                                startActivity(intent);
                            }
                        });
                    }
                    recyclerAdapter.setItems(byDayVideoData.getData());
                    // Once the strip is filled, the scroll view is moved to offset 10 after a 200
                    // ms delay.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 10);
                        }
                    }, 200);
                }
                break;
            default:
                // Replies with any other request id are left to the base class.
                super.onJsonSuccess(jsonObject, RequestId);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging even when masterId is not yet known, in which case no request is sent and
        // the refresh spinner is stopped.
        pageIndex = 1;
        if (masterId != null && !masterId.isEmpty()) {
            // Clearing before the requests makes the first page replace the grid contents instead
            // of being appended to them.
            videoList.clear();
            requestRecommendVideos(masterId);
            requestShortVideoList(masterId);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }
}

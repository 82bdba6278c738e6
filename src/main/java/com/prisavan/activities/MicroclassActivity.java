/*
 * Shows a two-column grid of micro-class items for one category, paged ten at a time, with tabs
 * that filter by type. The first successful response also supplies the tab titles, which the
 * handler applies. Reaching the bottom of the scroll view queues the next page after one second. A
 * swipe refresh or a tab change reloads page 1. pageIndex, isRefresh and isLoadingMore are shared
 * between the scroll, tab and refresh paths and the response and error callbacks. They decide
 * whether a response replaces or extends the list, and whether a failed request rolls the page
 * back.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.bean.MicroClassTypeList;
import com.prisavan.view.CustomTabLayout;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;

import app.adapter.MicroClassAdapter2;

public class MicroclassActivity extends BaseApiActivity{

    public MyRecycleView recyclerView;
    /**
     * One-based page number, raised by loadNextPage and lowered again when a next-page request
     * fails.
     */
    public int pageIndex = 1;
    public String categoryId, type;
    public ArrayList<HomepageMicroClass> microClassList = new ArrayList<>();
    public MicroClassAdapter2 microClassAdapter;
    /**
     * When true, the next response clears the list before adding items; when false, the items are
     * appended.
     */
    public boolean isRefresh=true;
    public NestedScrollView scrollView;
    public VpSwipeRefreshLayout refreshLayout;
    public View bottomLayout;
    public int totalCount=0;
    public CustomTabLayout tabLayout;
    public List<String> typeTitles =new ArrayList<>();
    public ArrayList<MicroClassTypeList> typeList = new ArrayList<>();
    /**
     * Set when a next page is queued and cleared when the response or the error arrives, so
     * repeated bottom hits send one request.
     */
    private boolean isLoadingMore = false;
    /**
     * A single instance, so tab selection can remove exactly this pending callback.
     */
    private final Runnable loadNextRunnable = () -> loadNextPage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_class);
        categoryId = this.getIntent().getStringExtra("categoryId");
        initViews();
        requestMicroClassList();
    }

    public final void initViews() {
        tabLayout = findViewById(R.id.cus_tablayout);
        tabLayout.setTextStyles(getResources().getColor(R.color.g333333)
                , getResources().getColor(R.color.g999999), 1, 0, 17f, 15f);
        recyclerView = (MyRecycleView) findViewById(R.id.microclassrecyclerview);
        refreshLayout = findViewById(R.id.swrefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        refreshLayout.setOnRefreshListener(()->refreshDelayed());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // Nested scrolling is disabled so the outer NestedScrollView does the scrolling, and its
        // listener detects the bottom.
        recyclerView.setNestedScrollingEnabled(false);
        microClassAdapter = new MicroClassAdapter2(context);
        microClassAdapter.setItems(microClassList);
        recyclerView.setAdapter(microClassAdapter);
        recyclerView.setEmptyView(findViewById(R.id.relayout_micro_class));
        microClassAdapter.setOnItemClickListener(new MicroClassAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomepageMicroClass tmp1= microClassList.get(position);
                // The whole list, the position, the category and the current type are passed to
                // the player screen.
                startActivity(new Intent(context, MicroclassPlayActivity.class)
                        .putExtra("ID", tmp1.getId())
                        .putExtra("microclasslist",microClassList)
                        .putExtra("selectpostion",position)
                        .putExtra("categoryId",categoryId)
                        .putExtra("type",type));
            }
        });
        bottomLayout = findViewById(R.id.microclass_bottomlayout);
        scrollView = (NestedScrollView) findViewById(R.id.microclassestedscrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. With content 3000 and viewport 1200, that happens at scrollY 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // Once every item is loaded the bottom footer is shown instead of requesting
                    // more; before then a bottom hit queues the next page unless one is pending.
                    if (microClassList.size() >= totalCount) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadNextDelayed();
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.gobcak_iv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tabs are built from typeTitles in the same order as typeList, so the tab
                // position indexes typeList directly.
                MicroClassTypeList typeListDTO= typeList.get(position);
                // A queued next page for the previous type is dropped before paging restarts at 1.
                refreshLayout.removeCallbacks(loadNextRunnable);
                type=typeListDTO.getId()+"";
                isRefresh = true;
                pageIndex = 1;
                requestMicroClassList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void requestMicroClassList(){
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("market",App.channelName);
        param.put("categoryId", categoryId);
        param.put("pageIndex", pageIndex+"");
        param.put("pageSize", "10");
        // Before any tab is chosen, type is unset and the parameter is left out.
        if (!TextUtils.isEmpty(type)) {
            param.put("type", type);
        }
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/index/getMicroClassroomList",
                "获取微课堂列表", param,
                (s) -> parseMicroClassList(s), (e) -> onRequestError(e));
    }

    private void parseMicroClassList(String result){
        isLoadingMore = false;
        try {
            JSONObject object = new JSONObject(result);
            int errcode = object.optInt("errcode");
            // The list is cleared before errcode is checked, so a refresh that returns an error
            // leaves the grid empty.
            if(isRefresh){
                microClassList.clear();
                microClassAdapter.notifyDataSetChanged();
            }
            if (errcode == 0) {
                totalCount = object.optInt("totalCount");
                if(object.has("list")){
                    JSONArray array = object.optJSONArray("list");
                    for(int i=0;i<array.length();i++){
                        JSONObject jb = array.optJSONObject(i);
                        Gson gson = new Gson();
                        HomepageMicroClass hmc = gson.fromJson(jb.toString(), HomepageMicroClass.class);
                        microClassList.add(hmc);
                    }
                }

                microClassAdapter.notifyDataSetChanged();
                // Tabs are filled only while typeList is empty, so later pages and refreshes do
                // not add duplicate tabs.
                if(object.has("typeList") && typeList.size()<1){
                    JSONArray array = object.optJSONArray("typeList");
                    for(int i=0;i<array.length();i++){
                        JSONObject jb = array.optJSONObject(i);
                        Gson gson = new Gson();
                        MicroClassTypeList microClassTypeList = gson.fromJson(jb.toString(), MicroClassTypeList.class);
                        typeList.add(microClassTypeList);
                        typeTitles.add(microClassTypeList.getTitle());
                    }
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a categoryId, no page is requested.
     */
    private void loadNextPage() {
        if (!TextUtils.isEmpty(categoryId)) {
                isRefresh = false;
                pageIndex++;
                requestMicroClassList();
        }
    }

    private void refreshList() {
        if (!TextUtils.isEmpty(categoryId)) {
                isRefresh = true;
                pageIndex = 1;
                requestMicroClassList();
        }
        // Stops the refresh spinner right after sending the request, without waiting for the
        // response, and also when no request was sent.
        refreshLayout.setRefreshing(false);
    }

    /**
     * 延迟加载下一页
     */
    public final void loadNextDelayed() {
        // The one-second delay gives a visible pause before the next page; a further call waits
        // until the pending page has been answered.
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        refreshLayout.postDelayed(loadNextRunnable, 1000);
    }

    /**
     * 刷新
     */
    public final void refreshDelayed() {
        // The one-second delay runs before the list is actually reloaded.
        refreshLayout.postDelayed(() -> refreshList(), 1000);
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from parseMicroClassList once typeTitles is filled.
            if (msg.what == 1) {
                tabLayout.setTabTitles(typeTitles, R.layout.microclass_custom_layout, 0);
            }
            super.handleMessage(msg);
        }
    };

    private void onRequestError(VolleyError error) {
        // A failed next page takes pageIndex back, so the next bottom hit asks for the same page
        // again. A failed refresh leaves it at 1.
        if (!isRefresh) {
            pageIndex--;
        }
        isLoadingMore = false;
        BaseApiActivity.toastNetworkError(context);
    }
}

/*
 * Shows a paged, pull-to-refresh list of articles for one third-level category and column, and
 * opens the article detail screen when a row is tapped. onCreateView inflates the layout once and
 * calls initViews, which wires the XListView, adapter and empty-state view and sends the first
 * request. Pull-to-refresh resets pageIndex to 1 and load-more advances it; both end in
 * requestArticles. Its response either replaces or extends dataList, then posts message 2306 so
 * onOtherMessage hands the list to the adapter. The failure callbacks step the page back and stop
 * the loading indicators.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.HotHeadLinesAdapter;
import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.VolleyHttpUtil;

public class ExaminationDryListFragment extends BaseFragmentNew implements XListView.XListViewListener {


    public View rootView;
    public String title;
    public XListView listView;

    /* article 文章相关的参数*/
    public String columnId1;
    public String columnId2;
    public String typeLevel3Id;
    public HotHeadLinesAdapter adapter;
    /**
     * Page to request next; 1 means the response replaces dataList, and higher values append to
     * it.
     */
    public int pageIndex = 1;
    /**
     * Fixed page size sent to the server; the response handler also compares it with the total
     * count to decide whether load-more stays enabled.
     */
    public int pageSize = 8;
    /**
     * Rows accumulated across pages; handed to the adapter whenever message 2306 is handled.
     */
    public List<HotHeadLinesData.HotHeadList> dataList = new ArrayList<>();

    /**
     * 空状态布局
     */
    public ConstraintLayout noDataLayout;


    /**
     * The ids given here go into each request and into the detail screen's extras; updateColumns
     * can later replace columnId2 and typeLevel3Id.
     */
    public ExaminationDryListFragment(String title, String typeLevel3Id, String columnId1, String columnId2) {
        this.title = title;
        this.typeLevel3Id = typeLevel3Id;
        this.columnId1 = columnId1;
        this.columnId2 = columnId2;
    }

    public void requestArticles() {
        // Queries the category for the current pageIndex, newest first by insert date, with
        // typelevel4id and hot sent empty.
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("columnid2", columnId2);
        mHashMap.put("typelevel3id", typeLevel3Id);
        mHashMap.put("typelevel4id", "");
        mHashMap.put("hot", "");
        mHashMap.put("type", "2");
        mHashMap.put("orderKey", "insertdate");
        mHashMap.put("value", "desc");
        //分页
        mHashMap.put("pageindex", "" + pageIndex);
        mHashMap.put("pagesize", "" + pageSize);
        VolleyHttpUtil.sendPostRequest(context, tag, App.baseUrl + "/article/selectArticleListSmall", "三级分类内容接口",
                mHashMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Indicators are stopped before parsing, so they end even when the
                            // body is not valid JSON.
                            stopLoading(true);
                            JSONObject jsonObject = new JSONObject(response);
                            int count = jsonObject.optInt("count");
                            // Load-more stays on only when the server's total exceeds the fixed
                            // page size: with pageSize 8, a count of 20 enables it and a count of
                            // 5 disables it.
                            if (pageSize >= 8 && pageSize < count) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            //服务器返回的头条列表
                            JSONArray array = jsonObject.optJSONArray("list");
                            // A count of zero shows the empty-state view and drops any earlier
                            // rows, whatever the page.
                            if (count >= 1) {
                                noDataLayout.setVisibility(View.GONE);
                                // Page 1 comes from a refresh or the first load, so old rows are
                                // replaced; later pages append.
                                if (1 == pageIndex) {
                                    dataList.clear();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    HotHeadLinesData.HotHeadList data = new Gson().fromJson(array.optJSONObject(i).toString(), HotHeadLinesData.HotHeadList.class);
                                    dataList.add(data);
                                }
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                dataList.clear();
                            }

                            // The adapter is updated through the handler message rather than here;
                            // onOtherMessage reacts to this code.
                            handler.sendEmptyMessage(2306);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Ends both the refresh and load-more animations, since either kind of request may be running;
     * the refresh time label moves forward only on success.
     */
    public final void stopLoading(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }


    /**
     * Only stores the new ids; nothing is reloaded until the next refresh or load-more calls
     * requestArticles.
     */
    public void updateColumns(String columnId2, String typeLevel3Id) {
        this.columnId2 = columnId2;
        this.typeLevel3Id = typeLevel3Id;
    }

    public void initViews(View rootView) {

        this.rootView = rootView;

        //列表
        listView = rootView.findViewById(R.id.list_hothead_lv);
        noDataLayout = rootView.findViewById(R.id.no_data);

        //行业热点adapter
        adapter = new HotHeadLinesAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        requestArticles();

        // adapter 回调
        adapter.setListener(new HotHeadLinesAdapter.OnHeadLineClickListener() {
            @Override
            public void onItemClick(View view, int position, HotHeadLinesData.HotHeadList article) {
                //防重复点击
                if (!ClickThrottle.isIntervalElapsed(2000)) {
                    return;
                }
                // The detail screen gets the article's fields straight from the row data, plus
                // this fragment's column ids.
                Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeActivity.class);
                intent.putExtra("mHomeTitle", article.getTypelevel3name());
                intent.putExtra("mInfoTitle", article.getTitle());
                intent.putExtra("mVisitNum", article.getVisitnum());
                intent.putExtra("mInsertDate", article.getInsertdate());
                intent.putExtra("mHeadImg", article.getHeadimg());
                intent.putExtra("mArticleContent", article.getArticlecontent());
                intent.putExtra("mid", article.getTypelevel3id());
                intent.putExtra("mTypeLevelUrlName", article.getTypelevel3urlname());
                intent.putExtra("mArticleId", article.getId());
                intent.putExtra("mColumnId1", columnId1);
                intent.putExtra("mColumnId2", columnId2);
                intent.putExtra("username", article.getUsername());

                context.startActivity(intent);
            }
        });
    }


    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the failure callbacks step it back so a retry
        // asks for the same page.
        pageIndex++;
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // The inflated view is kept across view recreation, but initViews still runs every time,
        // creating a new adapter and issuing a new request.
        if (rootView == null) {
            rootView = pInflater.inflate(R.layout.fragment_drylist_fram, pContainer, false);
        }

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the response clear dataList before adding rows.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onOtherMessage(Message msg) {
        // 2306 is the code requestArticles posts after updating dataList.
        if (msg.what == 2306) {
            adapter.setHeadLines(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBusinessError(int requestCode) {
        // Undoes the increment from onLoadMore; page 1 is never lowered, so a failed refresh keeps
        // pageIndex at 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        stopLoading(false);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Same rollback as onBusinessError, for a request that failed outright.
        if (pageIndex > 1) {
            pageIndex--;
        }
        stopLoading(false);
    }

    public final void loadData() {
        requestArticles();

    }


}

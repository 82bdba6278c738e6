/*
 * Shows one exam category passed in as JSON: a grid of its exams, and a paged grid of commodities
 * fetched from the getCommodityList API as the user scrolls. onCreate parses the intent, builds
 * both lists and requests page 1. Each response with goods appends them, advances pageIndex and
 * posts 2305 to the message handler, which sets the footer; empty or unusable responses post 8001
 * instead. Scrolling to the end calls onLoadMore, which checks loading2 and pageIndex <=
 * totalPages before requesting the next page after a one-second delay. Tapping an exam or the more
 * button opens CourseGoodsActivity with the category's identifiers.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.ExamByCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CourseGoodAdapter;
import app.adapter.ExamCategoryAdapter3;
import app.adapter.LoadMoreAdapter;
import app.ui.CustomToast;
import app.util.EmptyUtils;
import app.util.PermissionUtil;

import cn.talnono.R;

/**
 * 推荐有礼页面
 */
public class CourseSelectionDetailsActivity extends BaseApiActivity implements View.OnClickListener {
    public RecyclerView examListRv;
    public RecyclerView bigClassRv;
    public ExamCategoryAdapter3 examListAdapter;
    public String title;
    public List<ExamByCategory.ExamListBean> examListBeans;
    public TextView titleTv;
    public TextView industryTv;
    public TextView moreTv;
    public TextView industryIdTv;
    public ExamByCategory examCategory;
    /**
     * Set when a delayed page request is scheduled and cleared on every result path (both handler
     * cases, failure and error), so scroll events cannot schedule a second load while one is
     * pending.
     */
    public boolean loading2 = false;//是否正在加载
    /**
     * Recomputed from the response's count on each successful page. It stays 0 until the first
     * response, so once pageIndex is 1 the onLoadMore check pageIndex <= totalPages fails until
     * then.
     */
    public int totalPages;// 总页码数
    /**
     * Next page to request; loadCommodityList bumps 0 to 1, and each page that brings goods adds
     * 1.
     */
    public int pageIndex = 0;//页码
    public String isHomePage = "0";
    public int pageSize = 8;// 每页条数
    public List<CourseGood> courseGoods = new ArrayList<>();
    public CourseGoodAdapter gridAdapter;
    public LoadMoreAdapter adapter;
    public int spanCount = 1;
    public int scrollState = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection_details);

        ininViews();
        initExamList();
        loadCommodityList();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 初始化方法
     **/
    public final void ininViews() {
        title = getIntent().getStringExtra("title");
        Gson gson = new Gson();
        // The category arrives as a JSON string extra; a missing extra parses to null, which
        // leaves examListBeans null and lets initExamList show its toast.
        examCategory = gson.fromJson(getIntent().getStringExtra("ExamByCategory"), ExamByCategory.class);
        if (examCategory != null) {
            examListBeans = examCategory.getExamList();
        }
        examListRv = (RecyclerView) findViewById(R.id.rv_examlist);
        titleTv = (TextView) findViewById(R.id.title_tv);
        industryTv = (TextView) findViewById(R.id.tv_industry);
        moreTv = (TextView) findViewById(R.id.tv_more);
        moreTv.setOnClickListener(this);
        industryIdTv = (TextView) findViewById(R.id.tv_industryId);
        bigClassRv = (RecyclerView) findViewById(R.id.bigClassRv);
        titleTv.setText(title);
        industryTv.setText(title);
        industryIdTv.setText(examCategory.getId());

        // The exam list uses four columns, while the goods list below uses two and is wrapped in
        // LoadMoreAdapter, which holds the footer state that the loading code changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        examListRv.setLayoutManager(gridLayoutManager);
        gridAdapter = new CourseGoodAdapter(courseGoods, context);
        adapter = new LoadMoreAdapter(gridAdapter);
        // 设置大课列表的布局管理器
        bigClassRv.setLayoutManager(new GridLayoutManager(context, 2));
        bigClassRv.setAdapter(adapter);

        // 设置滑动加载更多监听
        setupLoadMore();

        // 首次加载
        if (pageIndex == 0) {
            // Footer state 2 is set only before any page has loaded; later results switch it to 1
            // or 3.
            adapter.setFooterState(2);
            adapter.notifyDataSetChanged();
        }
    }

    public final void initExamList() {
        // A null or empty exam list leaves examListAdapter null, so no click listener is attached
        // below.
        if (examListBeans != null && examListBeans.size() > 0) {
            examListAdapter = new ExamCategoryAdapter3( examListBeans);
            examListRv.setAdapter(examListAdapter);
        } else {
            CustomToast.makeToast(CourseSelectionDetailsActivity.this, "examListBeans是空的", Toast.LENGTH_LONG).show();
        }
        if (examListAdapter != null) {
            examListAdapter.setItemClickListener(new ExamCategoryAdapter3.ExamItemClickListener() {
                @Override
                public void onItemClick(View view, String title, int position) {
                    // The click's title argument is sent as categoryId, while bigClass and
                    // courseName come from the bean at the clicked position.
                    String bigClass = examListBeans.get(position).getIndustryId();//大课id
                    String courseName = examListBeans.get(position).getTitle();
                    Intent jump = new Intent(CourseSelectionDetailsActivity.this, CourseGoodsActivity.class);
                    jump.putExtra("categoryId",title);
                    jump.putExtra("courseName",courseName);
                    jump.putExtra("bigClass",bigClass);
                    startActivity(jump);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_more) {
            // Opens the same screen as an exam click but without categoryId, so the target
            // fragment receives null for it; bigClass is non-empty here, so the target does read
            // these extras.
            Intent intent = new Intent(this, CourseGoodsActivity.class);
            intent.putExtra("bigClass", examCategory.getId());
            intent.putExtra("courseName", examCategory.getTitle());
            startActivity(intent);
        }
    }

    /**加载分页列表数据**/
    public final void loadCommodityList() {
        // pageSize and pageIndex select one page on the server; uid comes from the stored account
        // at request time.
        Map<String, String> params = new HashMap<>(7);
        params.put("bigClass", examCategory.getId());
        params.put("market", App.channelName);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        // Covers the first call, when pageIndex is still 0, so page numbering starts at 1.
        if (pageIndex <= 0)
            pageIndex = 1;
        params.put("uid", App.loadAccount(context).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        String url = App.apiBaseUrl + "/fanli/getCommodityList";
        // 2305 is the request index that the response callbacks and the message handler below
        // match on.
        requestApiWithIndex(url, "【推荐有礼】获取商品列表", params, 2305);

    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 2305:
                // pageIndex has already been advanced past the page just loaded, so exceeding
                // totalPages means the last page arrived. For example, count 20 with pageSize 8
                // gives totalPages 3; after page 3 loads, pageIndex is 4 > 3, so footer state 3 is
                // shown.
                if (pageIndex > totalPages) {
                    adapter.setFooterState(3);
                    adapter.notifyDataSetChanged();
                } else {
                    if (!EmptyUtils.isEmpty2(adapter) && null != adapter) {
                        adapter.setFooterState(1);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Clearing loading2 lets onLoadMore schedule the next page.
                loading2 = false;
                dismissDialogs();
                break;
            // 8001 is posted when a response brings no goods or cannot be used; the footer then
            // shows the end state.
            case 8001:
                if (!EmptyUtils.isEmpty2(adapter) && null != adapter) {
                    adapter.setFooterState(3);
                    adapter.notifyDataSetChanged();
                }
                loading2 = false;
                dismissDialogs();
                break;
        }
    }

    @Override
    public void onRequestFailed(int index) {
        super.onRequestFailed(index);
        // A failure shows footer state 3 and releases the loading flag, so a later scroll requests
        // the same page again while pageIndex <= totalPages.
        if (index == 2305) {
            loading2 = false;
            if (null != adapter) {
                adapter.setFooterState(3);
                dismissDialogs();
            }
        }
    }

    @Override
    public void onRequestError(int index) {
        super.onRequestError(index);
        // Handled like a failure, except the dialog is dismissed even when adapter is null.
        if (index == 2305) {
            loading2 = false;
            if (null != adapter) {
                adapter.setFooterState(3);
            }
            dismissDialogs();
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        if (index == 2305) {
            try {
                // A non-zero errcode, a missing or empty commodity list, no parsed goods, or any
                // exception posts 8001 instead of 2305 and leaves pageIndex unchanged.
                if (json.optInt("errcode") == 0) {
                    int count = json.optInt("count");//商品总数
                    if (count > 0) {
                        // Ceiling division: count 17 with pageSize 8 gives 17 / 8 + 1 = 3 pages,
                        // while count 16 gives exactly 2.
                        if (count % pageSize == 0) {
                            // 刚好是每页条数的整数倍
                            totalPages = count / pageSize;
                        } else {
                            // 不是整数倍则+1页
                            totalPages = (count / pageSize) + 1;
                        }
                    } else {
                        // With count 0 this yields 0 / 8 + 1 = 1 page.
                        totalPages = (count / pageSize) + 1;
                    }
                    JSONArray arrCommodity = json.getJSONArray("commodityList");//获取商品列表
                    if (!EmptyUtils.isEmpty2(arrCommodity) && arrCommodity.length() > 0) {
                        List<CourseGood> list = new ArrayList<>();
                        // Each pass appends the "jArray" of one commodity entry to list.
                        for (int i = 0; i < arrCommodity.length(); i++) {
                            JSONObject dataJson = arrCommodity.getJSONObject(i);
                            JSONArray arrJson = dataJson.getJSONArray("jArray");
                            // A TypeToken keeps the generic List<CourseGood> type so Gson builds
                            // CourseGood objects from each jArray.
                            list.addAll(new Gson().<List<CourseGood>>fromJson(arrJson.toString(), new TypeToken<List<CourseGood>>() {
                            }.getType()));
                        }
                        if (!EmptyUtils.isEmpty2(list) && list.size() > 0) {
                            // Goods are appended, not replaced, so the grid builds up page by
                            // page; both adapters are refreshed because the wrapper also draws the
                            // footer.
                            gridAdapter.addCourseGoods(list);
                            gridAdapter.notifyDataSetChanged(); // 完整刷新
                            adapter.notifyDataSetChanged();
                            // The handler then updates the footer; pageIndex is advanced right
                            // after, so the next onLoadMore asks for the following page.
                            messageHandler.obtainMessage(index).sendToTarget();
                            pageIndex += 1;
                        } else {
                            // 数据为空
                            messageHandler.obtainMessage(8001).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(8001).sendToTarget();
                    }
                } else {
                    messageHandler.obtainMessage(8001).sendToTarget();
                }

            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.obtainMessage(8001).sendToTarget();
            }
        }
    }


    public final void setupLoadMore() {
        bigClassRv.addOnScrollListener(new LoadMoreAdapter.LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // The footer is set to 1 on every scroll trigger, even when the guard below
                // prevents a request.
                adapter.setFooterState(1);
                adapter.notifyDataSetChanged();

                if (pageIndex <= totalPages && !loading2) {
                    loading2 = true;
                    showLoadingDialog("");
                    // The request is deferred 1000 ms on messageHandler; because loading2 is
                    // already true, further scroll events in that window are ignored.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCommodityList();
                        }
                    }, 1000);
                }
            }
        });
    }

}

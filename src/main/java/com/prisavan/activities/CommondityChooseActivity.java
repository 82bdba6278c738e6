/*
 * Lists the goods or commodities a coupon can be used on, with a side panel that filters them by
 * course within an exam. onCreate reads the intent extras, requests the commodity list (index
 * 773), builds the views and then the course grid, which requests the exam's courses (index 1824).
 * onJsonSuccess fills bkktList or shoppingList, depending on commidityType and isBkkt, and builds
 * courseList. It then posts message 49 to bind the list or show the empty view, or message 33 to
 * bind the grid. Picking a course sets courseId, and message 65 reloads page 1 filtered by it.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.FanliCategory;
import com.prisavan.bean.Shopping;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CommodityScreenAdapter;
import app.adapter.ShoppingAdapter;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.EmptyUtils;
import app.util.PermissionUtil;

import cn.talnono.R;

/**
 * class note:选择商品
 */
public class CommondityChooseActivity extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {

    public RelativeLayout screenLayout;
    public RecyclerView screenRecycler;
    public CommodityScreenAdapter gridAdapter;
    /**
     * Grid rows: one title row for the current exam first, then that exam's courses. Positions
     * match the grid adapter, so the span lookup and onCourseSelected index straight into this
     * list.
     */
    public List<FanliCategory.ExamListBean.CourseListBean> courseList = new ArrayList<>();
    public FanliCategory.ExamListBean.CourseListBean allCourseItem;
    /**
     * A pageSize of 999 usually means a single page. totalPages is recomputed from each list
     * response's count and gates onLoadMore.
     */
    public int pageIndex = 1, pageSize = 999, totalPages;
    /**
     * courseId is the active course filter. It stays null until a course is picked; after that,
     * every commodity request carries it.
     */
    public String couponId, courseId;
    public XListView couponListView;
    public List<Shopping> shoppingList = new ArrayList<>();
    /**
     * There are two result lists because the two request modes return different item types; only
     * one of them is used for a given set of intent extras.
     */
    public List<Shopping.ShopBkkt> bkktList = new ArrayList<>();
    public ShoppingAdapter adapter;
    public TextView noShoppingView, titleView;
    public RelativeLayout chooseLayout;
    public int filterIndex = 0;
    /**
     * Becomes true the first time a request carries a course filter and is never reset. This keeps
     * the filter button visible when a filtered result is empty.
     */
    public boolean hadFilter = false;
    public boolean isBkkt = false, isMyCoupon;
    /**
     * examId is the exam picked in SelectExaminActivity; while it is empty, the home screen's
     * selected category id is used instead.
     */
    public String commidityType, discountMoney, endTime, couponType, needMoney, examId;
    public View chooseView;

    @Override
    public void onClick(View v) {
        int widgetId = v.getId();
        if (widgetId == R.id.choose_commodity) {
            screenLayout.setVisibility(View.VISIBLE);
            filterIndex = 0;
        } else if (widgetId == R.id.gobcak_iv) {
            // Back closes the filter panel first when it is showing, so only a second press leaves
            // the screen.
            if (screenLayout.isShown()) {
                screenLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonditychoose);
        // Extras are read first because loadCommodities and the adapter built in initViews both
        // use couponId and the mode flags.
        readIntentExtras(getIntent());
        loadCommodities();
        initViews();
        // initGridView also starts the course request, so both network calls begin during
        // onCreate.
        initGridView();
    }

    /**
     * commidityType and isBkkt pick the mode for every later step. An empty type, isBkkt, or type
     * "3" use the commodity list and bkktList; any other type uses the coupon goods list and
     * shoppingList.
     */
    public final void readIntentExtras(Intent intent) {
        couponId = intent.getStringExtra("couponId");
        isBkkt = intent.getBooleanExtra("isBkkt", false);
        isMyCoupon = intent.getBooleanExtra("isMyCoupon", false);
        commidityType = intent.getStringExtra("commidityType");
        discountMoney = intent.getStringExtra("discountMoney");
        endTime = intent.getStringExtra("endTime");
        couponType = intent.getStringExtra("couponType");
        needMoney = intent.getStringExtra("needMoney");
    }

    //加载考试下科目
    public final void loadExamCourses(String examId) {
        final Map<String, String> params = new HashMap<>(8);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("from", "androidapp");
        // examId must be non-null. Callers pass either an empty string, meaning the home-selected
        // exam, or a non-empty id from SelectExaminActivity.
        if (!examId.isEmpty()) {
            params.put("examId", examId);
        } else {
            params.put("examId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        }
        // The response arrives in onJsonSuccess under index 1824.
        requestApiWithIndex(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    //获取当前选中考试title
    public final String getExamTitle(String selectCid) {
        // Walks courseList in order, remembering the latest title row, and returns it once the id
        // matches. For example, [Exam A (title), c1, c2] with c2 gives "Exam A". With no match it
        // returns the last title seen, or an empty string for an empty list.
        String examTitle = "";
        if (courseList != null && courseList.size() > 0) {
            for (FanliCategory.ExamListBean.CourseListBean c : courseList) {
                if (c.getIsTitle()) {
                    examTitle = c.getTitle();
                }
                if (c.getId().equals(selectCid)) {
                    return examTitle;
                }
            }
        }
        return examTitle;
    }

    /**
     * Builds the request for the current mode and page; both endpoints report back under index
     * 773. pageType is "7" when isMyCoupon is set and "6" otherwise. courseId is added only when
     * isEmpty2 reports it non-empty, and adding it also sets hadFilter.
     */
    public final void loadCommodities() {
        final Map<String, String> params;
        String pageTtype = "6";
        if (!TextUtils.isEmpty(commidityType)) {
            if (isBkkt || TextUtils.equals("3", commidityType)) {
                params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                params.put("couponId", couponId);
                pageTtype = isMyCoupon ? "7" : "6";
                params.put("pageType", pageTtype);
                if (!EmptyUtils.isEmpty2(courseId)) {
                    params.put("courseId", courseId);
                    hadFilter = true;
                }
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                params.put("from", "androidapp");
                requestApiWithIndex(App.baseUrl + "/commodity/getCommodityList", "获取商品列表", params, 773);
            } else {
                // Any other commodity type asks the coupon's usable-goods endpoint, which is sent
                // no pageType or from field.
                params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                params.put("couponId", couponId);
                if (!EmptyUtils.isEmpty2(courseId)) {
                    params.put("courseId", courseId);
                    hadFilter = true;
                }
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                requestApiWithIndex(App.baseUrl + "/coupon/useableGoods", "【推荐有礼】优惠券试用商品", params, 773);
            }
        } else {
            // With no commidityType, the same commodity-list request as the isBkkt branch is sent.
            params = new HashMap<>();
            params.put("uid", App.loadAccount(context).getUid());
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("couponId", couponId);
            pageTtype = isMyCoupon ? "7" : "6";
            params.put("pageType", pageTtype);
            if (!EmptyUtils.isEmpty2(courseId)) {
                params.put("courseId", courseId);
                hadFilter = true;
            }
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("from", "androidapp");
            requestApiWithIndex(App.baseUrl + "/commodity/getCommodityList", "获取商品列表", params, 773);
        }
    }

    public final void initGridView() {
        // Two columns: title rows span both and course rows take one, so each exam heading sits on
        // its own line above its courses.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (courseList.get(i).getIsTitle()) {
                    return 2;
                }
                return 1;
            }
        });
        screenRecycler.setLayoutManager(gridLayoutManager);
        gridAdapter = new CommodityScreenAdapter();
        screenRecycler.setAdapter(gridAdapter);
        gridAdapter.setListener((view, position) -> onCourseSelected(view, position));
        // An empty examId loads the courses of the exam selected on the home screen.
        loadExamCourses("");
    }

    /**
     * Tapping a course that is not already the filter clears the active list, stores the new
     * courseId and posts message 65 to reload from page 1. Re-tapping the current course does
     * nothing. Tapping a title row opens SelectExaminActivity with request code 1 to switch exams.
     */
    private void onCourseSelected(View view, int position) {
        if (!courseList.get(position).getIsTitle()) {
            if (!courseList.get(position).getId().equals(courseId)) {
                if (TextUtils.isEmpty(commidityType) || isBkkt || TextUtils.equals("3", commidityType)) {
                    bkktList.clear();
                } else {
                    shoppingList.clear();
                }
                courseId = courseList.get(position).getId();
                messageHandler.sendEmptyMessage(65);
                // The header shows the exam title and course, e.g. "Exam A>c2".
                titleView.setText(getExamTitle(courseId) + ">" + courseList.get(position).getTitle());
                // Only one grid cell stays highlighted: the previous selection is cleared before
                // the tapped view is marked.
                if (chooseView != null) {
                    chooseView.setSelected(false);
                }
                chooseView = view;
                chooseView.setSelected(true);
                screenLayout.setVisibility(View.GONE);
            }
        } else {
            String selEid = courseList.get(position).getId();
            startActivityForResult(new Intent(context, SelectExaminActivity.class).putExtra("isVipPage", true).putExtra("examId", selEid), 1);
        }
    }

    public final void initViews() {
        chooseLayout = findViewById(R.id.choose_commodity);
        chooseLayout.setOnClickListener(this);
        titleView = findViewById(R.id.screen_title_tv);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        screenLayout = findViewById(R.id.screen_rl);
        screenRecycler = findViewById(R.id.screen_right_rv);
        couponListView = findViewById(R.id.my_coupon_cando_list);
        couponListView.setPullLoadEnable(true);
        couponListView.setPullRefreshEnable(true);
        // couponId is already set here because readIntentExtras runs first in onCreate.
        adapter = new ShoppingAdapter(this, couponId);
        couponListView.setAdapter(adapter);
        noShoppingView = findViewById(R.id.no_shopping_show);
        // Tapping the empty view retries by reloading page 1 through message 65.
        noShoppingView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                messageHandler.sendEmptyMessage(65);
            }
        });
        couponListView.setXListViewListener(this);
    }

    /**
     * Stops both pull spinners; the last-refresh label is updated only after a successful load.
     */
    public final void finishLoading(boolean success) {
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (success) {
            couponListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1. The old items stay until the page-1 response arrives and
        // onJsonSuccess clears the list.
        pageIndex = 1;
        loadCommodities();
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // Only the commodity request is rolled back. The page number that onLoadMore advanced is
        // decremented so the next pull asks for the same page, and message 49 redraws the list or
        // the empty view.
        if (requestCode == 773) {
            finishLoading(false);
            if (pageIndex > 1) {
                pageIndex--;
            }
            messageHandler.sendEmptyMessage(49);
        }
    }

    /**
     * Rounds the item count up to whole pages of pageSize. With 999, a count of 999 gives 1, 1000
     * gives 2, and 0 or a negative count gives 0. A non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int calcPageCount(String cs) {
        int count = Integer.valueOf(cs);
        int pagcount = 0;
        if (count > 0) {
            if (count % pageSize == 0) {
                pagcount = count / pageSize;
            } else {
                pagcount = count / pageSize + 1;
            }
        }
        return pagcount;
    }


    @Override
    public void sendErrorMessage(int index, int code, String msg) {
        super.sendErrorMessage(index, code, msg);
        // Server-reported errors on the commodity request get the same rollback as
        // onRequestFailed.
        if (index == 773) {
            finishLoading(false);
            if (pageIndex > 1) {
                pageIndex--;
            }
            messageHandler.sendEmptyMessage(49);
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        JSONArray orderArray = new JSONArray();
        if (index == 773) {
            finishLoading(true);
            // A page-1 response replaces the active list instead of appending to it.
            if (pageIndex == 1) {
                if (!TextUtils.isEmpty(commidityType)) {
                    if (isBkkt || TextUtils.equals("3", commidityType)) {
                        bkktList.clear();
                    } else {
                        shoppingList.clear();
                    }
                } else {
                    bkktList.clear();
                }
            }
            // The coupon goods endpoint returns its items under goodsList; the commodity-list
            // endpoint uses commodityList.
            if (!TextUtils.isEmpty(commidityType)) {
                if (isBkkt || TextUtils.equals("3", commidityType)) {
                    orderArray = json.optJSONArray("commodityList");
                } else {
                    orderArray = json.optJSONArray("goodsList");
                }
            } else {
                orderArray = json.optJSONArray("commodityList");
            }
            Gson gson = new Gson();
            totalPages = calcPageCount(json.optString("count"));
            // Pull-to-load-more is switched off once the last page is reached and is not switched
            // back on here.
            if (pageIndex >= totalPages) {
                couponListView.setPullLoadEnable(false);
            }
            if (orderArray.length() > 0) {
                for (int i = 0; i < orderArray.length(); i++) {
                    if (!TextUtils.isEmpty(commidityType)) {
                        if (isBkkt || TextUtils.equals("3", commidityType)) {
                            bkktList.add(gson.fromJson(orderArray.optJSONObject(i).toString(), Shopping.ShopBkkt.class));
                        } else {
                            shoppingList.add(gson.fromJson(orderArray.optJSONObject(i).toString(), Shopping.class));
                        }
                    } else {
                        bkktList.add(gson.fromJson(orderArray.optJSONObject(i).toString(), Shopping.ShopBkkt.class));
                    }
                }
            } else {
                // An empty response while a course filter is active empties the list, so message
                // 49 shows the no-data view for that course.
                if (!EmptyUtils.isEmpty2(courseId)) {
                    if (!TextUtils.isEmpty(commidityType)) {
                        if (isBkkt || TextUtils.equals("3", commidityType)) {
                            bkktList.clear();
                        } else {
                            shoppingList.clear();
                        }
                    } else {
                        bkktList.clear();
                    }
                }
            }
            messageHandler.sendEmptyMessage(49);
        } else if (index == 1824) {
            // Course response: the exam's title row is rebuilt and placed first, followed by the
            // returned courses. An empty array leaves the previous courses in place.
            JSONArray screen = json.optJSONArray("courseList");
            if (screen.length() > 0) {
                courseList.clear();
                allCourseItem = new FanliCategory.ExamListBean.CourseListBean();
                // The title row's id is the exam picked in SelectExaminActivity if there is one,
                // otherwise the home-selected category, matching the id loadExamCourses sent.
                if (examId != null && !examId.isEmpty()) {
                    allCourseItem.setId(String.valueOf(examId));
                } else {
                    allCourseItem.setId(String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
                }
                allCourseItem.setTitle(json.optString("examTitle"));
                allCourseItem.setIsTitle(true);
                courseList.add(allCourseItem);
                // The highlighted cell belongs to the old grid contents, so its selection is
                // cleared before the grid is rebound.
                if (chooseView != null) {
                    chooseView.setSelected(false);
                }
                for (int i = 0; i < screen.length(); i++) {
                    courseList.add(new Gson().fromJson(screen.optJSONObject(i).toString(), FanliCategory.ExamListBean.CourseListBean.class));
                }
            }
            // Message 33 hands courseList to the grid adapter even when no courses came back.
            messageHandler.sendEmptyMessage(33);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more only advances while pages remain; totalPages comes from the last 773 response.
        if (totalPages > pageIndex) {
            pageIndex++;
            loadCommodities();
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            // Message 49 binds the active list for the current mode, or shows the empty view.
            case 49:
                boolean hadData;
                if (!TextUtils.isEmpty(commidityType)) {
                    if (isBkkt || TextUtils.equals("3", commidityType)) {
                        hadData = bkktList.size() > 0;
                    } else {
                        hadData = shoppingList.size() > 0;
                    }
                } else {
                    hadData = bkktList.size() > 0;
                }
                if (hadData) {
                    if (!TextUtils.isEmpty(commidityType)) {
                        if (isBkkt || TextUtils.equals("3", commidityType)) {
                            adapter.setLiveItems("", bkktList, commidityType, discountMoney, endTime, couponType, needMoney, couponId);
                        } else {
                            adapter.setShoppingItems(shoppingList, commidityType);
                        }
                    } else {
                        adapter.setLiveItems("", bkktList, commidityType, discountMoney, endTime, couponType, needMoney, couponId);
                    }
                    noShoppingView.setVisibility(View.GONE);
                    couponListView.setVisibility(View.VISIBLE);
                    chooseLayout.setVisibility(View.VISIBLE);
                } else {
                    noShoppingView.setVisibility(View.VISIBLE);
                    couponListView.setVisibility(View.GONE);
                    // If no course filter has ever been applied, an empty result also hides the
                    // filter button. After filtering the button stays, so another course can be
                    // picked.
                    if (!hadFilter) {
                        chooseLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 33:
                gridAdapter.setCourses(courseList);
                break;
            // Message 65 reloads from the first page; it is posted after a course is picked and
            // when the empty view is tapped.
            case 65:
                pageIndex = 1;
                loadCommodities();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If the light status bar mode cannot be set, a fixed status bar color is applied instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is SelectExaminActivity. Its returned examId is kept in the field so
            // the next course response names the title row with it, and that exam's courses are
            // then requested.
            if (requestCode == 1 && data != null) {
                //选择考试
                examId = data.getStringExtra("examId");
                if (!TextUtils.isEmpty(examId)) {
                    loadExamCourses(examId);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

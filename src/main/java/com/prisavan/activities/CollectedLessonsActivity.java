/*
 * Shows the user's collected courses as a paged list with pull-to-refresh and load-more. Each
 * resume clears the list, rebuilds the list view and requests page one. Replies arrive in
 * onJsonSuccess, which appends the parsed courses and posts a message that handleOtherMessage
 * turns into binding the adapter and showing the list. currentPage is shared by the refresh,
 * load-more and failure callbacks, which move it forward and back. Tapping a row opens a video
 * player for type "2" courses and a course catalogue for any other type.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.CollectedCourse;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.settings.SettingsManager;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.PermissionUtil;

import app.adapter.CollectedCourseAdapter;

/**
 * 已收藏课程
 */
public class CollectedLessonsActivity extends BaseApiActivity implements XListView.XListViewListener {


    public XListView courseListView;                      // 数据列表ListView
    public CollectedCourseAdapter courseAdapter;              // 列表适配器
    /**
     * Filled by onJsonSuccess and read by the click handler at the adjusted position.
     */
    public List<CollectedCourse> courses = new ArrayList<>();       // 数据列表集合
    public LinearLayout emptyLayout;                   // 列表无数据布局
    /**
     * Page index starting at 1 and sent as pagecurrent; the failure callbacks roll it back after a
     * load-more.
     */
    public int currentPage = 1;                       // 当前页
    public int pageSize = 15;                      // 当前页的数据量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collected_lessons_activity_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here means the list is reloaded from page one each time the page becomes
        // visible.
        courses.clear();
        currentPage = 1;
        // A fresh adapter is created on each resume, replacing the previous one.
        initListView();
        requestCollectedCourses();
    }

    /**
     * 初始化列表控件
     */
    public final void initListView() {
        courseListView = findViewById(R.id.collected_lessons_lv);
        emptyLayout = findViewById(R.id.no_content_ll);
        // The list stays hidden until a non-empty page is bound.
        courseListView.setVisibility(View.GONE);
        courseListView.setPullLoadEnable(true);
        courseListView.setPullRefreshEnable(true);
        courseListView.setXListViewListener(this);

        courseAdapter = new CollectedCourseAdapter(context);
        courseListView.setAdapter(courseAdapter);

        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // 去掉列表头部占用的位置
                if (position > 0 && position <= courses.size()) {
                    position -= 1;
                }

                // Type "2" opens the video player; any other type, including null, opens the
                // catalogue.
                if ("2".equals(courses.get(position).getType())) {
                    intent = new Intent(CollectedLessonsActivity.this,
                            PlayIntensiveLectureVideoActivityNew.class);
                    intent.putExtra("videoProductID", courses.get(position).getId());
                    intent.putExtra("courseId", courses.get(position).getCourseid());
                    intent.putExtra("grade", courses.get(position).getGrade());
                    // The module is read from settings keyed by the course id and defaults to "1"
                    // when nothing has been saved.
                    intent.putExtra("module", SettingsManager.getInstance().getString(context, courses.get(position).getId(), "1"));
                    startActivity(intent);
                } else {
                    intent = new Intent(CollectedLessonsActivity.this, CourseCatalogueActivity.class);
                    intent.putExtra("commodityId", courses.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 结束加载更多/刷新
     */
    public final void stopLoading(boolean isRefresh) {
        // Both indicators are stopped whichever one was active; the refresh time is only updated
        // when isRefresh is true.
        courseListView.stopRefresh();
        courseListView.stopLoadMore();
        if (isRefresh) {
            courseListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /*
    关于请求
    ****************************************************************************************************/

    /**
     * 获取已收藏的课程
     */
    public final void requestCollectedCourses() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("pagesize", String.valueOf(pageSize));
        // A page of zero or less is reset to 1 before sending.
        if (currentPage <= 0)
            currentPage = 1;
        map.put("pagecurrent", String.valueOf(currentPage));

        // 0x00000800, which is 2048, is the code onJsonSuccess checks for this request.
        requestApiWithIndex(App.apiBaseUrl + "/commodity/getCommodityCollectList", "【选课】获取商品收藏列表", map, 0x00000800);
    }


    @Override
    public void onJsonSuccess(JSONObject response, int requestCode) {
        // Runs for every request code, before the switch.
        stopLoading(true);
        switch (requestCode) {
            case 0x00000800:
                int count = response.optInt("pagecount");
                JSONArray jsonArray = response.optJSONArray("list");
                // Load-more is disabled on the last page: with pagecount 3, page 2 keeps it
                // enabled and page 3 disables it. A missing pagecount reads as 0 and also disables
                // it.
                if (currentPage < 1 || currentPage >= count) {
                    courseListView.setPullLoadEnable(false);
                } else {
                    courseListView.setPullLoadEnable(true);
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    // Page one replaces the list so a refresh does not duplicate entries; later
                    // pages append.
                    if (1 == currentPage) {
                        courses.clear();
                    }
                    CollectedCourse collectedCourse;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        collectedCourse = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), CollectedCourse.class);
                        courses.add(collectedCourse);
                        // 2048 equals 0x00000800, the case that handleOtherMessage binds on; one
                        // message is posted per parsed item, so the binding runs once for each
                        // item.
                        messageHandler.obtainMessage(2048).sendToTarget();
                    }
                } else if (1 == currentPage || courses.isEmpty()) {
                    AppLog.info(className, " collectedCourse list 为空 (收藏课程信息为空) --------------");
                    courseListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onJsonSuccess(response, requestCode);
        }
    }

    /*
    加载更多及刷新
     ****************************************************************************************************/
    @Override
    public void onRefresh() {
        currentPage = 1;
        requestCollectedCourses();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and the failure callbacks step it back.
        currentPage++;
        requestCollectedCourses();
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Undoes the load-more increment so the next pull asks for the same page again, e.g. a
        // failed page 3 sets currentPage back to 2.
        if (currentPage > 1)
            currentPage--;
        stopLoading(false);
    }

    @Override
    public void onRequestError(int requestCode) {
        // Same rollback as in onRequestFailed.
        if (currentPage > 1)
            currentPage--;
        stopLoading(false);
    }

    /*
    关于消息
    ****************************************************************************************************/
    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 0x00000800:
                // 绑定数据配适器
                courseAdapter.setCourses(courses);
                emptyLayout.setVisibility(View.GONE);
                courseListView.setVisibility(View.VISIBLE);
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // Uses a translucent black status bar when setStatusBarLightMode returns false.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

}

/*
 * Lists the hot papers of one course and opens a tapped paper through ExamPaperLoader. onCreate
 * binds the list and resolves the course id, taking it from the intent or else from the saved
 * category's first course. It then requests the unit list with request id 21. onJsonSuccess parses
 * the units into paperList and posts message 21 when at least one was parsed, and
 * handleOtherMessage then hands the list to the adapter.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HotPaper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.HotPaperAdapter;
import app.util.AppLog;
import app.util.ExamPaperLoader;
import app.util.PermissionUtil;

/**
 * 热门试卷
 */
public class HotPaperActivity extends BaseApiActivity {

    public ListView examListView;
    public HotPaperAdapter paperAdapter;
    public List<HotPaper> paperList; // 全部的热门试卷列表
    public String courseId; // 上层页面传递的课程ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hot_paper);
        // 热门试卷列表控件初始化
        examListView = findViewById(R.id.hot_examin_lv);
        // 初始化适配器
        paperAdapter = new HotPaperAdapter();
        examListView.setAdapter(paperAdapter);
        examListView.setEmptyView(findViewById(R.id.tips_ll)); // 设置空界面图
        // 热门试卷项点击事件
        examListView.setOnItemClickListener(this::openPaper);
        // 获取上层页面传递过来的课程ID
        if (getIntent() != null) {
            courseId = getIntent().getStringExtra("courseId");
        }
        if (courseId == null || courseId.isEmpty()) { // 取不到课程ID参数时使用默认课程ID
            courseId = App.loadSelectedCategory().firstCourse.getId();
        }
        // 获取热门试卷列表
        loadUnitList();
    }

    /**
     * 点击打开热门试卷
     */
    private void openPaper(AdapterView<?> parent, View view, int position, long id) {
        ExamPaperLoader loader = new ExamPaperLoader(this, 294, "热门试卷", courseId);
        // The tapped row's position indexes paperList, which holds the same items the adapter was
        // given. That paper's unit id selects what the loader opens.
        loader.loadLastPaper(paperList.get(position).getUnitid());
    }

    /**
     * 获取热门试卷列表
     */
    public void loadUnitList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "7");
        params.put("isPageing", "0");
        params.put("version", "1");

        // Request id 21 is what onJsonSuccess and handleOtherMessage check for.
        requestApiWithIndex(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下"
                + "章考点列表", params, 21);
    }

    /**
     * 服务器成功返回 JSON 数据
     */
    @Override // 章节考点列表
    public void onJsonSuccess(JSONObject resultObj, int requestId) {
        if (requestId == 21) {
            JSONArray contentArray = resultObj.optJSONArray("unitlist");
            if (contentArray != null && contentArray.length() > 0) {
                paperList = new ArrayList<>();
                for (int i = 0; i < contentArray.length(); ++i) {
                    Gson gson = new Gson();
                    HotPaper unit = gson.fromJson(contentArray.optJSONObject(i).toString(), HotPaper.class);
                    // Elements that Gson parses to null are skipped, so list positions follow the
                    // parsed papers, not the raw array.
                    if (unit != null) {
                        paperList.add(unit);
                    }
                }
                // When nothing is parsed, no message is posted, and the empty view set on the list
                // stays in place.
                if (paperList != null && paperList.size() > 0) {
                    Message msg = messageHandler.obtainMessage(21);
                    msg.sendToTarget();
                }
            } else {
                AppLog.info(className, "服务返回 unitlist 为空~（返回热门试卷为空）");
            }
        }
    }


    @Override
    public void handleOtherMessage(Message msg) {
        if (msg.what == 21) {
            if (paperList.size() > 0) {
                paperAdapter.setPapers(paperList);
            } else {
                findViewById(R.id.tips_ll).setVisibility(View.VISIBLE);
                examListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status bar mode cannot be set, a fixed status bar color is used instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }
}

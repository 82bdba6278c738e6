/*
 * Lists the user's question-bank study records under two tabs and opens a record either as a
 * report or as a paper to continue. The lifecycle calls initViews, loadIntentArgs and loadRecords
 * in that order, because loadRecords reads the course set by loadIntentArgs. loadRecords posts the
 * current tab's state and page to the server and stores the parsed reply in data. It then sends a
 * handler message, which makes showRecords merge that page into the tab's own list. Tab switches,
 * pull-to-refresh and load-more all adjust the shared state, page counters and refreshing flag
 * before calling loadRecords again.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.QuestionBankStudyHistoryData;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.util.PermissionUtil;
import app.util.DebouncedClickListener;
import app.util.ExamPaperLoader;
import app.util.VolleyHttpUtil;

import app.adapter.StudyHistoryAdapter;

/**
 * 题库学习历史记录
 */
public class QuestionBankStudyHistoryActivity extends BaseApiActivity implements XListView.XListViewListener {
    public TextView finishedTab;
    public TextView continueTab;
    public View finishedIndicator;
    public View unfinishedIndicator;

    public XListView listView;
    public LinearLayout emptyView;
    public QuestionBankStudyHistoryData data;
    public HomeSelectCourse.CourseListBean course;
    public String categoryId;

    public StudyHistoryAdapter adapter;
    /**
     * Each tab keeps its own list, which grows page by page; the adapter is always handed the list
     * that matches state.
     */
    public List<QuestionBankStudyHistoryData.RecordListBean> finishedRecords;
    public List<QuestionBankStudyHistoryData.RecordListBean> unfinishedRecords;
    /**
     * "2" selects the finished tab and "1" the other one; the same value is sent as the request's
     * state and decides which list and page counter are used.
     */
    public String state = "2";
    /**
     * Page counters start at 1, go back to 1 on a tab switch or refresh, and go up by one on each
     * load-more.
     */
    public int finishedPageIndex = 1;
    public int unfinishedPageIndex = 1;
    public final int pageSize = 10;
    /**
     * Set by onRefresh and cleared by showRecords, which then empties the tab's list before adding
     * the fresh first page.
     */
    public boolean refreshing = false;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // 设置失败时改用状态栏底色
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank_study_history);
        initViews();
        loadIntentArgs();
        loadRecords();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch  (msg.what) {
            // This code is the one sent by loadRecords after a successful parse, so showRecords
            // runs through the handler once data holds the new page.
            case 6710886:
                showRecords();
                break;

        }

    }

    public final void initViews() {
        finishedTab = findViewById(R.id.id_ywc);
        continueTab = findViewById(R.id.lbl_continue);
        finishedIndicator = findViewById(R.id.id_view_over);
        unfinishedIndicator = findViewById(R.id.id_view_no_over);
        emptyView = findViewById(R.id.history_none_img);
        listView = findViewById(R.id.list);
        // Both pull directions start enabled; after each page, showRecords decides whether
        // load-more stays on.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        unfinishedRecords = new ArrayList<>();
        finishedRecords = new ArrayList<>();
        adapter = new StudyHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onRecordItemClick);

        finishedTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switchTab(true);
            }
        });

        continueTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switchTab(false);
            }
        });
    }
    private void onRecordItemClick(AdapterView parent, View view, int position, long id) {
        // Adapter positions are one less than list positions, so the first data row is clicked as
        // position 1 and read as item 0.
        QuestionBankStudyHistoryData.RecordListBean bean = adapter.getItem(position - 1);
        if (bean != null) {
             // With state "1" the record opens in the report screen with its paper id; in the
             // other state the user may resume or restart.
             if ("1".equals(state)) {
                 //查看解析
                 startActivity(new Intent(context, ReportActNew.class)
                         .putExtra("learnType", bean.getType())
                         .putExtra("typetitle", bean.getModuleName())
                         .putExtra("unitid", bean.getUnitId())
                         .putExtra("reportPaperId", bean.getPaperid())
                         .putExtra("isAnalysisMode", "0")
                         .putExtra("kpId", "")
                         .putExtra("courseId", course.getId())
                 );
             } else {
                 //继续作答
                 ExamPaperLoader loader = new ExamPaperLoader(this,
                         Integer.parseInt(finishedRecords.get(position - 1).getType()),
                         finishedRecords.get(position - 1).getModuleName(), course.getId())
                         .setUnitId(finishedRecords.get(position - 1).getUnitId());
                 // Confirm reloads the recorded paper by its id and cancel starts a new paper;
                 // both use the loader built from the same row. The last argument lets the dialog
                 // be dismissed without either choice.
                 showTwoButtonAlertCancelable(null,
                         "是否导入最近一次的学习记录？",
                         getString(R.string.app_confirm),
                         (dialog, which) -> {
                             //继续上次作答
                             loader.loadRecordPaper(bean.getPaperid());
                         },
                         getString(R.string.app_cancel),
                         (dialog, which) -> {
                             //开始新试卷
                             loader.loadNewPaperKeepActivity();
                         },
                         true);
             }
        }
    }

    /**
     * A non-blank courseId extra gives a course carrying only that id; otherwise the first course
     * of the selected category is used. categoryId is copied as given and may be null.
     */
    public final void loadIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("courseId") != null &&
                    !intent.getStringExtra("courseId").equals("")) {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            } else {
                course = App.loadSelectedCategory().firstCourse;
            }
            categoryId = intent.getStringExtra("categoryId");
        }
    }

    /**
     * Each call requests one page for the current tab; the shown records change only when the
     * reply arrives and showRecords runs.
     */
    public final void loadRecords() {
        String strurl = App.baseUrl + "/study/getstudyOnMoudle";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseid", course.getId() + "");
        params.put("state", state);//1  未做完  2  已完成
        // The page number follows the active tab; for example, state "1" with unfinishedPageIndex
        // 3 sends "3".
        params.put("pageindex", state.equals("2") ? finishedPageIndex + "" : unfinishedPageIndex + "");
        params.put("pagesize", pageSize + "");
        params.put("from", "androidapp");
        params.put("categoryId", categoryId);
        params.put("market", App.channelName);
        showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, className, strurl, "【考点练习】获取答题记录_按模块", params,
                response -> {
                    dismissDialogs();
                    try {
                        JSONObject jsonresult = new JSONObject(response);
                        int errcode = jsonresult.optInt("errcode");
                        String errmsg = jsonresult.optString("errmsg");
                        if (errcode == 0) {
                            // data is replaced by each reply, so showRecords only ever sees the
                            // latest page, never the whole list.
                            this.data = new Gson().fromJson(jsonresult.toString(),
                                    QuestionBankStudyHistoryData.class);
                            messageHandler.sendEmptyMessage(6710886);
                        } else {
                            showErrorMessage(errmsg);
                        }
                    } catch (JSONException e) {
                        dismissDialogs();
                        e.printStackTrace();
                    }
                },
                error -> {
                    dismissDialogs();
                    showLoadingDialog(error.toString());
                });
    }

    /**
     * Only the newly selected tab's list and page counter are reset before reloading; the other
     * tab keeps its rows until it is selected again.
     */
    public final void switchTab(boolean enableFinishedTab) {
        if(enableFinishedTab) {
            state = "2";
            finishedTab.setTextColor(getResources().getColor(R.color.g5b78e2));
            continueTab.setTextColor(getResources().getColor(R.color.g676767));
            unfinishedIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            finishedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            state = "1";
            continueTab.setTextColor(getResources().getColor(R.color.g5b78e2));
            finishedTab.setTextColor(getResources().getColor(R.color.g676767));
            finishedIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            unfinishedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (state.equals("2")) {
            finishedRecords.clear();
            finishedPageIndex = 1;
        } else {
            unfinishedRecords.clear();
            unfinishedPageIndex = 1;
        }
        loadRecords();
    }

    public final void showRecords() {
        if (data != null) {
            if (state.equals("2")) {
                // An empty first page shows the empty view and leaves the tab's list untouched;
                // later pages never show the empty view.
                if (finishedPageIndex == 1) {
                    if (data.getRecordList() == null || data.getRecordList().size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        if (refreshing) {
                            refreshing = false;
                            finishedRecords.clear();
                        }
                        finishedRecords.addAll(data.getRecordList());
                        adapter.setData(finishedRecords, state);
                    }
                } else {
                    showEmptyView(false);
                    if (refreshing) {
                        refreshing = false;
                        finishedRecords.clear();
                    }
                    finishedRecords.addAll(data.getRecordList());
                    adapter.setData(finishedRecords, state);
                }
            } else {
                if (unfinishedPageIndex == 1) {
                    if (data.getRecordList() == null || data.getRecordList().size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        if (refreshing) {
                            refreshing = false;
                            unfinishedRecords.clear();
                        }
                        unfinishedRecords.addAll(data.getRecordList());
                        adapter.setData(unfinishedRecords, state);
                    }
                } else {
                    showEmptyView(false);
                    if (refreshing) {
                        refreshing = false;
                        unfinishedRecords.clear();
                    }
                    unfinishedRecords.addAll(data.getRecordList());
                    adapter.setData(unfinishedRecords, state);
                }
            }
            // Load-more stays enabled only when a full page came back; for example, 10 records
            // keep it on, while 7 or none turn it off.
            if (data.getRecordList() == null || data.getRecordList().size() != pageSize) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
    }

    public final void showEmptyView(boolean ev) {
        if (ev) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        if (state.equals("2")) {
            finishedPageIndex = 1;
        } else {
            unfinishedPageIndex = 1;
        }
        refreshing = true;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        if (state.equals("2")) {
            finishedPageIndex += 1;
        } else {
            unfinishedPageIndex += 1;
        }
        loadRecords();
    }
}

/*
 * Shows one teacher's profile, star rating and a paged list of evaluations, with pull-down refresh
 * and pull-up paging. onCreate reads the account and the "teacher_ID" extra, then fires two
 * requests: index 291 for an evaluation page and 292 for the teacher detail. onJsonSuccess parses
 * each reply with Gson into a field and posts a message with the same index, and
 * handleOtherMessage then calls loadComments or bindTeacherInfo. The replies can arrive in either
 * order, so the star breakdown is drawn by whichever handler runs second, while the error
 * callbacks show the empty layout or close the screen.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.CommentListAdapter;
import app.ui.BaseDialog;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.PermissionUtil;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.TeacherDetailsData;
import com.prisavan.bean.TeacherEvaluationData;
import com.prisavan.tools.pullRefreshRecyclerView.PullRefreshHelper;
import com.prisavan.tools.pullRefreshRecyclerView.PullRefreshView;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeacherDetailsActivity extends BaseApiActivity {

    private Account account;
    private TeacherDetailsData detailsData;
    private TeacherEvaluationData evaluationData;
    private CommentListAdapter commentAdapter;
    private List<TeacherDetailsData.ListBean> commentList;

    private String teacherId;     //教师Id

    //控件
    private MyListView commentListView;
    private LinearLayout noEvaluationLayout;
    private LinearLayout hasEvaluationLayout;

    private CircleNetworkImage avatarView;
    private TextView nameView;
    private TextView contentView;
    private CheckBox checkOne, checkTwo, checkThree, checkFour, checkFive;
    private TextView introduceView;

    private TextView gradeView;
    private TextView countView;

    private TextView estimateNumView;
    private ProgressBar starBar1, starBar2, starBar3, starBar4, starBar5;

    private PullRefreshView refreshView;
    /**
     * One-based page sent as "pagecurrent"; reset to 1 by pull-down and raised by pull-up.
     */
    private int pageNo = 1;                           //页码

    /**
     * Set true only when an evaluation page with at least one entry arrives, and back to false
     * when the evaluation request fails; it picks the visible layout and tells bindTeacherInfo
     * whether to draw the star breakdown.
     */
    private Boolean hasComments = false;

    private void initData() {
        requestTeacherDetail();
        requestEvaluationList();
    }

    /***
     * 获取老师评价列表
     */
    protected void requestEvaluationList() {
        // Fetches one page of 15 evaluations for teacherId; the reply comes back to onJsonSuccess
        // under index 291.
        String url = App.apiBaseUrl + "/knowPoint/getEvaluationList";
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("teacherid", teacherId);
        params.put("pagesize", "15");
        params.put("pagecurrent", pageNo + "");
        String tag = "【动态视频】获取老师评价列表";
        requestApiWithIndex(url, tag, params, 291);
    }

    /**
     * 获取老师详情
     */
    private void requestTeacherDetail() {
        // The reply comes back to onJsonSuccess under index 292 and fills evaluationData.
        String url = App.apiBaseUrl + "/commodity/getTeacherEvaluation";
        String tag = "【动态视频】获取教师详情";
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("teacherid", teacherId);
        requestApiWithIndex(url, tag, params, 292);
    }

    private void refreshViewState() {
        if (hasComments) {
            noEvaluationLayout.setVisibility(View.GONE);
            hasEvaluationLayout.setVisibility(View.VISIBLE);
        } else {
            hasEvaluationLayout.setVisibility(View.GONE);
            noEvaluationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        commentListView = findViewById(cn.talnono.R.id.xlv_comment);
        noEvaluationLayout = findViewById(cn.talnono.R.id.tv_noEva);
        hasEvaluationLayout = findViewById(cn.talnono.R.id.ll_isEva);
        // hasComments is still false here, so the screen starts on the no-evaluation layout until
        // a non-empty page arrives.
        refreshViewState();

        avatarView = (CircleNetworkImage) findViewById(cn.talnono.R.id.cni_headImg);
        nameView = (TextView) findViewById(cn.talnono.R.id.tv_name);
        contentView = (TextView) findViewById(cn.talnono.R.id.tv_content);
        // Stays hidden unless the teacher detail carries a non-empty mainspeak.
        contentView.setVisibility(View.GONE);
        checkOne = (CheckBox) findViewById(cn.talnono.R.id.id_check_one);
        checkTwo = (CheckBox) findViewById(cn.talnono.R.id.id_check_two);
        checkThree = (CheckBox) findViewById(cn.talnono.R.id.id_check_three);
        checkFour = (CheckBox) findViewById(cn.talnono.R.id.id_check_four);
        checkFive = (CheckBox) findViewById(cn.talnono.R.id.id_check_five);
        introduceView = (TextView) findViewById(cn.talnono.R.id.tv_introduce);

        gradeView = (TextView) findViewById(cn.talnono.R.id.tv_grade);
        countView = (TextView) findViewById(cn.talnono.R.id.count_estimate_tv);
        estimateNumView = (TextView) findViewById(cn.talnono.R.id.estimate_num_tv);

        starBar1 = (ProgressBar) findViewById(cn.talnono.R.id.xing1_progressbar);
        starBar2 = (ProgressBar) findViewById(cn.talnono.R.id.xing2_progressbar);
        starBar3 = (ProgressBar) findViewById(cn.talnono.R.id.xing3_progressbar);
        starBar4 = (ProgressBar) findViewById(cn.talnono.R.id.xing4_progressbar);
        starBar5 = (ProgressBar) findViewById(cn.talnono.R.id.xing5_progressbar);

        refreshView = (PullRefreshView) findViewById(cn.talnono.R.id.id_mRefreshView);
    }

    /***
     * 加载评论详细数据
     */
    private void loadComments() {
        // An empty or missing page changes nothing, so the visible layout and hasComments stay as
        // they were.
        if (detailsData.getList() != null && detailsData.getList().size() > 0) {
            //绑定星级图
            hasComments = true;
            // Draws the breakdown now if the teacher detail has already arrived; otherwise
            // bindEvaluationStats returns and bindTeacherInfo draws it later.
            bindEvaluationStats();

            // The adapter and its backing list are made once; later pages are appended to the same
            // list, so pull-up paging grows it and only pull-down clears it.
            if (commentAdapter == null) {
                commentList = new ArrayList<>();
                commentAdapter = new CommentListAdapter(context, commentList);
                commentListView.setAdapter(commentAdapter);
            }
            commentList.addAll(detailsData.getList());
            commentAdapter.notifyDataSetChanged();

            //刷新
            refreshViewState();
        }
    }

    /**
     * 绑定评价统计数据
     */
    private void bindEvaluationStats() {
        // Returns without drawing when the teacher detail has not arrived yet.
        if (evaluationData == null) {
            return;
        }
        countView.setText(String.format("共%s个评价", evaluationData.getXing()));
        estimateNumView.setText(AppUtils.format1Decimal(Double.valueOf(evaluationData.getAvgXing())));
        double allXing = evaluationData.getXing();
        double xing1 = evaluationData.getXing1();
        double xing2 = evaluationData.getXing2();
        double xing3 = evaluationData.getXing3();
        double xing4 = evaluationData.getXing4();
        double xing5 = evaluationData.getXing5();
        // Each bar shows that star level's share of all ratings as a percentage rounded half up by
        // adding 0.5 before truncating; for example 3 of 8 ratings gives 37.5 + 0.5, so 38.
        int xing1x = (int) ((xing1 / allXing) * 100 + 0.5);
        // The ternary sets 0 when a star level has no ratings.
        starBar1.setProgress(xing1 / allXing == 0 ? 0 : xing1x);
        int xing2x = (int) ((xing2 / allXing) * 100 + 0.5);
        starBar2.setProgress(xing2 / allXing == 0 ? 0 : xing2x);
        int xing3x = (int) ((xing3 / allXing) * 100 + 0.5);
        starBar3.setProgress(xing3 / allXing == 0 ? 0 : xing3x);
        int xing4x = (int) ((xing4 / allXing) * 100 + 0.5);
        starBar4.setProgress(xing4 / allXing == 0 ? 0 : xing4x);
        int xing5x = (int) ((xing5 / allXing) * 100 + 0.5);
        starBar5.setProgress(xing5 / allXing == 0 ? 0 : xing5x);
    }

    /**
     * 绑定老师详情
     */
    private void bindTeacherInfo() {
        if (evaluationData == null) {
            return;
        }
        // Covers the order where the evaluation page arrived before this detail: loadComments
        // skipped the breakdown then, so it is drawn here.
        if (hasComments) {
            bindEvaluationStats();
        }
        //绑定
        avatarView.setImageUrl(evaluationData.getTeacherIcon(), App.imageLoader);
        nameView.setText(evaluationData.getTeacherName());
        if (!TextUtils.isEmpty(evaluationData.getMainspeak())) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(evaluationData.getMainspeak());
        }
        // An average of 0 is shown as 5, so the switch checks all five boxes and the grade reads
        // "5.0分".
        if (evaluationData.getAvgXing() == 0) {
            evaluationData.setAvgXing(5);
        }

        // Checks as many star boxes as the whole-number average; 5, and any value not 1 to 4,
        // falls to default and checks all five.
        switch (evaluationData.getAvgXing()) {
            case 1:
                checkOne.setChecked(true);
                break;
            case 2:
                checkOne.setChecked(true);
                checkTwo.setChecked(true);
                break;
            case 3:
                checkOne.setChecked(true);
                checkTwo.setChecked(true);
                checkThree.setChecked(true);
                break;
            case 4:
                checkOne.setChecked(true);
                checkTwo.setChecked(true);
                checkThree.setChecked(true);
                checkFour.setChecked(true);
                break;
            default:
                checkOne.setChecked(true);
                checkTwo.setChecked(true);
                checkThree.setChecked(true);
                checkFour.setChecked(true);
                checkFive.setChecked(true);
        }

        // Appends ".0" to the whole-number average, so 4 shows as "4.0分".
        gradeView.setText(evaluationData.getAvgXing() + ".0" + "分");
        introduceView.setText(evaluationData.getTeacherDetail());

        // The pull listeners are set only here, so refreshing and paging start once the teacher
        // detail has loaded.
        PullRefreshHelper.setup(refreshView, true, true);
        refreshView.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down empties the list, returns to page 1 and requests again; the indicator
                // is finished at once rather than when the reply arrives.
                if (commentList != null) {
                    commentList.clear();
                    commentAdapter.notifyDataSetChanged();
                }
                pageNo = 1;
                requestEvaluationList();
                refreshView.setPullUpEnabled(true);
                if (refreshView != null) {
                    refreshView.finishRefresh();
                }
            }
        });
        refreshView.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-up asks for the next page, which loadComments appends to the list.
                pageNo++;
                requestEvaluationList();
                if (refreshView != null) {
                    refreshView.finishRefresh();
                }
            }
        });
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Runs on the message handler posted by onJsonSuccess; each index calls the binder for the
        // field that reply filled.
        switch (msg.what) {
            case 291:
                loadComments();
                break;
            case 292:
                bindTeacherInfo();
                break;
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        switch (index) {
            case 291:
                json.optInt("pagecount");
                // The parsed page replaces detailsData before the message is posted, so
                // loadComments reads the newest page.
                detailsData = new Gson().fromJson(json.toString(), TeacherDetailsData.class);
                messageHandler.obtainMessage(291).sendToTarget();
                break;
            case 292:
                evaluationData = new Gson().fromJson(json.toString(), TeacherEvaluationData.class);
                messageHandler.obtainMessage(292).sendToTarget();
                break;
        }
    }

    @Override
    public void onRequestError(int index) {
        super.onRequestError(index);
        // Without the teacher detail the screen cannot be drawn, so it closes; a failed evaluation
        // page only shows the no-evaluation layout.
        if (index == 292) {
            AppLog.e(className, "获取教师详情失败！");
            finish();
        }
        if (index == 291) {
            AppLog.e(className, "获取教师评价失败！");
            hasComments = false;
            refreshViewState();
        }
    }

    @Override
    public void onRequestFailed(int index) {
        dismissDialogs();
        switch (index) {
            case 291:
                AppLog.e(className, "获取教师评价失败！");
                hasComments = false;
                refreshViewState();
                break;
            case 292:
                AppLog.e(className, "获取教师详情失败！");
                // Unlike onRequestError, this failure waits for the user to confirm the alert
                // before closing the screen.
                showSimpleAlert("温馨提示", "暂无教师详细信息！", "确定", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int actionId, View v) {
                        dismissDialogs();
                        finish();
                    }
                });
                break;
            default:
                // Only indices this screen does not use fall through to the base handling.
                super.onRequestFailed(index);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // Asks for light status-bar mode; only if that call returns false is the fixed colour set
        // instead.
        boolean b = PermissionUtil.setStatusBarLightMode(this, true);
        if (!b) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_teacher_details);

        // The account must be loaded before initData, since both requests read its session id and
        // uid.
        account = App.loadAccount(context);

        if (getIntent() != null) {
            teacherId = getIntent().getStringExtra("teacher_ID");
        }

        initViews();
        initData();
    }
}

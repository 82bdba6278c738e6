/*
 * Shows the user's past generated practice papers for one course as a paged list, ten rows per
 * page, and lets each row open its report or be redone. onResume and onRefresh reset pageIndex to
 * 1 and onLoadMore raises it before loadPaperList asks the server. The reply reaches onJsonSuccess
 * under request code 86803, which fills testBeans and posts a message with the same code so
 * handleOtherMessage hands the list to the adapter and stops the spinners. A redo copies the
 * chosen row into the shared fields times through unitId, which requestPaper then sends and later
 * copies into the QuestionAct extras. Server error codes from that request lead to purchase,
 * agreement or login dialogs.
 */
package com.prisavan.activities.module2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.TestBean;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import app.adapter.TestHistoryAdapter;
import app.ui.BaseDialog;
import app.util.AppUtils;
import app.util.ExamPaperLoader;
import app.util.VolleyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：智能组卷历史记录
 */
public class CombinationTestHistory extends BaseApiActivity implements View.OnClickListener, XListView.XListViewListener {
    public TextView backTextView;
    public TestHistoryAdapter adapter;
    public XListView listView;
    /**
     * Rows shown by the adapter; the adapter callbacks index into this list by position, so it
     * must hold the same rows the adapter was last given.
     */
    public List<TestBean> testBeans;
    /**
     * Page number sent to the server, starting at 1; page 1 replaces the list and any later page
     * appends to it.
     */
    public int pageIndex = 1;
    public String courseId;
    public String typeTitle;
    public int modelType;
    /**
     * Settings of the row last chosen for redo, written by onRedoClick and read by requestPaper
     * and its response handler.
     */
    public String times;
    public String title;
    public String questionNum;
    public String type;
    public String level;
    /**
     * Set from the chosen row, then replaced by the id in a successful paper response, or by an
     * empty string when the response has none.
     */
    public String testId;
    public String unitId;

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 86803:
                adapter.setTests(testBeans);
                stopRefreshing();
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        switch (index) {
            case 86803:
                // On later pages a missing or empty "list" leaves testBeans untouched, so earlier
                // pages stay visible after an empty page. An empty first page clears the list.
                JSONArray array = json.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    if (testBeans == null) {
                        testBeans = new ArrayList<>();
                    }
                    if (pageIndex == 1) {
                        testBeans.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        // optString turns each element back into JSON text, which Gson maps onto a
                        // new TestBean.
                        TestBean test = new Gson().fromJson(array.optString(i), TestBean.class);
                        testBeans.add(test);
                    }
                } else if (pageIndex == 1 && testBeans != null) {
                    testBeans.clear();
                }
                // The adapter is updated through the message handler under the same code 86803,
                // which also stops the refresh and load-more spinners. When no list exists yet no
                // message is sent, so those spinners are not stopped here.
                if (testBeans != null) {
                    messageHandler.obtainMessage(86803).sendToTarget();
                    // This compares the size of the page just received, so a full page keeps
                    // load-more on and a shorter one turns it off.
                    listView.setPullLoadEnable(array != null && array.length() == 10);
                } else {
                    // Reached only when no row has arrived in any response yet, so load-more stays
                    // off until a refresh brings data.
                    listView.setPullLoadEnable(false);
                }
                break;
            default:
                super.onJsonSuccess(json, index);
        }
    }

    /**
     * 请求试卷
     */
    public final void requestPaper(String paperId) {

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseId", courseId);
        map.put("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId() + "");
        map.put("market", App.channelName);
        map.put("title", title);
        map.put("questionNum", questionNum);
        map.put("unitid", unitId);
        map.put("type", type);
        map.put("level", level);
        map.put("time", times);
        map.put("id", testId);
        map.put("paperid", paperId);

        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/study/loadIntelnewpaper", "【考点练习】创建智能组卷", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // optInt gives 0 when "errcode" is absent, so such a response takes the
                    // success path.
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    if (errcode == 0) {
                        TestPaperNew testPaper = null;
                        try {
                            testPaper = TestPaperNew.parse(jsonObject);
                            // Updating testId here makes the zqId extra below carry the id from
                            // this response rather than the row's id.
                            if (jsonObject.has("id"))
                                testId = jsonObject.optString("id");
                            else
                                testId = "";
                        } catch (JSONException e) {
                            // If parsing fails, an error toast is shown and QuestionAct is not
                            // started.
                            e.printStackTrace();
                            showToast(R.string.network_error);
                            return;
                        }

                        Intent intent = new Intent(CombinationTestHistory.this, QuestionAct.class);
                        // The paper is stored on the selected category and also passed as JSON
                        // text in the intent.
                        App.loadSelectedCategory().testPaper = testPaper;
                        intent.putExtra("isAnalysisMode", "0");
                        intent.putExtra("testpaper", new Gson().toJson(testPaper));
                        intent.putExtra("learnType", String.valueOf(modelType));
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("unitid", unitId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("kpId", "");
                        intent.putExtra("zqtimer", "" + times);
                        intent.putExtra("zqtitle", title);
                        intent.putExtra("zqquestionNum", "" + questionNum);
                        intent.putExtra("zqtype", type + "");
                        intent.putExtra("zqlevel", level + "");
                        intent.putExtra("zqId", testId);
                        startActivity(intent);
                    } else if (errcode == 10004) {
                        showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title), context.getResources().getString(R.string.buy_course_content),
                                context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int dialogId, View view) {
                                        Intent intent = new Intent(context, VIPCoursesActivity.class);
                                        intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                                        context.startActivity(intent);
                                    }
                                }, context.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int dialogId, View view) {
                                        dismissDialogs();
                                    }
                                }, true);
                    } else if (errcode == 10003) {
                        getResources();
                        showTwoButtonAlertCancelable(null,
                                "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                                new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int dialog,
                                                              View component) {
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                .putExtra("courseId", courseId)
                                                .putExtra("from", false));

                                    }
                                }, "返 回", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int dialog,
                                                              View component) {
                                        dismissDialogs();
                                    }
                                }, true);
                    } else if (errcode == 20004) {
                        showLoginDialog();
                    } else {
                        showErrorMessage(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure dismisses open dialogs before the error toast appears.
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 加载历史记录
     */
    public final void loadPaperList() {
        // Without a course id, or with no selected course, nothing is requested, so onJsonSuccess
        // is not reached for this call.
        if (courseId == null || "".equals(courseId.trim()) || App.loadSelectedCategory().homeSelectCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("market", App.channelName);
        params.put("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId() + "");
        params.put("courseId", courseId);
        params.put("pageIndex", pageIndex + "");
        // This page size must match the 10 that onJsonSuccess compares against when deciding
        // whether load-more stays on.
        params.put("pageSize", "10");
        params.put("isPage", "1");

        // Code 86803 is the index that routes the reply to the matching case in onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/study/getPaperList", "【考点练习】获取智能组卷列表", params, 86803);
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next reply replace the list instead of appending to it.
        pageIndex = 1;
        loadPaperList();
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request, so the reply is treated as the next page and
        // appended.
        pageIndex++;
        loadPaperList();
    }

    /**
     * 读取跳转参数
     */
    public final void readIntentExtras() {
        courseId = getIntent().getStringExtra("courseId");
        typeTitle = getIntent().getStringExtra("typeTitle");
        if (getIntent().getStringExtra("modelType") == null || getIntent().getStringExtra("modelType").isEmpty()) {
            modelType = 0;
        } else {
            modelType = Integer.parseInt(getIntent().getStringExtra("modelType"));
        }
    }

    /**
     * 初始化View
     */
    public final void initViews() {
        backTextView = (TextView) findViewById(R.id.test_history_tv);
        listView = (XListView) findViewById(R.id.test_history);
        listView.setEmptyView(findViewById(R.id.no_data));//设置无数据提示
        adapter = new TestHistoryAdapter(this);
        listView.setAdapter(adapter);
        // Load-more starts on and is then set by each reply according to the size of the page
        // received.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter.setOnTestActionListener(new TestHistoryAdapter.OnTestActionListener() {
            @Override
            public void onReportClick(int position) {
                // Opens the report for the row's paper, passing the row's settings under the same
                // "zq" extra names that requestPaper uses.
                Intent intent = new Intent(CombinationTestHistory.this, ReportActNew.class);
                intent.putExtra("reportPaperId", testBeans.get(position).getPaperid());
                intent.putExtra("learnType", String.valueOf(modelType));
                intent.putExtra("unitid", testBeans.get(position).getUnitid());
                intent.putExtra("typetitle", typeTitle);
                intent.putExtra("courseId", courseId);
                intent.putExtra("kpId", "");
                intent.putExtra("isAnalysisMode", "0");
                intent.putExtra("zqId", testBeans.get(position).getId());
                intent.putExtra("zqtimer", testBeans.get(position).getTimes());
                intent.putExtra("zqlevel", testBeans.get(position).getLevel());
                intent.putExtra("zqquestionNum", testBeans.get(position).getQuestionNum());
                intent.putExtra("zqtitle", testBeans.get(position).getTitle());
                intent.putExtra("zqtype", testBeans.get(position).getType());
                startActivity(intent);
            }

            @Override
            public void onRedoClick(int position) {
                if (testBeans.get(position).getState().equals("1")) {
                    // These assignments must come before requestPaper, which reads them when it
                    // builds its request and its intent.
                    times = testBeans.get(position).getTimes();
                    title = testBeans.get(position).getTitle();
                    questionNum = testBeans.get(position).getQuestionNum();
                    type = testBeans.get(position).getType();
                    level = testBeans.get(position).getLevel();
                    testId = testBeans.get(position).getId();
                    unitId = testBeans.get(position).getUnitid();
                    requestPaper(testBeans.get(position).getPaperid());
                } else {
                    ExamPaperLoader loader = new ExamPaperLoader(CombinationTestHistory.this, modelType, typeTitle,
                            courseId, "", testBeans.get(position).getUnitid());
                    times = testBeans.get(position).getTimes();
                    title = testBeans.get(position).getTitle();
                    questionNum = testBeans.get(position).getQuestionNum();
                    type = testBeans.get(position).getType();
                    level = testBeans.get(position).getLevel();
                    testId = testBeans.get(position).getId();
                    unitId = testBeans.get(position).getUnitid();
                    // The loader gets the same row settings directly instead of reading the fields
                    // of this activity.
                    loader.setZqInfo(times, title, questionNum, type, level, testId);
                    loader.loadRecordPaper(testBeans.get(position).getPaperid());
                }
            }
        });
        backTextView.setOnClickListener(this);
    }

    /**
     * 停止XListView刷新状态
     */
    public final void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }


    /**
     * 显示登录提示dialog
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        View myView = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Android requires window features to be requested before content is set, and
        // setContentView runs only at the end of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 设置宽高填充屏幕
        window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();
        // Width and height are taken from the default display, so the dialog window covers the
        // whole screen.
        p.height = d.getHeight();
        p.width = d.getWidth();
        window.setAttributes(p);

        View ll = myView.findViewById(R.id.popw_btn);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        View close_rl = myView.findViewById(R.id.close_iv);
        close_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the prompt also finishes this activity, not only the dialog.
                finish();

                dialog.dismiss();
            }
        });

        dialog.setContentView(myView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_history_tv:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_combinationtesthistory);
        // Extras are read before the views are set up; the first list request comes from onResume,
        // not from here.
        readIntentExtras();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including the first one after onCreate, starting
        // again from page 1.
        pageIndex = 1;
        loadPaperList();
    }

}

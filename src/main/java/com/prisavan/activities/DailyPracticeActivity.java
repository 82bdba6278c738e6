/*
 * Lists a course's daily practice papers from the past seven days, split into today's papers and
 * older ones, and opens the paper the user taps. onResume reloads the list (action 1) each time
 * the screen becomes visible. onJsonSuccess sorts the rows into currentBeans and historyBeans by
 * date, reverses each list and refreshes both adapters. A tap stores selectedBean and posts a
 * Volley request; PaperResponseListener parses the reply into the shared testPaper on App. It then
 * opens QuestionAct or ReportActNew, or shows a purchase, agreement, login or error prompt,
 * depending on errcode. A spinner stores the analysis mode that is passed along with every opened
 * paper.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.DailyPracticeBean;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ChildListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.DailyPracticeAdapter;
import app.ui.BaseDialog;
import app.settings.SettingsManager;
import app.util.DateUtil;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 *  每日一练
 */
public class DailyPracticeActivity extends BaseApiActivity {

    public ChildListView listOne;
    public ChildListView listTwo;

    /**
     * Backing lists handed to the adapters by reference in initLists, so onJsonSuccess refills
     * them in place and only calls notifyDataSetChanged.
     */
    public List<DailyPracticeBean> currentBeans = new ArrayList<>();
    public List<DailyPracticeBean> historyBeans = new ArrayList<>();

    public DailyPracticeAdapter adapterOne;
    public DailyPracticeAdapter adapterTwo;
    /**
     * Parsed from the "type" intent extra, or 133 when the extra is missing or empty; sent with
     * each paper request and forwarded as learnType.
     */
    public int type;
    public String typeTitle;//当前界面    标题
    /**
     * Starts at "2" but is replaced by the stored setting in initSpinner; the spinner maps
     * position 0 to "2" and position 1 to "3".
     */
    public String analysisMode = "2";//解析模式
    /**
     * Taken from the intent and may be null; when a paper is opened, a null value is filled from
     * the selected category's first course.
     */
    public String courseId;
    /**
     * Set by the row click before the paper request, then read by PaperResponseListener to choose
     * the target screen.
     */
    public DailyPracticeBean selectedBean;
    public PaperResponseListener paperListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_daily_practice);
        courseId = getIntent().getStringExtra("courseId");
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").isEmpty())
            type = Integer.parseInt(getIntent().getStringExtra("type"));
        else
            type = 133;
        typeTitle = getIntent().getStringExtra("typeTitle");
        // Adapters are created here in onCreate, before onResume sends the list request whose
        // response notifies them.
        initLists();
        if (App.enableAnalytics) {
            // Requests the banner ads only when analytics is enabled, passing the selected
            // category id and this course.
            MainActivity.requestAdList("modalBanner", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId(), courseId, "1", "5", this);
        }
    }

    /**
     * 加载试卷列表
     */
    public final void loadPaperList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        // Start date is seven days back, from getDateAfterDays(-7); the response is then split
        // into today and earlier.
        params.put("startdate", DateUtil.getDateAfterDays(-7));
        // Action code 1 is the case handled in onJsonSuccess.
        requestApiWithIndex(App.serverUrl + "/dayExam/getDayExamList",
                "【每日一练】获取每日一练试卷列表", params, 1);
    }

    /**
     * 开始每日一练
     */
    public final void requestPaper(String paperid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperid);
        params.put("type", type + "");
        // A new listener is created for each request, and it reads selectedBean when the response
        // arrives.
        paperListener = new PaperResponseListener();
        // Sent through VolleyHttpUtil rather than requestApiWithIndex, so the reply goes to
        // PaperResponseListener and not to onJsonSuccess; no error listener is given.
        VolleyHttpUtil.sendPostRequest(context, className, App.serverUrl + "/dayExam/getDayExamPaper",
                "【每日一练】获取每日一练试卷", params, paperListener, null);
    }

    public final void initSpinner() {
        Spinner spinner = findViewById(cn.talnono.R.id.id_spinner);
        ArrayAdapter<CharSequence> arr_adapter = ArrayAdapter.createFromResource(this, cn.talnono.R.array.spinner_titles, cn.talnono.R.layout.simple_spinner_item);
        // 设置下拉列表的风格
        arr_adapter
                .setDropDownViewResource(cn.talnono.R.layout.simple_spinner_item_down);
        // 将adapter 添加到spinner中
        spinner.setAdapter(arr_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 and 1 change the mode; any other position keeps the current
                // value, which is still saved.
                if (position == 0) {
                    analysisMode = "2";
                } else if (position == 1) {
                    analysisMode = "3";
                }
                // Every selection is stored at once, so the next visit restores it in the lines
                // below.
                SettingsManager.getInstance().saveAnalysisMode(DailyPracticeActivity.this, analysisMode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        analysisMode = SettingsManager.getInstance().getAnalysisMode(this);
        // Any stored value other than "2" selects the second entry.
        if (analysisMode.equals("2"))
            spinner.setSelection(0, true);
        else
            spinner.setSelection(1, true);
    }

    public final void initLists() {
        listOne = (ChildListView) findViewById(cn.talnono.R.id.id_list_one);
        listTwo = (ChildListView) findViewById(cn.talnono.R.id.id_list_two);
        adapterOne = new DailyPracticeAdapter(currentBeans, context);
        listOne.setAdapter(adapterOne);

        adapterTwo = new DailyPracticeAdapter(historyBeans, context);
        listTwo.setAdapter(adapterTwo);

        listOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both lists use the same handling; the row object comes from that list's adapter,
                // and its paper id drives the request.
                selectedBean = (DailyPracticeBean) parent.getItemAtPosition(position);
                requestPaper(selectedBean.getPaperid());
            }
        });

        listTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBean = (DailyPracticeBean) parent.getItemAtPosition(position);
                requestPaper(selectedBean.getPaperid());
            }
        });

        initSpinner();
    }

    /**
     * 登录提示弹窗
     */
    public void showLoginDialog() {
        // Neither a back press nor an outside touch closes the dialog, so the user must pick login
        // or close.
        final Dialog dialog = new Dialog(context, cn.talnono.R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(cn.talnono.R.layout.com_brush_login_popw, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.getAttributes();
        // 获取屏幕宽、高用
        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams wl = win.getAttributes();

        // The window is stretched to the full display size, so the popup layout covers the whole
        // screen.
        wl.height = display.getHeight();
        wl.width = display.getWidth();
        win.setAttributes(wl);
        popView.findViewById(cn.talnono.R.id.popw_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the login flow and keeps this activity in place; onResume reloads
                        // the list when the user comes back.
                        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        // 关闭
        popView.findViewById(cn.talnono.R.id.close_iv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the popup also finishes this activity, since the list cannot be
                        // used without login.
                        DailyPracticeActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(popView);
        dialog.show();
    }

    @Override
    public void onJsonSuccess(JSONObject json, int actionCode) {
        super.onJsonSuccess(json, actionCode);
        switch (actionCode) {
            case 1://练习
                try {
                    // Both lists are emptied first, so a response without a "list" array leaves
                    // both sections empty.
                    currentBeans.clear();
                    historyBeans.clear();
                    if (json.has("list")) {
                        JSONArray jsonArray = json.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DailyPracticeBean bean = new Gson().
                                        fromJson(jsonArray.get(i).toString(), DailyPracticeBean.class);
                                // DateUtil.isToday puts the row in the upper list; any other date
                                // goes to the history list.
                                if (DateUtil.isToday(bean.getDate()))
                                    currentBeans.add(bean);
                                else
                                    historyBeans.add(bean);
                            }
                            // Each bucket is reversed relative to the server order: today's rows
                            // A, B received are shown as B, A.
                            Collections.reverse(currentBeans);
                            Collections.reverse(historyBeans);
                        }
                    }

                    adapterOne.notifyDataSetChanged();
                    adapterTwo.notifyDataSetChanged();
                } catch (Exception e) {
                    // A parse failure keeps the rows added before it and still refreshes both
                    // adapters, so the screen matches the lists.
                    e.printStackTrace();
                    adapterOne.notifyDataSetChanged();
                    adapterTwo.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * 试卷获取回调.
     */
    public class PaperResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object action) {
            try {
                // The Volley result is read through toString and parsed as a JSON object carrying
                // errcode and errmsg.
                JSONObject json = new JSONObject(action.toString());
                int errcode = json.optInt("errcode");
                String errmsg = json.optString("errmsg");
                if (errcode == 0) {
                    App app = App.loadSelectedCategory();
                    // The parsed paper is stored on the shared App instance, and it is also
                    // serialized into the intent below.
                    app.testPaper = TestPaperNew.parse(json);
                    // A paper with no questions opens nothing and shows no message.
                    if (app.testPaper != null && app.testPaper.getQuestionList().size() > 0) {
                        Intent intent = new Intent();
                        // A non-zero isStudy means the paper was already taken: state "0" reopens
                        // it in QuestionAct, and state "1" shows the report in ReportActNew.
                        if (selectedBean.getIsStudy() != 0) {//已做
                            intent.putExtra("learnType", type + "");
                            intent.putExtra("typetitle", typeTitle);
                            intent.putExtra("unitid", selectedBean.getPaperid());
                            if (TextUtils.equals(app.testPaper.getState(), "0")) {
                                intent.putExtra("isAnalysisMode", analysisMode);//查看解析模式
                                // Screens opened from here receive a course id even when this
                                // activity was started without one.
                                if (courseId == null)
                                    courseId = App.loadSelectedCategory().firstCourse.getId();
                                intent.putExtra("reportPaperId", app.testPaper.getPaperid());// 本次试卷id
                                // The whole paper is passed as Gson JSON, so the target screen
                                // receives a copy rather than the shared object.
                                intent.putExtra("testPaper", new Gson()
                                        .toJson(app.testPaper));// 本次试卷实体
                                intent.putExtra("isAnalysisMode", analysisMode);//查看解析模式
                                intent.putExtra("courseId", courseId);
                                intent.setClass(context,
                                        QuestionAct.class);
                            } else if (TextUtils.equals(app.testPaper.getState(), "1")) {
                                if (courseId == null)
                                    courseId = App.loadSelectedCategory().firstCourse.getId();
                                intent.putExtra("reportPaperId", app.testPaper.getPaperid());// 本次试卷id
                                intent.putExtra("testPaper", new Gson()
                                        .toJson(app.testPaper));// 本次试卷实体
                                intent.putExtra("isAnalysisMode", analysisMode);//查看解析模式
                                intent.putExtra("courseId", courseId);
                                intent.setClass(context,
                                        ReportActNew.class);
                            }
                        } else {
                            // An untaken paper always opens QuestionAct, and unitid is added only
                            // when a row was selected.
                            intent.putExtra("isAnalysisMode", analysisMode);//查看解析模式
                            intent.putExtra("learnType", type + "");
                            intent.putExtra("typetitle", typeTitle);//名称
                            if (selectedBean != null)
                                intent.putExtra("unitid", selectedBean.getPaperid());//id
                            intent.putExtra("reportPaperId", app.testPaper.getPaperid());// 本次试卷id
                            intent.putExtra("testPaper", new Gson()
                                    .toJson(app.testPaper));// 本次试卷实体
                            intent.putExtra("isAnalysisMode", analysisMode);//查看解析模式
                            intent.putExtra("courseId", courseId);
                            intent.setClass(context,
                                    QuestionAct.class);
                        }
                        startActivity(intent);
                    }
                } else if (errcode == 10004) {
                    context.getResources();
                    showTwoButtonAlertCancelable(
                            context.getResources().getString(cn.talnono.R.string.buy_course_title),
                            context.getResources().getString(cn.talnono.R.string.buy_course_content),
                            context.getResources().getString(cn.talnono.R.string.buy_course_title),
                            new BaseDialog.ButtonCallback() {
                                //立即购买
                                @Override
                                public void onButtonClick(int which, View view) {
                                    Intent intent = new Intent(context, VIPCoursesActivity.class);
                                    intent.putExtra("CateID", App
                                            .loadSelectedCategory().homeSelectCourse
                                            .getCategoryId());
                                    context.startActivity(intent);
                                }
                            },
                            context.getResources().getString(cn.talnono.R.string.buy_course_cancel),
                            new BaseDialog.ButtonCallback() {
                                //暂不购买
                                @Override
                                public void onButtonClick(int which, View view) {
                                    dismissDialogs();
                                }
                            }, true);
                } else if (errcode == 10003) {
                    getResources();
                    showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    context.startActivity(new Intent(context,
                                            SignAnAgreementActivity.class)
                                            .putExtra(
                                                    "courseId",
                                                    courseId)
                                            .putExtra(
                                                    "from",
                                                    false));
                                }
                            },
                            "返 回", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    dismissDialogs();
                                }
                            }, true
                    );
                } else if (errcode == 20004) {
                    // Errcode 20004 shows the full-screen login popup defined above.
                    showLoginDialog();
                } else {
                    // Any other non-zero errcode shows the server's errmsg text.
                    showErrorMessage(errmsg);
                }

            } catch (Exception e) {
                // Parse or launch exceptions are only printed; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.
                setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(
                    this, 1426063360
            );
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so returning from a paper or from login shows
        // fresh study states.
        loadPaperList();
    }
}

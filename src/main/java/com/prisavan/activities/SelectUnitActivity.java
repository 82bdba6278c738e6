/*
 * Lists the units of a course for one learning module (mock exams, monthly exams or pre-exam
 * predicted questions) in a grid, then opens the chosen paper or report. onCreate inflates the
 * layout and calls initViews, which reads the intent to pick the module, title and listMode before
 * it builds the adapter with that mode. On each onResume, unless a pre-exam state has blocked it,
 * loadUnitList posts a request with index 1, and onJsonSuccess fills the shared
 * simulationPastExams list or monthData and hands it to the adapter. A grid click either requests
 * a monthly paper with index 2, whose response launches the question screen, opens a report, or
 * passes the unit id to ExamPaperLoader.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.MonthData;
import com.prisavan.bean.SimulationPastExam;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.util.ExamPaperLoader;
import app.util.PermissionUtil;
import app.ui.BaseDialog;
import app.adapter.SimulationExamAdapter;

public class SelectUnitActivity extends BaseApiActivity {
    
    public GridView gridView;
    /**
     * Selects both the list request and the adapter layout. 0 means monthly exams; any other value
     * is sent as the getUnitlist type, e.g. 3 for mock exams.
     */
    public int listMode = 3;
    /**
     * Rebuilt from each type-1 response; its positions must match the grid positions used by the
     * click handler.
     */
    public List<SimulationPastExam> simulationPastExams = new ArrayList<SimulationPastExam>();
    /**
     * Filled only in monthly mode (listMode 0); the click handler reads its list by grid position.
     */
    public MonthData monthData;
    public TextView titleView;
    public SimulationExamAdapter unitAdapter;
    public String courseId;
    /**
     * Starts from the EndTimeId extra in pre-exam mode and is replaced by a non-empty validity
     * from the list response; it is passed to the adapter with the units.
     */
    public String validity;
    /**
     * Status code from the intent, read by handleStateMessage only for learnType 6 or 293.
     */
    public String state;
    public int learnType;
    /**
     * Numeric string; a value of 0 lets the user open the exam-date change screen.
     */
    public String changeKaoqiTimes;

    // set when the exam-prep state forbids loading the unit list
    public boolean unitListBlocked = false;

    /**
     * Must run after titleView is found, since every listed type sets the title, and before the
     * adapter is built, since the adapter takes listMode.
     */
    public final void readIntent(Intent intent) {

        courseId = intent.getStringExtra("courseId");
        changeKaoqiTimes = intent.getStringExtra("changekaoqitimes");

        // Falls back to the first course of the selected category when no courseId is passed.
        if (courseId == null && App.loadSelectedCategory().firstCourse != null) {
            courseId = App.loadSelectedCategory().firstCourse.getId();
        }

        // Defaults to 5 (mock exams, listMode 3). A type not in the switch leaves listMode at its
        // field value of 3 and the title unchanged. Most callers hand the module id as a String,
        // BkVipClassActivity as an int.
        Object type = intent.getExtras() == null ? null : intent.getExtras().get("type");
        // String.valueOf makes String and Integer extras parse the same way, e.g. "46" and 46 both
        // give 46; a non-numeric value throws NumberFormatException.
        learnType = type == null ? 5 : Integer.parseInt(String.valueOf(type));
        // Type 293 gives listMode 6 and type 6 gives listMode 2. Both are pre-exam modes whose
        // state may block the list.
        switch (learnType){
            case 6:
            case 293:
                if(learnType == 293){
                    listMode=6;
                }else{
                    listMode=2;
                }
                validity = intent.getStringExtra("EndTimeId");
                state = intent.getStringExtra("state");
                titleView.setText("考前押题");
                // Runs during onCreate, so unitListBlocked is already set when the first onResume
                // checks it.
                handleStateMessage();
                break;
            case 5:
                titleView.setText("模拟试题");
                listMode=3;
                break;
            case 46:
                titleView.setText("月度考试");
                listMode=0;
                break;
        }
    }

    /**
     * Fetches one monthly paper, with the learnType string as type. The response arrives in
     * onJsonSuccess with index 2, which opens the question screen.
     */
    public final void requestMonthPaper(String courseId,String paperid,String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId",courseId);
        params.put("paperid", paperid);
        params.put("type", type);
        params.put("version", "1");
        showLoading(true);
        requestApiWithIndex(App.serverUrl + "/study/GetyuePaperInfo", "【考试与课程】获取月度考试详情", params, 2);
    }

    /**
     * Both branches post to the same endpoint with index 1, so onJsonSuccess handles the result in
     * case 1. Monthly mode sends type "8"; other modes send listMode itself, e.g. listMode 3 sends
     * "3".
     */
    public void loadUnitList() {
        if (listMode == 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.loadAccount(context).getUid());
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("courseid", courseId);
            params.put("type", "8");
            showLoading(true);
            requestApiWithIndex(App.serverUrl + "/study/getUnitlist", "【考试与课程】获取月度考试列表", params, 1);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", App.loadAccount(context).getUid());
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("courseid", courseId);
            params.put("isPageing", "0");
            params.put("type", listMode + "");
            params.put("from", "www");
            params.put("version", "1");
            showLoading(true);
            requestApiWithIndex(App.serverUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 1);
        }
    }

    /**
     * titleView has to be found before readIntent, which sets its text.
     */
    public final void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        Intent intent = getIntent();
        readIntent(intent);
        gridView = (GridView) findViewById(R.id.gridview_unit);
        // The no_data view shows while the adapter holds no items.
        gridView.setEmptyView(findViewById(R.id.no_data));
        unitAdapter = new SimulationExamAdapter(this,listMode);
        gridView.setAdapter(unitAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Monthly rows branch on the per-paper state returned by the server.
                if(listMode == 0) {
                    if (monthData.getList() != null && monthData.getList().size() > 0) {
                        switch (monthData.getList().get(position).getState()) {
                            // State 1 means the exam has not started, so only a notice is shown.
                            case 1:
                                showConfirmDialog("考试还未开始", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int id, View dialogView) {

                                    }
                                });
                                break;
                            // States 2 and 5 fetch the paper so it can be taken.
                            case 2:
                            case 5:
                                requestMonthPaper(courseId,monthData.getList().get(position).getPaperid(),"" + learnType);
                                break;
                            // States 3 and 4 open the report for that paper instead.
                            case 3:
                            case 4:
                                Intent intent = new Intent();
                                intent.setClass(context, ReportActNew.class);
                                intent.putExtra("learnType", "" + learnType);
                                intent.putExtra("unitid", "0");
                                intent.putExtra("isAnalysisMode", "0");
                                intent.putExtra("reportPaperId", monthData.getList().get(position).getPaperid());
                                intent.putExtra("month", true);
                                intent.putExtra("courseId", courseId);
                                startActivity(intent);
                                break;
                            // Any other state shows the state name sent by the server.
                            default:
                                showConfirmDialog(monthData.getList().get(position).getStatename(), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int id, View dialogView) {

                                    }
                                });
                                break;

                        }
                    }
                }else{
                    // Other modes hand the unit id and the module title to ExamPaperLoader, which
                    // then loads the last paper for that unit.
                    ExamPaperLoader examPaperLoader = new ExamPaperLoader(SelectUnitActivity.this,learnType,titleView.getText().toString(),courseId);
                    examPaperLoader.setStudyFrom("www");
                    examPaperLoader.loadLastPaper(simulationPastExams.get(position).getUnitid());
                }
            }
        });
    }

    /**
     * Each closing state sets unitListBlocked and shows a dialog whose buttons finish the
     * activity. "1", null and any unlisted code leave the list unblocked.
     */
    public final void handleStateMessage() {
        if(state==null){return;}
        switch (state){
            // State "0" shows its dialog and blocks the list, like the other closing states.
            case "0":
                unitListBlocked = true;
                showConfirmDialog("本科目暂无押题开放，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        finish();
                    }
                });
                break;
            case "1":
                unitListBlocked = false;
                break;
            case "-1":
            case "3":
                unitListBlocked = true;
                // The first button opens ChangeTimeActivity only when changeKaoqiTimes parses to
                // 0, e.g. "0". Null, empty or another number such as "1" shows a notice instead.
                // Both paths, and the cancel button, finish this screen.
                showTwoButtonAlert(null, "考前押题在您当次考试前20天推出，请先完成其它模块的学习", "修改考期", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        if (changeKaoqiTimes != null && !changeKaoqiTimes.isEmpty() && Integer.parseInt(changeKaoqiTimes) == 0) {
                            Intent intent = new Intent(context, ChangeTimeActivity.class);
                            intent.putExtra("courseId", courseId);
                            startActivity(intent);
                            finish();
                        } else {
                            showConfirmDialog("您已更换过考期了", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int id, View dialogView) {
                                    finish();
                                }
                            });
                        }
                    }
                }, "取消", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        finish();
                    }
                });

                break;
            case "2":
                unitListBlocked = true;
                showConfirmDialog("本科目押题开放未购买，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        finish();
                    }
                });
                break;
            case "4":
                unitListBlocked = true;
                showConfirmDialog("课程已到期，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        finish();
                    }
                });
                break;
            case "6":
                unitListBlocked = true;
                showConfirmDialog("课程已冻结，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        finish();
                    }
                });
                break;
            case "5":
                unitListBlocked = true;
                showConfirmDialog("考期已过期，详情请咨询您的私人学习顾问", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialogView) {
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Index 1 is the unit list from loadUnitList; index 2 is the monthly paper from
     * requestMonthPaper.
     */
    @Override
    public void onJsonSuccess(JSONObject object, int type) {
        super.onJsonSuccess(object, type);
        switch (type) {
            case 1:
                // Cleared on every list response so that reloads from onResume don't append
                // duplicates.
                simulationPastExams.clear();
                if(listMode == 0){
                    // Monthly mode parses the whole response into monthData; the adapter gets it
                    // only when the list is present.
                    monthData = new Gson().fromJson(object.toString(),MonthData.class);
                    if(monthData!= null && monthData.getList() != null){
                        unitAdapter.setMonthData(monthData);
                    }
                }else {
                    // A blank validity in the response keeps the earlier value from the intent.
                    if (object.has("validity") && object.optString("validity") != null && !object.optString("validity").isEmpty()) {
                        validity = object.optString("validity");
                    }

                    if (object.has("unitlist")) {
                        JSONArray array = object.optJSONArray("unitlist");
                        if (array != null && array.length() > 0) {
                            SimulationPastExam simulationPastExam;
                            for (int i = 0; i < array.length(); i++) {
                                simulationPastExam = null;
                                try {
                                    simulationPastExam = new Gson().fromJson(array.get(i).toString(), SimulationPastExam.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Elements are added in response order, which the click handler
                                // relies on for its position lookups.
                                simulationPastExams.add(simulationPastExam);
                                unitAdapter.setData(simulationPastExams, validity);
                            }
                        }
                    }
                }
                break;
            case 2:
                try {
                    // The parsed paper is stored on the selected category and also passed to
                    // QuestionAct as JSON; a parse failure is only logged, and nothing opens.
                    TestPaperNew testPaperNew = TestPaperNew.parse(object);
                    Intent intent = new Intent(context, QuestionAct.class);
                    App.loadSelectedCategory().testPaper = testPaperNew;
                    intent.putExtra("isAnalysisMode", "0");
                    intent.putExtra("testpaper", new Gson().toJson(testPaperNew));
                    intent.putExtra("learnType", String.valueOf(learnType));
                    intent.putExtra("typetitle", "月度考试");
                    intent.putExtra("unitid", "");
                    intent.putExtra("courseId", courseId);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light status-bar mode can't be set, a fixed colour is applied instead.
        boolean hasPermission = PermissionUtil.setStatusBarLightMode(this, true);
        if (!hasPermission) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_unitnew);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, so returning from a paper or report refreshes it. A
        // blocked pre-exam state skips the request while its dialog is showing.
        if (!unitListBlocked) {
            loadUnitList();
        }
    }
}

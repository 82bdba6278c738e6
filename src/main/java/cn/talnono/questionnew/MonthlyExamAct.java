/*
 * Shows the current course's monthly exams in a grid and acts on a tapped exam by its state. The
 * list is fetched again on every onResume under callback code 1, refilled in onJsonResult, and
 * redrawn through the handler. A tap stores a Unit with id 0 and the exam's title in the App
 * singleton. State 2 then requests the paper under code 2 and, on success, opens QuestionActNew
 * with the parsed paper kept in App. States 3 and 4 open ReportActNew straight away.
 */
package cn.talnono.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.MonthlyExam;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.TitleHomeFragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.MonthlyExamAdapter;
import app.util.NetworkUtils2;

public class MonthlyExamAct extends BaseActivity {
    private TitleHomeFragment titleFragment;
    private GridView gridView;
    private Course course;
    private MonthlyExamAdapter adapter;
    /**
     * The adapter is given this same list. It is cleared and refilled in place, and the grid is
     * then redrawn with notifyDataSetChanged.
     */
    private ArrayList<MonthlyExam> exams = new ArrayList<>();
    /**
     * Message 0 redraws the grid after the list is rebuilt. onDestroy removes pending messages and
     * posted runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    private String learnType;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_exam);
        readIntent(getIntent());
        initView();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            learnType = intent.getStringExtra("LearnType");
            // The course comes from the App singleton, not the intent. If it is null, loadExamList
            // sends nothing and the grid stays empty.
            course = App.getInstance().course;
            title = intent.getStringExtra("title");
        }
    }

    private void initView() {
        // The title fragment is only changed when a real title was passed, so an empty title or
        // the literal text "null" leaves its default.
        if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
            titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
            titleFragment.setTitle(title);
            titleFragment.getShadowView().setVisibility(View.GONE);
        }

        gridView = (GridView) findViewById(R.id.gridview_monthly_exam);
        adapter = new MonthlyExamAdapter(appContext, R.layout.item_select_monthlyexam, exams);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MonthlyExam item = (MonthlyExam) parent.getItemAtPosition(position);
                Unit unit = new Unit();
                unit.setTitle(item.getTitle());
                unit.setUnitid(0);
                // The App-wide unit is replaced on every tap, even for exams whose state then does
                // nothing.
                App.getInstance().unit = unit;
                onExamClick(item);
            }
        });
    }

    /**
     * States outside 1 to 4 match no branch and, like state 1, do nothing.
     */
    private void onExamClick(MonthlyExam exam) {
        if (exam.getState() == 1) {
            // 无动作

        } else if (exam.getState() == 2) {
            // 去答题
            requestPaperDetail(exam);

        } else if (exam.getState() == 3) {
            // 去报告
            openReport(exam);
        } else if (exam.getState() == 4) {
            // 去报告
            openReport(exam);

        }
    }


    private void loadExamList() {
        // Without a course no request is sent, and exams keeps whatever it held before.
        if (course == null) {
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/monthexam/getpaperlist");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        // Code 1 tells onJsonResult to rebuild the exam list from the reply's "list" array.
        requestApiWithCode(request, "javaapi", 1);
    }

    /**
     * Each element is turned back into text and read by Gson into a MonthlyExam. Items are
     * appended in server order, and the caller clears the list first.
     */
    private void parseExamList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            MonthlyExam exam = new Gson().fromJson(object.toString(), MonthlyExam.class);
            exams.add(exam);
        }
    }

    private void requestPaperDetail(MonthlyExam exam) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/monthexam/getpaperdetail");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);
        request.addParam("paperid", exam.getPaperid(), ParamPosition.BODY, false);
        // Code 2 is handled by the second case of onJsonResult, which opens the question screen.
        requestApiWithCode(request, "javaapi", 2);
    }

    @Override
    protected void onJsonResult(JSONObject jsonResult, int callbackCode) {
        super.onJsonResult(jsonResult, callbackCode);
        // optInt gives 0 when errcode is absent, so a reply without it is treated as success.
        final int errorCode = jsonResult.optInt("errcode");
        switch (callbackCode) {
            case 1:
                // The list is cleared before any check, so an error reply or an empty list leaves
                // an empty grid.
                exams.clear();
                if (errorCode == 0 && jsonResult.has("list")) {
                    JSONArray array = jsonResult.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        parseExamList(array);
                    }
                }
                // The redraw is sent on every list reply, success or not, so the grid always shows
                // the cleared or refilled list.
                handler.sendEmptyMessage(0);
                break;
            case 2:
                // optString gives an empty string when errmsg is absent.
                final String errorMessage = jsonResult.optString("errmsg");
                if (errorCode == 0) {
                    TestPaperNew tpn = null;
                    try {
                        // If parse throws, the assignment to App never happens, so App keeps its
                        // previous paper and tpn stays null.
                        tpn = App.getInstance().testPaper = TestPaperNew.parse(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (tpn != null) {
                        // tpn is the same object stored in App, so this reset is seen there too.
                        tpn.setLastqid(0);
                    }
                    // A paper with no questions opens nothing and shows no message.
                    if (tpn != null && tpn.getQuestionList().size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MonthlyExamAct.this, QuestionActNew.class);
                                intent.putExtra("isAnalysisMode", false);
                                intent.putExtra("learnType", learnType);
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(errorMessage);
                        }
                    });
                }
                break;
        }
    }

    private void openReport(MonthlyExam exam) {
        Unit unit = new Unit();
        unit.setUnitid(0);
        unit.setTitle(exam.getTitle());
        App.getInstance().unit = unit;

        Intent intent = new Intent();
        intent.setClass(appContext, ReportActNew.class);
        // The report is opened directly by paper id, with no request from this screen, in analysis
        // mode.
        intent.putExtra("reportPaperId", exam.getPaperid());
        intent.putExtra("isAnalysisMode", true);
        intent.putExtra("learnType", learnType);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the first show and on every return to this screen, so exam states are
        // fetched again each time.
        loadExamList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops queued list refreshes and any posted screen launch or message, so none runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}

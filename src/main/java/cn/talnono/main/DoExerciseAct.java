/*
 * Shows the units of one course as a list and opens an exercise paper for the unit the user taps.
 * onCreate resolves the course and its JSON from the intent, with app-wide fallbacks, then fetches
 * the unit list. A tap runs the agreement check and a one-second debounce, then startExercise.
 * That may show a mode dialog (onChosen) before requestLastPaper, whose callback either builds a
 * new paper or offers to reload the previous one. selectedUnit and isOrder carry the choice into
 * those requests, and network callbacks hand UI work to handler.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.UnitAdapter;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.questionnew.QuestionActNew;
import cn.talnono.Rules.Checks;
import cn.talnono.view.BaseDialog;
import app.ui.TypeChooseDialog;
import cn.talnono.view.SmartBrushIntroDialog;

import app.util.CourseEntryController;
import app.util.NetworkUtils2;
import app.util.AppUtils;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 做题
 */
public class DoExerciseAct extends BaseActivity implements TypeChooseDialog.TypeChosenListener {

    /**
     * Title bar fragment from the layout; onCreate sets its title from the resolved course name.
     */
    private TitleHomeFragment titleFragment;
    private ListView listView;
    private UnitAdapter unitAdapter;
    /**
     * Backing list for unitAdapter. It is created in initListView and refilled by the unit-list
     * callback, so it must exist before loadUnitList runs.
     */
    private List<Unit> units;

    private Course course;

    private JSONObject courseJson;
    /**
     * Static, so the last mode chosen in the dialog stays visible after this activity instance is
     * gone. Only onChosen writes it.
     */
    public static int learnMode = 0;
    /**
     * Value sent as the isorder parameter of /loadnewpaper. It is set from preferences in
     * startExercise or from the dialog choice in onChosen.
     */
    private String isOrder;
    private SharedPreferences userPrefs;

    private String courseJsonString;
    private Unit selectedUnit;
    /**
     * Time in milliseconds of the last tap that actually started an exercise. Zero lets the first
     * tap through.
     */
    private long lastClickTime = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Sent by the unit-list callback after units is cleared or refilled, so the
                // ListView redraws.
                case 1:
                    unitAdapter.notifyDataSetChanged();
                    break;

                // Shows msg.obj as text. String.valueOf turns a null obj into the text "null"
                // rather than failing.
                case 1000:
                    showMessage(String.valueOf(msg.obj));
                    break;

            }
            super.handleMessage(msg);
        }
    };


    /**
     * Handles /getlastpaper. An errcode of 0 with paperid "0" goes straight to a new paper. Any
     * other paperid asks whether to reload that paper. A nonzero errcode shows errmsg. Parse
     * errors are only printed, so the user sees nothing more.
     */
    private ApiCallback lastPaperCallback = new ApiCallback() {
        @Override
        public void onFailure(ApiRequest request, Exception e) {
            dismissLoading();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            dismissLoading();

            try {
                String json = CloudApiClient.readResponse(response, request);

                JSONObject jsonObject = new JSONObject(json);
                int errCode = jsonObject.optInt("errcode");
                final String errMsg = jsonObject.optString("errmsg");

                if (errCode == 0) {
                    final String paperId = jsonObject.optString("paperid");
                    // A paperid of "0" is treated as no earlier paper. optString returns an empty
                    // string for a missing key, so a missing paperid falls to the prompt branch
                    // instead.
                    if (paperId.equals("0")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestNewPaper();
                            }
                        });
                    } else {
                        // When shouldSkipPrompt returns true, the method returns here: no dialog
                        // and no paper request, and the loading indicator is already dismissed.
                        if (AppUtils.shouldSkipPrompt()) return;

                        final Resources resource = DoExerciseAct.this.getResources();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Confirm reloads the earlier paper by its id. Cancel builds a
                                // fresh paper instead.
                                showAlertDialogCancelable(resource.getString(R.string.app_alert), "是否导入最近一次的学习记录？", resource.getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {

                                    @Override
                                    public void onButtonClick(int which, View v) {
                                        requestRecordPaper(paperId);
                                    }
                                }, resource.getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View v) {
                                        requestNewPaper();
                                    }
                                }, true);
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(errMsg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Handles /loadnewpaper. The response is parsed into the app-wide testPaper, overwriting any
     * earlier paper even when the result is empty. QuestionActNew starts only when at least one
     * question is present.
     */
    private ApiCallback newPaperCallback = new ApiCallback() {
        @Override
        public void onFailure(ApiRequest request, Exception e) {
            dismissLoading();
        }
        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            dismissLoading();

            try {
                String json = CloudApiClient.readResponse(response, request);

                JSONObject jsonObject = new JSONObject(json);
                final String errMsg = jsonObject.optString("errmsg");

                App.getInstance().testPaper = TestPaperNew.parse(jsonObject);
                if (App.getInstance().testPaper != null && App.getInstance().testPaper.getQuestionList().size() > 0) {

                    Intent intent = new Intent(appContext, QuestionActNew.class);
                    intent.putExtra("isAnalysisMode", false);
                    // Same value as the type parameter sent in createBaseRequest.
                    intent.putExtra("learnType", "31");
                    DoExerciseAct.this.startActivity(intent);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(errMsg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageRes(R.string.unknown_json);
                    }
                });
            }
        }
    };

    /**
     * Handles /loadrecordpaper. It works like newPaperCallback, with one extra errcode check
     * before parsing.
     */
    private ApiCallback recordPaperCallback = new ApiCallback() {

        @Override
        public void onFailure(ApiRequest request, Exception e) {
            dismissLoading();
        }

        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            dismissLoading();

            try {
                String json = CloudApiClient.readResponse(response, request);

                JSONObject jsonObject = new JSONObject(json);
                int errCode = jsonObject.optInt("errcode");
                final String errMsg = jsonObject.optString("errmsg");

                // For errcode 40051, the account's current session id is reapplied through
                // setSessionId. The response is still parsed afterward, and errmsg shows if no
                // questions come back.
                if (40051 == errCode) {

                    DoExerciseAct.this.setSessionId(App.getAccount(appContext).getSessionid());
                }
                App.getInstance().testPaper = TestPaperNew.parse(jsonObject);

                if (App.getInstance().testPaper != null && App.getInstance().testPaper.getQuestionList().size() > 0) {

                    Intent intent = new Intent(appContext, QuestionActNew.class);
                    intent.putExtra("isAnalysisMode", false);
                    intent.putExtra("learnType", "31");
                    DoExerciseAct.this.startActivity(intent);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(errMsg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageRes(R.string.unknown_json);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these steps matters: readIntent must fill course and courseJson before the
        // title and loadUnitList use them, and initListView must create units and unitAdapter
        // before the unit-list callback touches them.
        setContentView(R.layout.act_do_exercise);
        // Preferences are per user (named from the uid), so the stored isorder and
        // isFirstSmartBrush values are kept separate for each account.
        userPrefs = getSharedPreferences("user_" + App.getAccount(appContext).getUid(), Context.MODE_PRIVATE);
        readIntent(getIntent());
        titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        titleFragment.setTitle(course.getCourseName());
        initListView();
        loadUnitList();
    }

    /**
     * Posts to /getunitlist for the current course over the window from the course's buytime to
     * now. It rebuilds units from the response and always refreshes the list afterward.
     */
    private void loadUnitList() {

        final ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getunitlist");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("", NetworkUtils2.getDeviceId(), ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        request.addParam("begintime", courseJson.optString("buytime"), ParamPosition.BODY, false);
        // endtime is the device's current local time, for example "2020-01-05 14:30:00" in the
        // pattern shown.
        request.addParam("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), ParamPosition.BODY, false);

        // The argument false is passed as is. dismissLoading in both callback branches ends this
        // indicator.
        showLoading(false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {

                dismissLoading();
                // A failed request leaves an empty list rather than stale units from an earlier
                // load.
                units.clear();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {

                // The list is cleared before parsing, so a failed parse after some entries leaves
                // only those entries.
                units.clear();
                dismissLoading();

                try {

                    String jsonString = CloudApiClient.readResponse(response, request);

                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray arrUnitList = jsonObject.optJSONArray("unitlist");

                    int errorCode = jsonObject.optInt("errcode");
                    // On errcode 40051 the session id is reapplied. The unit list is still read
                    // from the same response.
                    if (40051 == errorCode) {

                        DoExerciseAct.this.setSessionId(App.getAccount(appContext).getSessionid());
                    }

                    if (null != arrUnitList) {

                        if (arrUnitList.length() > 0) {

                            // Each entry becomes one Unit. For example
                            // {"title":"A","unitid":3,"accuracy":80} gives Unit(A, 3, 80). A
                            // missing unitid or accuracy becomes 0 through optInt.
                            for (int idx=0;idx<arrUnitList.length();idx++) {

                                String title = arrUnitList.optJSONObject(idx).optString("title");
                                if (null != title) {

                                    Unit unit = new Unit();

                                    unit.setTitle(title);
                                    unit.setUnitid(arrUnitList.optJSONObject(idx).optInt("unitid"));
                                    unit.setAccuracy(arrUnitList.optJSONObject(idx).optInt("accuracy"));
                                    units.add(unit);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The refresh runs even after an exception, so whatever was parsed is shown.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * A missing course extra falls back to App.getInstance().course. A missing or unparsable
     * jsonobject extra leaves courseJson null, then falls back to AppState.courseJson. Later code
     * reads both without null checks.
     */
    private void readIntent(final Intent intent) {

        this.course = (Course) intent.getSerializableExtra("course");

        this.courseJsonString = intent.getStringExtra("jsonobject");
        try {

            this.courseJson = new JSONObject(courseJsonString);
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (null == course) {

            this.course = App.getInstance().course;
        }

        if (null == courseJson) {

            this.courseJson = AppState.courseJson;
        }
    }

    private void initListView() {

       listView = (ListView) findViewById(R.id.listview);
        units = new ArrayList<Unit>();
        unitAdapter = new UnitAdapter(appContext, R.layout.item_select_unit, units);
        listView.setAdapter(unitAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The unit is stored both here and app-wide before the agreement check, so it is
                // already set when the agreement flow returns.
                DoExerciseAct.this.selectedUnit = App.getInstance().unit = (Unit) parent.getItemAtPosition(position);

                if(! AppState.agreementSigned) {

                    // If the agreement is unsigned and startSignAgreementIfNeeded returns false,
                    // the tap ends here with no exercise started.
                    if (!CourseEntryController.startSignAgreementIfNeeded(DoExerciseAct.this)) {

                        return;
                    }
                }

                // ignore repeated clicks within one second
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    // lastClickTime updates only when an exercise starts. Taps at 5000 and 5600 ms
                    // start once, and a third tap at 6200 ms (1200 after 5000) starts again.
                    DoExerciseAct.this.startExercise();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Branches on an integer read from courseJson. A value of 1 opens the exercise flow, -1 shows
     * the purchase dialog with the expired message, and anything else shows the upgrade dialog.
     */
    private void startExercise(){
        if (courseJson.optInt("") == 1){
            // An unset preference reads as the default, so the mode dialog appears until some
            // other value is stored under isorder. A stored value is used as isOrder directly.
            isOrder = userPrefs.getString("isorder","1111111");
            if(TextUtils.equals("1111111",isOrder)){
                TypeChooseDialog priorityChooseDialog = new TypeChooseDialog(appContext);
                priorityChooseDialog.setListener(this);
                priorityChooseDialog.show();
            }else {
                requestLastPaper();
            }
        } else if (courseJson.optInt("") == -1) {

            showBuyDialog(course, 99, "您的课程已过期", "", "");

        } else {

            showUpgradeDialog();
        }
    }
    /**
     * Asks the server for the paper last used in this course and unit. The answer goes to
     * lastPaperCallback.
     */
    private void requestLastPaper() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlastpaper");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("unitid", Checks.getUnitIdOrDefault("", selectedUnit), ParamPosition.BODY, false);
        request.addParam("type", "31", ParamPosition.BODY, false);
        request.addParam("videosource", "", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, lastPaperCallback);
    }

    /**
     * Dialog callback. Mode 1 sets isOrder to "1". Any other mode sets "0" and, the first time for
     * this user, shows the intro dialog. Its acknowledgement stores isFirstSmartBrush=false and
     * then continues.
     */
    @Override
    public void onChosen(int mode) {
        learnMode = mode;
        if (learnMode != 1){
            if (userPrefs.getBoolean("isFirstSmartBrush",true)){
                SmartBrushIntroDialog smartBrushIntroDialog = new SmartBrushIntroDialog(appContext);
                smartBrushIntroDialog.setOnKnownListener(new SmartBrushIntroDialog.OnKnownListener() {
                    @Override
                    public void onKnown() {
                        // commit writes synchronously, so the flag is saved before the request is
                        // sent.
                        userPrefs.edit().putBoolean("isFirstSmartBrush",false).commit();
                        isOrder = "0";
                        requestLastPaper();
                    }
                });
                smartBrushIntroDialog.show();
            }else {
                isOrder = "0";
                requestLastPaper();
            }
        }else {
            isOrder ="1";
            requestLastPaper();
        }
    }

    /**
     * 请求生成要学习的题库
     */
    private void requestNewPaper() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
        ApiRequest request2 = createBaseRequest("/loadnewpaper");
        showLoadingDialog("正在为您私人定制题库", false);
        request2.addParam("isorder", isOrder, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request2, newPaperCallback);
    }

    /**
     * Reloads the paper whose id came from the /getlastpaper response, through
     * recordPaperCallback.
     */
    private void requestRecordPaper(String paperId) {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadrecordpaper");
        ApiRequest request2 = createBaseRequest("/loadrecordpaper");
        request2.addParam("paperid", paperId, ParamPosition.BODY, false);
        showLoadingDialog("正在为您私人定制题库", false);
        CloudApiClient.getInstance().sendRequest(request2, recordPaperCallback);
    }

    /**
     * Builds the parameters that /loadnewpaper and /loadrecordpaper share with /getlastpaper:
     * session, user, course, unit (from selectedUnit through Checks.getUnitIdOrDefault) and type
     * "31". Callers add their own extra parameter.
     */
    private ApiRequest createBaseRequest(String path) {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, path);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("unitid", Checks.getUnitIdOrDefault("", selectedUnit), ParamPosition.BODY, false);
        request.addParam("type", "31", ParamPosition.BODY, false);
        request.addParam("videosource", "", ParamPosition.BODY, false);
        return request;
    }

}

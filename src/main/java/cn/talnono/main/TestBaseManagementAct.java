/*
 * Shows a course's practice hub: a list of study modules with a header of total questions done and
 * accuracy, and routes each tap to the right screen, paper request or purchase prompt. A
 * per-module status map (statusJson), taken from the launching intent or from
 * AppState.defaultStatus, decides which optional modules are listed and what a tap on each one
 * does. Network results come back either through onJsonResult, keyed by a request code, or through
 * SDK callbacks inside loadLastPaper and loadRecordPaper. Those callbacks hand UI work to
 * uiHandler. The one-tap wrong-answer practice chains loadLastPaper, then loadNewPaper or
 * loadRecordPaper, then QuestionActNew.
 */
package cn.talnono.main;

import com.prisavan.activities.ChangeTimeActivity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.question.KnowledgePointUnitAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.questionnew.MonthlyExamAct;
import cn.talnono.questionnew.QuestionActNew;
import cn.talnono.questionnew.SelectUnitActNew;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.MyListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CourseEntryController;
import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * Activity that builds the module list in onCreate and reacts to list taps, server replies and
 * returns from the exam-date screen.
 */
public class TestBaseManagementAct extends BaseActivity {

    // Icons that open without the upgrade check for logged-in users without VIP
    private static final int[] lockedIcons = { R.drawable.icon_person_brush, R.drawable.icon_person_wrong, R.drawable.icon_person_sat,
            R.drawable.icon_person_record, R.drawable.icon_person_mistakes, R.drawable.icon_person_collect, R.drawable.icon_person_note };
    /**
     * Parallel arrays: index i of typeCodes, typeTitles, typeIcons and typeDescriptions describe
     * one optional module, so all four must keep the same length and order. Each code is looked up
     * in statusJson as "m" plus the code; for example, "31" becomes key "m31".
     */
    private final String[] typeCodes = { "31", "30", "5", "6", "293", "17", "11", "46" };
    private final String[] typeTitles = { "智能刷题", "猜你会错", "模拟测试", "考前押题", "考前押题", "考点精解", "历年真题", "月度考试" };
    /**
     * Codes "6" and "293" share the custody icon, so the click handler must use learnType, not the
     * icon, to tell them apart.
     */
    private final int[] typeIcons = { R.drawable.icon_person_brush, R.drawable.icon_person_wrong, R.drawable.icon_person_test,
            R.drawable.icon_person_custody, R.drawable.icon_person_custody, R.drawable.icon_person_speak, R.drawable.icon_person_sat,
            R.drawable.icon_person_monthly_exam };
    private final String[] typeDescriptions = { "大数据分析用户数据，智能分配题库", "大数据预测可能会错的题，发现最有可能的失分考点", "仿照考试出题规则模拟测试，用于考前摸底", "考前精准预测，紧贴命题主线，考前最后冲刺", "考前精准预测，紧贴命题主线，考前最后冲刺", "重要考点详细解释与例题练习，用于系统", "历年考试真题再现，真实考察的仿真训练", "检查近一个月的学习成果，巩固学习" };

    private final int defaultMode = 3;

    private Course course;
    /**
     * Holds the module status values, such as "1", "2", "-1" or "3", under "m"-prefixed keys, plus
     * "changekaoqitimes". It is never null after readIntentExtras.
     */
    private JSONObject statusJson;
    private String jsonText;
    private MyListView listView;
    private ArrayList<HashMap<String, Object>> itemData;
    private SimpleAdapter adapter;
    private TextView shuatiCountText;
    private TextView accuracyText;
    /**
     * shuatiCount and accuracy are written in onJsonResult and read in uiHandler when it shows
     * them in the header.
     */
    private int shuatiCount;
    private String accuracy;
    private CourseEntryController syncTask;
    private TitleHomeFragment titleFragment;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. Posting to it is how the network callbacks reach the views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent only from onJsonResult case 0, after both header fields have been
            // filled.
            if (msg.what == 1) {
                shuatiCountText.setText("" + shuatiCount);
                accuracyText.setText(accuracy);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_base_management);
        // Must run before setupListView, because the list filter reads statusJson.
        readIntentExtras(getIntent());

        titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        if (course != null) {
            // The title stays unset when no course came from the intent or from App.
            titleFragment.setTitle(course.getCourseName());
        }
        setupListView();
        requestShuatiData();
    }

    private void readIntentExtras(Intent intent) {
        // Both extras are optional. A missing course falls back to the app-wide current course.
        course = (Course) intent.getSerializableExtra("course");
        jsonText = intent.getStringExtra("jsonobject");
        if (course == null) {
            course = App.getInstance().course;
        }
        try {
            // A missing or malformed "jsonobject" extra makes the constructor throw. The exception
            // is only logged, leaving statusJson null for the fallback below.
            statusJson = new JSONObject(jsonText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (statusJson == null) {
            statusJson = AppState.defaultStatus;
        }
    }

    private void requestShuatiData() {
        // Without a course there is no course id to send, so the header keeps its layout defaults.
        if (course == null) return;
        ApiRequest req = new ApiRequest(HttpMethod.POST_FORM, "/shuati/getShuatiDataTotal");
        req.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        req.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        req.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        // The trailing 0 is the code that onJsonResult switches on to fill the header.
        requestApiWithCode(req, "saapi", 0);
    }

    /**
     * Builds itemData in display order: first the optional modules that statusJson enables, then
     * four fixed entries that are always present.
     */
    private void setupListView() {
        shuatiCountText = (TextView) findViewById(R.id.shuaticount_text);
        accuracyText = (TextView) findViewById(R.id.accuracy_text);
        listView = (MyListView) findViewById(R.id.listview);
        itemData = new ArrayList<HashMap<String, Object>>();
        if (statusJson != null) {
            for (int i = 0; i < typeCodes.length; i++) {
                String learnType = typeCodes[i];
                String typeTitle = typeTitles[i];
                String description = typeDescriptions[i];
                int icon = typeIcons[i];
                String key = String.format("m%s", learnType);
                // A module is listed when its key exists and its value is anything but "0". With
                // {"m31":"1","m30":"0"}, only the first module is added; a module whose key is
                // absent is skipped too.
                if (statusJson.has(key) && !TextUtils.equals("0", statusJson.optString(key))) {
                    addItem(icon, typeTitle, learnType, description);
                }
            }
        }

        // Fixed entries still carry a learnType, which openSection uses as their status key, for
        // example "m7" for the mistakes entry.
        addItem(R.drawable.icon_person_record, "刷题记录", "10000", "可在这里查看你的每次刷题的记录");
        addItem(R.drawable.icon_person_mistakes, "我的错题", "7", "记录你答题的试题，再次练习，查漏补缺");
        addItem(R.drawable.icon_person_collect, "我的收藏", "12", "你收藏的试题都在这里");
        addItem(R.drawable.icon_person_note, "我的笔记", "13", "你添加过笔记的试题在这里");
        // Only the image, title and description keys are bound to views. The "learnType" value
        // stays in each map for the click handler to read.
        adapter = new SimpleAdapter(appContext, itemData, R.layout.item_test_base_management, new String[] { "itemImage", "itemText", "presentation" }, new int[] { R.id.itemImage, R.id.itemText, R.id.itemPresentation });

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    protected void onJsonResult(JSONObject result, int what) {
        super.onJsonResult(result, what);
        TestPaperNew tpn;
        switch (what) {
            case 0:
                // Strips the percent sign, so "87%" is shown as "87".
                accuracy = result.optString("accuracy").replace("%", "");
                shuatiCount = result.optInt("shuaticount");
                uiHandler.sendEmptyMessage(1);
                break;
            case 2:
                tpn = null;
                try {
                    // The parsed paper is stored on App before it is checked. If parsing throws,
                    // tpn stays null and the else branch runs.
                    tpn = App.getInstance().testPaper = TestPaperNew.parse(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String errMsg = result.optString("errmsg");
                // A paper counts as usable only when it has at least one question.
                if (tpn != null && tpn.getQuestionList().size() > 0) {
                    Intent intent = new Intent(appContext, QuestionActNew.class);
                    Unit unit = new Unit();
                    // Unit id -5 matches the "unitid" sent in the paper requests, so the question
                    // screen sees the same unit the paper was built for.
                    unit.setUnitid(-5);
                    App.getInstance().unit = unit;
                    intent.putExtra("learnType", "30");
                    startActivity(intent);
                } else {
                    // The server's error message is shown only while AppState reports no login.
                    if (!AppState.isLoggedIn) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errMsg);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each row is a map with four keys: three are shown by the adapter and "learnType" is used for
     * routing.
     */
    private void addItem(int icon, String title, String learnType, String pre) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("itemImage", icon);
        item.put("itemText", title);
        item.put("learnType", learnType);
        item.put("presentation", pre);
        itemData.add(item);
    }

    /**
     * Reads the module's status from "m" plus learnType, defaulting to "2" when the key is absent.
     * "1" opens the module, "-1" offers re-study of an expired course, and "2" offers purchase.
     * Any other value, such as "0" or "3", does nothing.
     */
    private void openSection(String title, String learnType) {
        String learnMode = "2";
        String key = String.format("m%s", learnType);
        if (statusJson == null) {
            showMessage("未知错误，建议更换课程后刷新");
            return;
        }
        if (statusJson.has(key)) {
            learnMode = statusJson.optString(key);
        }
        int learnTypeCode = -1;
        // Target screen and purchase message default to unit selection and the not-bought text.
        // Codes "17", "5" and "46" override them.
        Class<?> targetClass = SelectUnitAct.class;
        String message = "您尚未购买此课程，是否立即购买";
        if (TextUtils.equals(learnType, "17")) {
            // Code 4 is passed on to showBuyDialog as the upgrade kind for the knowledge-point
            // module. Other types keep -1.
            learnTypeCode = 4;
            targetClass = KnowledgePointUnitAct.class;
            message = " 您购买的班型没有此功能，建议您升级班型";
        } else if (TextUtils.equals(learnType, "5")) {
            targetClass = SelectUnitActNew.class;
        } else if (TextUtils.equals(learnType, "46")) {
            targetClass = MonthlyExamAct.class;
        }
        if (TextUtils.equals(learnMode, "1")) {
            // Wrong-answer practice fetches a paper instead of opening a screen, and goes through
            // loadLastPaper.
            if (TextUtils.equals(learnType, "30")) {
                loadLastPaper(learnType);
            } else {
                Intent intent = new Intent(appContext, targetClass);
                intent.putExtra("title", title);
                intent.putExtra("LearnType", learnType);
                startActivity(intent);
            }
        } else if (TextUtils.equals(learnMode, "-1")) {
            // Fixed code 99 is used for the expired-course dialog here and in openCustodyItem.
            showBuyDialog(course, 99, "您的课程已过期！", "申请重学", "取消");
        } else if (TextUtils.equals(learnMode, "2")) {
            showBuyDialog(course, learnTypeCode, message, "确认", "取消");
        }
    }

    /**
     * Asks the server whether an earlier paper of this type exists for unit -5. The SDK calls back
     * off the main thread, so every UI step is posted to uiHandler.
     */
    private void loadLastPaper(final String type) {
        if (course == null) return;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlastpaper");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("unitid", "-5", ParamPosition.BODY, false);
        request.addParam("type", type, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest arg0, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse res) {
                String result;
                try {
                    result = CloudApiClient.readResponse(res, arg0);
                    JSONObject resdata = new JSONObject(result);
                    final int errcode = resdata.optInt("errcode");
                    final String errmsg = resdata.optString("errmsg");
                    if (errcode == 0) {
                        final String paperId = resdata.optString("paperid");
                        // A paper id of "0" means there is nothing to resume, so a new paper is
                        // requested directly.
                        if (paperId.equals("0")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadNewPaper(type);
                                }
                            });
                        } else {
                            // When this returns true, the callback ends without a prompt and
                            // without loading any paper.
                            boolean is_validate = AppUtils.shouldSkipPrompt();
                            if (is_validate) {
                                return;
                            }
                            // Resources are read here so the posted runnable can build the dialog
                            // strings.
                            final Resources resources = getResources();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialogCancelable(resources.getString(R.string.app_alert), "是否导入最近一次的学习记录？", resources.getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int id, View v) {
                                            // Confirming resumes the earlier paper by its id;
                                            // cancelling requests a new one of the same type.
                                            loadRecordPaper(paperId, type);
                                        }
                                    }, resources.getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(int id, View v) {
                                            loadNewPaper(type);
                                        }
                                    }, true);
                                }
                            });
                        }
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reached when reading or parsing the response throws.
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses App's current course rather than the course field, and returns quietly when it is null.
     * The reply goes to onJsonResult case 2.
     */
    private void loadNewPaper(String type) {
		if (App.getInstance().course == null) {
			return;
		}
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(),ParamPosition.BODY,false);
		request.addParam("uid", App.getAccount(appContext).getUid(),ParamPosition.BODY,false);
		request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()),ParamPosition.BODY,false);
		request.addParam("unitid", "-5",ParamPosition.BODY,false);
		request.addParam("type", type,ParamPosition.BODY,false);
		request.addParam("videosource", "aly",ParamPosition.BODY,false);
		requestApiWithCode(request, "javaapi", 2);
	}

    /**
     * Loads the saved paper identified by paperId. The loading dialog shown below is dismissed in
     * both onFailure and onResponse.
     */
    private void loadRecordPaper(String paperId, String type) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadrecordpaper");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("unitid", "-5", ParamPosition.BODY, false);
        request.addParam("type", type, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("paperid", paperId, ParamPosition.BODY, false);
        showLoadingDialog("正在为您私人定制题库", false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest arg0, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse res) {
                dismissLoading();
                String result;
                try {
                    result = CloudApiClient.readResponse(res, arg0);
                    JSONObject resdata = new JSONObject(result);
                    final int errcode = resdata.optInt("errcode");
                    final String errmsg = resdata.optString("errmsg");
                    // 40051: session expired
                    if (40051 == errcode) {
                        // The session id is refreshed from the stored account before the reply is
                        // parsed.
                        setSessionId(App.getAccount(appContext).getSessionid());
                    }
                    App app = App.getInstance();
                    // A parse failure jumps to the catch block, which shows the generic JSON error
                    // instead of errmsg.
                    TestPaperNew tpn = TestPaperNew.parse(resdata);
                    app.testPaper = tpn;
                    // Same usability rule as onJsonResult: at least one question. Unlike that
                    // path, this intent marks the question screen as not in analysis mode.
                    if (tpn != null && tpn.getQuestionList().size() > 0) {
                        Intent intent = new Intent(appContext, QuestionActNew.class);
                        intent.putExtra("isAnalysisMode", false);
                        intent.putExtra("learnType", "30");
                        startActivity(intent);
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * Always opens SelectUnitActNew with the title and type, without checking statusJson.
     */
    private void openSelectUnit(String title, String learnType) {
        Intent intent = new Intent();
        intent.setClass(appContext, SelectUnitActNew.class);
        intent.putExtra("title", title);
        intent.putExtra("LearnType", learnType);
        startActivity(intent);
    }

    /**
     * Handles the custody module. Its status defaults to "0" when the key is absent, which falls
     * through to the expired-course dialog. "3" means the module has not been released yet, "1"
     * opens unit selection, and "2" offers an upgrade.
     */
    private void openCustodyItem(String title, String learnType) {
        String type = "0";
        String key = String.format("m%s", learnType);
        if (statusJson.has(key)) {
            type = statusJson.optString(key);
        }

        if (TextUtils.equals(type, "3")) {
            showAlertDialogWithCancel(null, "考前押题在您当次考试前20天推出，请先完成其它模块的学习", "修改考期", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int button, View view) {
                    // The exam date may be changed only while "changekaoqitimes" is 0. Request
                    // code 3 is handled in onActivityResult.
                    if (statusJson != null && statusJson.optInt("changekaoqitimes") == 0) {
                        Intent changtime = new Intent(appContext, ChangeTimeActivity.class);
                        startActivityForResult(changtime, 3);
                    } else {
                        showMessage("您已更换过考期了");
                    }
                }
            }, "取消", null);
        } else if (TextUtils.equals(type, "1")) {
            openSelectUnit(title, learnType);
        } else if (TextUtils.equals(type, "2")) {
            // Both custody codes, "6" and "293", map to upgrade kind 4. Any other code keeps -1.
            int lt = -1;
            if (TextUtils.equals(learnType, "6")) {
                lt = 4;
            } else if (TextUtils.equals(learnType, "293")) {
                lt = 4;
            }
            showBuyDialog(course, lt, " 您购买的班型没有此功能，建议您升级班型", "马上升级", "下次再说");
        } else {
            showBuyDialog(course, 99, "您的课程已过期！", "申请重学", "取消");
        }
    }

    /**
     * Routes taps by the row's icon resource id, after login and membership gating.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppState.isLoggedIn) {
                // Logged-out users continue only when startSignAgreementIfNeeded returns true.
                if (!CourseEntryController.startSignAgreementIfNeeded(TestBaseManagementAct.this)) {
                    return;
                }
            }
            @SuppressWarnings("unchecked")
            HashMap<String, Object> item = itemData.get(position);
            // The icon was stored as an Integer in addItem, so its string form parses back to the
            // resource id.
            int icon = Integer.valueOf(item.get("itemImage").toString());
            String title = item.get("itemText").toString();
            String learnType = item.get("learnType").toString();
            // binarySearch below needs lockedIcons in ascending order, and resource ids are not
            // declared in that order.
            Arrays.sort(lockedIcons);
            // A logged-in non-VIP user tapping an icon outside lockedIcons gets a purchase or
            // upgrade prompt and goes no further. Logged-out users skip this gate.
            if (Arrays.binarySearch(lockedIcons, icon) < 0 && AppState.isLoggedIn && !AppState.isVip) {
                if (icon == R.drawable.icon_person_custody) {
                    // Integer.parseInt("6") is 6, the same number as the custody learn-type code.
                    showBuyOrUpgradeDialog(Integer.parseInt("6"));
                } else if (icon == R.drawable.icon_person_speak) {
                    showBuyOrUpgradeDialog(3);
                } else {
                    showUpgradeDialog();
                }
                return;
            }

            switch (icon) {
                case R.drawable.icon_person_brush:
                    // Passes the current status map on as a string, so the next screen uses the
                    // same module states.
                    startActivity(new Intent(appContext, DoExerciseAct.class).putExtra("course", course).putExtra("jsonobject", statusJson.toString()));
                    break;

                case R.drawable.icon_person_test:
                    openSection(title, learnType);
                    break;

                case R.drawable.icon_person_custody:
                    if (TextUtils.equals("6", learnType)) {
                        openCustodyItem(title, learnType);
                    } else if (TextUtils.equals("293", learnType)) {
                        openSelectUnit(title, learnType);
                    }
                    break;

                case R.drawable.icon_person_speak:
                    openSection(title, learnType);
                    break;

                case R.drawable.icon_person_sat:
                    openSection(title, learnType);
                    break;

                case R.drawable.icon_person_monthly_exam:
                    // Monthly exam always uses code "46", so it checks "m46" and opens
                    // MonthlyExamAct when that is "1".
                    openSection(title, "46");
                    break;

                case R.drawable.icon_person_wrong:
                    // Skips openSection's status check and goes straight to paper loading.
                    loadLastPaper(learnType);
                    break;

                case R.drawable.icon_person_record:
                    startActivity(new Intent(appContext, StudyHistoryAct.class));
                    break;

                case R.drawable.icon_person_collect:
                    // The fixed entries pass their own code so openSection reads "m12", "m7" or
                    // "m13".
                    openSection(title, "12");
                    break;
                case R.drawable.icon_person_mistakes:
                    openSection(title, "7");
                    break;

                case R.drawable.icon_person_note:
                    openSection(title, "13");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On a successful return with code 3, from the exam-date screen, or 32767, the course is
     * re-checked. When the check replies, statusJson is replaced with AppState.defaultStatus on
     * the main thread. The list rows are not rebuilt, but later taps read the replaced status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 32767 || requestCode == 3) {
                syncTask = new CourseEntryController(this);
                syncTask.checkCourse(new ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest arg0, Exception arg1) {
                    }

                    @Override
                    public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusJson = AppState.defaultStatus;
                            }
                        });
                    }
                });
            }
        }
        // The base class still receives every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

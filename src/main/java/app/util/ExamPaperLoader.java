/*
 * Requests an exam paper from the server for the logged-in account and course, then opens the
 * screen that matches the reply. A caller builds the loader with course, unit, knowledge point and
 * learn type, and may set source, analysis mode and challenge data through the setters. It then
 * calls loadLastPaper, loadNewPaper or loadRecordPaper; each one shows a loading indicator and
 * posts through VolleyHttpUtil with a fresh listener pair stored in the fields. LastPaperListener
 * chooses between a new paper, the report screen or a prompt to resume through loadRecordPaper.
 * PaperListener stores the parsed paper in the selected category and starts the question screen,
 * and both turn certain error codes into purchase, agreement or login prompts.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;

import app.ui.BaseDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取对应的试卷
 */

public class ExamPaperLoader {

    /**
     * Host screen used for requests, dialogs, resources and starting activities. Every request and
     * response path calls into it.
     */
    public BaseApiActivity activity;
    /**
     * Sent as "from" only when non-empty. It is replaced through setStudyFrom.
     */
    public String studyFrom = "";//学习来源
    /**
     * Passed unchanged as an extra to both the report screen and the question screen.
     */
    public String isAnalysisMode = "0";//是否是解析模式
    /**
     * Sent as "type" on every request and forwarded as a string extra. A value of 31 adds the
     * order parameter to new-paper requests, and 13 adds studytype to the question screen.
     */
    public int learnType;
    public String zqTimer;
    public String zqTitle;
    public String zqQuestionNum;
    public String zqType;
    public String zqLevel;
    /**
     * The challenge fields are filled only by setZqInfo. They reach the question screen only when
     * zqId is non-empty.
     */
    public String zqId;
    public String typeTitle;
    /**
     * May start null. loadLastPaper and the report branch of LastPaperListener fill it from the
     * selected category's first course and keep that value.
     */
    public String courseId;
    public String unitId;//章节ID
    /**
     * Sent as kpid by loadLastPaper and loadNewPaper when non-empty. loadRecordPaper and
     * loadNewPaperWithOrder never send it.
     */
    public String kpId = "";//考点ID

    /**
     * Written only by loadNewPaper. When true, PaperListener finishes the host right after
     * starting the question screen.
     */
    public boolean finishOnStart = false;
    /**
     * These listener fields are overwritten on every request, so they hold the objects handed to
     * the most recent HTTP call.
     */
    public LastPaperListener lastPaperListener;
    public PaperListener paperListener;
    public PaperErrorListener errorListener;
    /**
     * Forwarded to the question screen only when learnType is 13.
     */
    public String studyType="";

    /**
     * The constructors differ only in which of unitId and kpId they set. Anything not passed keeps
     * its default: unitId null, kpId empty.
     */
    public ExamPaperLoader(BaseApiActivity activity, int learnType, String typeTitle, String courseId) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
    }

    /**
     * The parameter order differs from the other overloads: learnType comes last, and the third
     * string is unitId. The (int, String, String, String) overload takes kpId instead.
     */
    public ExamPaperLoader(BaseApiActivity activity, String typeTitle, String courseId, String unitId, int learnType) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.unitId = unitId;
    }

    public ExamPaperLoader(BaseApiActivity activity, int learnType, String typeTitle, String courseId, String kpId) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpId;
    }


    public ExamPaperLoader(BaseApiActivity activity, int learnType, String typeTitle, String courseId, String kpId, String unitId) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpId;
        this.unitId = unitId;
    }


    //恢复答卷
    public void loadRecordPaper(String paperId) {
        // Restores a saved paper by sending paperid and never kpid. The reply goes to
        // PaperListener, just as for a new paper, so on success it opens the question screen.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("paperid", paperId);
        params.put("type", learnType + "");
        if (studyFrom != null && !studyFrom.isEmpty()) {
            params.put("from", studyFrom);
        }
        // The indicator stays up until a listener runs, and every listener begins by calling
        // dismissDialogs.
        activity.showLoading(true);
        paperListener = new PaperListener();
        errorListener = new PaperErrorListener();
        VolleyHttpUtil.sendPostRequest(activity, this.getClass().getSimpleName(), App.baseUrl
                + "/study/loadrecordpaper", "【考点练习】获取答题报告或历史试卷"
                , params
                , paperListener
                , errorListener);

    }

    //获取上次学习试卷
    public void loadLastPaper(String unitId) {
        // The argument replaces the field before use, so passing null clears a unitId given to the
        // constructor or to setUnitId.
        this.unitId = unitId;
        // A null courseId falls back to the selected category's first course. The fallback stays
        // in the field for later requests.
        if (courseId == null) {
            courseId = App.loadSelectedCategory().firstCourse.getId();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("type", learnType + "");
        if (!TextUtils.isEmpty(kpId)) {
            params.put("kpid", kpId);
        }
        if (studyFrom != null && !studyFrom.isEmpty()) {
            params.put("from", studyFrom);
        }
        activity.showLoading(true);
        // The reply goes to LastPaperListener, which may in turn start a new-paper or record-paper
        // request.
        lastPaperListener = new LastPaperListener();
        errorListener = new PaperErrorListener();
        VolleyHttpUtil.sendPostRequest(activity, this.getClass().getSimpleName(), App.baseUrl
                + "/study/getLastPaper", "【考点练习】获取上次学习试卷"
                , params
                , lastPaperListener
                , errorListener);
    }

    public void loadNewPaper(boolean finishOnStart) {
        // Stored for PaperListener, which reads it when the reply arrives.
        this.finishOnStart = finishOnStart;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("type", learnType + "");
        // Only for learnType 31, the "isorder" value saved in the preferences store named "user_"
        // plus the uid is sent. It is skipped when empty or when it equals the default "1111111";
        // for example, an unset preference reads as the default, so nothing is sent.
        if (learnType == 31) {
            String orderKey = "user_" + App.loadAccount(activity).getUid();
            PrefsStore ps = new PrefsStore(activity, orderKey, Context.MODE_PRIVATE);
            String orderSate = ps.getString("isorder", "1111111");
            if (!TextUtils.equals("1111111", orderSate) && !TextUtils.isEmpty(orderSate)) {
                params.put("isorder", orderSate);
            }
        }
        if (!TextUtils.isEmpty(kpId)) {
            params.put("kpid", kpId);
        }
        if (studyFrom != null && !studyFrom.isEmpty()) {
            params.put("from", studyFrom);
        }
        activity.showLoading(true);
        paperListener = new PaperListener();
        errorListener = new PaperErrorListener();
        VolleyHttpUtil.sendPostRequest(activity, this.getClass().getSimpleName(), App.baseUrl
                + "/study/loadnewpaper", "【考点练习】获取新试卷"
                , params
                , paperListener
                , errorListener);

    }

    /**
     * Starts a new paper while keeping the host open. It is used when there is no earlier paper or
     * when the user declines to resume.
     */
    public void loadNewPaperKeepActivity() {
        loadNewPaper(false);
    }

    /**
     * Sends the same request as loadNewPaper with three differences. It reads the order value from
     * ExaminationPointExercisesActivity.orderState instead of preferences, sends no kpid, and
     * leaves finishOnStart at whatever value an earlier call set.
     */
    public void loadNewPaperWithOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("type", learnType + "");
        if (learnType == 31 && !TextUtils.equals("1111111", ExaminationPointExercisesActivity.orderState) && !TextUtils.isEmpty(ExaminationPointExercisesActivity.orderState)) {
            params.put("isorder", ExaminationPointExercisesActivity.orderState);
        }
        if (!TextUtils.isEmpty(studyFrom)) {
            params.put("from", studyFrom);
        }
        activity.showLoading(true);
        paperListener = new PaperListener();
        errorListener = new PaperErrorListener();
        VolleyHttpUtil.sendPostRequest(activity, this.getClass().getSimpleName(), App.baseUrl
                + "/study/loadnewpaper", "【考点练习】获取新试卷"
                , params
                , paperListener
                , errorListener);

    }

    //设置闯过信息
    public void setZqInfo(String zqTimer, String zqTitle, String zqQuestionNum, String zqType, String zqLevel, String zqId) {
        this.zqTimer = zqTimer;
        this.zqTitle = zqTitle;
        this.zqQuestionNum = zqQuestionNum;
        this.zqType = zqType;
        this.zqLevel = zqLevel;
        this.zqId = zqId;
    }

    //登录弹框
    public void showLoginDialog() {
        // Shows a full-screen dialog that cannot be cancelled. Its button opens the login-mode
        // screen, and its close icon finishes the host, so leaving the dialog always takes one of
        // those two paths.
        final Dialog dialog = new Dialog(activity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Must come before setContentView below, because Android only accepts window features
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // The window takes the display's full width and height in pixels, with decor padding
        // removed so the layout fills it.
        p.height = d.getHeight();   //高度设置为屏幕的1.0
        p.width = d.getWidth(); //宽度设置为屏幕的1.0
        window.setAttributes(p);
        v.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转登录界面
                Intent intent = new Intent(activity, ChooseLoginModeActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }

        });
        //关闭键
        v.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also finishes the host screen.
                activity.finish();
                dialog.dismiss();
            }
        });
        // 设置布局
        dialog.setContentView(v);
        dialog.show();
    }


    //获取上次试卷结果处理
    public class LastPaperListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            // Hides the loading indicator first, whatever the reply holds.
            activity.dismissDialogs();
            try {
                // Malformed JSON throws into the catch and shows the network-error toast. optInt
                // returns 0 when errcode is missing, so a reply without it takes the success
                // branch.
                JSONObject jsonResponse = new JSONObject(response.toString());
                int errcode = jsonResponse.optInt("errcode");
                String errmsg = jsonResponse.optString("errmsg");
                if (errcode == 0) {
                    final String paperId = jsonResponse.optString("paperid");
                    // A paperid of "0" starts a new paper and keeps the host open. Any other id is
                    // routed by CurState.
                    if (TextUtils.equals("0", paperId)) {//无上次学习记录
                        loadNewPaperKeepActivity();
                    } else {//有上次学习记录
                        String curState = jsonResponse.optString("CurState");
                        // CurState "1" opens the report screen for that paper, and "2" asks
                        // whether to resume. Any other value does nothing beyond hiding the
                        // indicator.
                        if (TextUtils.equals(curState, "1")) { // 为做完的
                            // Same fallback as in loadLastPaper, needed because the report screen
                            // receives courseId as an extra.
                            if (courseId == null) {
                                courseId = App.loadSelectedCategory().firstCourse.getId();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("learnType", learnType + "");
                            intent.putExtra("typetitle", typeTitle);
                            intent.putExtra("unitid", unitId);
                            intent.putExtra("reportPaperId", paperId);
                            intent.putExtra("isAnalysisMode", isAnalysisMode);
                            intent.putExtra("kpId", kpId);
                            intent.putExtra("courseId", courseId);
                            intent.setClass(activity, ReportActNew.class);
                            activity.startActivity(intent);
                        } else if (TextUtils.equals(curState, "2")) { // 为没做完的
                            Resources r = activity.getResources();
                            // Either button starts another request: confirm resumes this paperId
                            // through loadRecordPaper, and cancel loads a fresh paper.
                            activity.showTwoButtonAlertCancelable(null, "是否导入最近一次的学习记录？", r.getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    loadRecordPaper(paperId);
                                }
                            }, r.getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    loadNewPaperKeepActivity();
                                }
                            }, true);
                        }
                    }
                } else if (errcode == 10004) {

                    Resources r = activity.getResources();
                    // Code 10004 offers the purchase screen for the selected category's home
                    // course, and cancel only dismisses dialogs.
                    activity.showTwoButtonAlertCancelable(activity.getResources().getString(R.string.buy_course_title), activity.getResources().getString(R.string.buy_course_content), activity.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(activity, VIPCoursesActivity.class);
                            intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                            activity.startActivity(intent);
                        }
                    }, activity.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            activity.dismissDialogs();
                        }
                    }, true);
                } else if (errcode == 10003) {//未签署协议

                    Resources r = activity.getResources();
                    // Code 10003 offers the agreement screen with the current courseId and
                    // from=false, and the back button only dismisses dialogs.
                    activity.showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            activity.startActivity(new Intent(activity, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                        }
                    }, "返 回", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            activity.dismissDialogs();
                        }
                    }, true);

                } else {
                    // Any other code shows the server's errmsg. Unlike PaperListener, this
                    // listener has no login branch for 20004.
                    activity.showErrorMessage(errmsg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                activity.showToast(R.string.network_error);
            }
        }
    }

    //获取新试卷结果处理
    public class PaperListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            // Hides the loading indicator before handling the reply, matching LastPaperListener.
            activity.dismissDialogs();
            try {
                JSONObject jsonResponse = new JSONObject(response.toString());
                int errcode = jsonResponse.optInt("errcode");
                String errmsg = jsonResponse.optString("errmsg");
                if (errcode == 0) {
                    // The parsed paper travels through the shared selected-category object rather
                    // than the intent. The intent carries only identifiers and modes.
                    TestPaperNew tpn = TestPaperNew.parse(jsonResponse);
                    Intent intent = new Intent(activity, QuestionAct.class);
                    App.loadSelectedCategory().testPaper = tpn;
                    intent.putExtra("isAnalysisMode", isAnalysisMode);
                    intent.putExtra("learnType", learnType + "");
                    intent.putExtra("typetitle", typeTitle);
                    intent.putExtra("unitid", unitId);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("kpId", kpId);
                    // Challenge extras are added as a group, only when setZqInfo supplied a
                    // non-empty zqId.
                    if (zqId != null && !zqId.isEmpty()) {
                        intent.putExtra("zqId", zqId);
                        intent.putExtra("zqtimer", zqTimer);
                        intent.putExtra("zqlevel", zqLevel);
                        intent.putExtra("zqquestionNum", zqQuestionNum);
                        intent.putExtra("zqtitle", zqTitle);
                        intent.putExtra("zqtype", zqType);
                    }
                    if(learnType==13){
                        intent.putExtra("studytype", studyType);
                    }
                    activity.startActivity(intent);

                    // The host is finished only after the next screen has been started, and only
                    // when loadNewPaper(true) set the flag.
                    if (finishOnStart) {
                        activity.finish();
                    }
                } else if (errcode == 10004) {
                    // Same purchase prompt as LastPaperListener: confirm opens the purchase screen
                    // for the home course's category.
                    activity.showTwoButtonAlertCancelable(activity.getResources().getString(R.string.buy_course_title), activity.getResources().getString(R.string.buy_course_content), activity.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(activity, VIPCoursesActivity.class);
                            intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                            activity.startActivity(intent);
                        }
                    }, activity.getResources().getString(R.string.buy_course_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            activity.dismissDialogs();
                        }
                    }, true);
                } else if (errcode == 10003) {//未签署协议
                    // Same agreement prompt as LastPaperListener, passing the current courseId.
                    activity.showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            activity.startActivity(new Intent(activity, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                        }
                    }, "返 回", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            activity.dismissDialogs();
                        }
                    }, true);
                } else if (errcode == 20004) {//需要登录
                    // Code 20004 opens the full-screen login dialog, which either leads to login
                    // or finishes the host.
                    showLoginDialog();
                } else {
                    activity.showErrorMessage(errmsg);
                }
            } catch (Exception e) {
                // Parsing or intent errors here fall back to the network-error toast, and no
                // screen is started.
                e.printStackTrace();
                activity.showToast(R.string.network_error);
            }
        }
    }


    /**
     * Handles transport failures for all three request kinds the same way, without retrying.
     */
    public class PaperErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Hides the indicator shown by the request so the host is not left blocked.
            activity.dismissDialogs();
            activity.showToast(R.string.network_error);
        }
    }

    /**
     * Returns this so setters can chain before a load call, e.g. new ExamPaperLoader(a, t, title,
     * c).setStudyFrom(src).loadNewPaper(true).
     */
    public ExamPaperLoader setStudyFrom(String grom) {
        this.studyFrom = grom;
        return this;
    }

    /**
     * Chainable like setStudyFrom. The value only changes the analysis-mode extra passed to the
     * report and question screens.
     */
    public ExamPaperLoader setIsAnalysisMode(String isAnalysisMode) {
        this.isAnalysisMode = isAnalysisMode;
        return this;
    }

    /**
     * loadLastPaper overwrites this value with its own argument. The other loaders send it as
     * given.
     */
    public ExamPaperLoader setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }


}

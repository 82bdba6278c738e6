/*
 * Routes a tap on a home-screen module to the screen that fits the current course in MainAct.
 * handleClick first runs the sign-agreement and expiry gates, then switches on the module code.
 * Some codes open a page at once. Others read a per-module status string from the home fragment's
 * homeConfig to choose between opening the page, a buy or upgrade dialog, or an expiry dialog. The
 * rest first call the server through CloudApiClient, whose callbacks post messages and dialogs
 * through the activity's messageHandler. The paper chain runs getlastpaper, then loadnewpaper or
 * loadrecordpaper, and passes the parsed paper to QuestionActNew through the App instance.
 * openModuleActivity is a second entry point that opens list or management pages instead.
 */
package app.util;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.MyQuestionsAct;
import cn.talnono.baijiayun.activity.BJYTvActivity;
import cn.talnono.baijiayun.activity.BjyViewVideoActNew;
import cn.talnono.domain.ShowModuleToHome;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import com.prisavan.activities.ChangeTimeActivity;
import com.prisavan.activities.LiveHomeActivity;
import cn.talnono.main.DoExerciseAct;
import cn.talnono.main.LiveListAct;
import cn.talnono.main.MainAct;
import cn.talnono.main.StudyHistoryAct;
import cn.talnono.main.TestBaseManagementAct;
import cn.talnono.main.VideoListAct;
import cn.talnono.question.KnowledgePointUnitAct;
import cn.talnono.question.PerformanceReportAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.questionnew.MonthlyExamAct;
import cn.talnono.questionnew.QuestionActNew;
import cn.talnono.questionnew.SelectUnitActNew;
import cn.talnono.questionnew.ViewVideoActNew;
import cn.talnono.tvnew.TvAct;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.net.CloudApiClient;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 模块点击处理工具类
 * 负责处理首页模块点击后的各种跳转逻辑
 */
public class ModuleClickHandler {
    /**
     * Host activity. Its homeFragment supplies isFreeMode, isExpired, homeConfig and
     * currentCourse. It also shows every dialog and message, starts every page, and owns the
     * messageHandler that network callbacks post to.
     */
    private MainAct activity;
    /**
     * Module entry whose getModule code, such as "m5", picks the switch branch in both entry
     * points, and whose getTitle is passed on as the "title" extra.
     */
    private ShowModuleToHome module;

    /**
     * Neither argument is checked here. Both are read on every call to handleClick and
     * openModuleActivity.
     */
    public ModuleClickHandler(ShowModuleToHome module, MainAct activity) {
        this.activity = activity;
        this.module = module;
    }

    /**
     * 处理模块点击事件
     * 统一入口，根据模块类型分发到不同的处理方法
     */
    public void handleClick() {
        // 检查试用模式或签约状态
        if (!activity.homeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(activity)) {
            // Only non-free users reach this check. When startSignAgreementIfNeeded returns false,
            // the click stops with no other feedback from this method.
            return;
        }

        // 检查课程是否过期
        if (activity.homeFragment.isExpired) {
            // An expired course is caught here before any module logic runs, so no branch below
            // opens a page for it. Dialog code 99 with the retake text is used for every expiry
            // case in this class.
            activity.showBuyDialog(activity.homeFragment.currentCourse, 99,
                    "您的课程已过期！", "申请重学", "取消");
            return;
        }

        String title = module.getTitle();
        // Every "m" is stripped, so "m293" gives "293" and "m5" gives "5". Some branches pass this
        // id on, others pass a literal.
        String moduleId = module.getModule().replace("m", "");

        // 根据模块类型分发处理
        switch (module.getModule()) {
            // The switch compares the full prefixed code. Any code not listed falls to default,
            // which asks the server for a video source.
            case "m293":
                openTimePlanning(title, moduleId);
                break;
            case "m5":
                openCourseUnit(title, moduleId);
                break;
            // m7, m12, m13 and m46 pass literal ids that equal the stripped id, so the result is
            // the same as passing moduleId.
            case "m7":
                openCourseUnit(title, "7");
                break;
            case "m11":
                openCourseUnit(title, moduleId);
                break;
            case "m12":
                openCourseUnit(title, "12");
                break;
            case "m13":
                openCourseUnit(title, "13");
                break;
            case "m46":
                openCourseUnit(title, "46");
                break;
            case "m31":
                openExerciseRecord();
                break;
            case "m75":
                openLearningReport();
                break;
            case "m76":
                openLearningHistory();
                break;
            case "m22":
                openMyQuestions();
                break;
            case "m30":
                // m30 skips the homeConfig status check and goes straight to the last-paper
                // request, sending type "30".
                loadLastPaper(moduleId);
                break;
            case "m6":
                // 试用模式下提示
                if (activity.homeFragment.isFreeMode && !activity.homeFragment.isExpired) {
                    // In free mode this shows the upgrade dialog with code 6 instead of opening
                    // the module. m18, m23 and m17 use the same gate and the same code 6.
                    activity.showBuyOrUpgradeDialog(Integer.parseInt("6"));
                    return;
                }
                openPaidModule(title, moduleId);
                break;
            case "m14":
                // m14 and m36 fetch the video source with no free-mode gate. m18 and m23 take the
                // same path only after passing the gate.
                loadModuleVideoSource(moduleId, title);
                break;
            case "m18":
                if (activity.homeFragment.isFreeMode && !activity.homeFragment.isExpired) {
                    activity.showBuyOrUpgradeDialog(Integer.parseInt("6"));
                    return;
                }
                loadModuleVideoSource(moduleId, title);
                break;
            case "m23":
                if (activity.homeFragment.isFreeMode && !activity.homeFragment.isExpired) {
                    activity.showBuyOrUpgradeDialog(Integer.parseInt("6"));
                    return;
                }
                loadModuleVideoSource(moduleId, title);
                break;
            case "m36":
                loadModuleVideoSource(moduleId, title);
                break;
            case "m17":
                // 知识点测试
                if (activity.homeFragment.isFreeMode && !activity.homeFragment.isExpired) {
                    activity.showBuyOrUpgradeDialog(Integer.parseInt("6"));
                    return;
                }
                openCourseUnit(title, moduleId);
                break;
            // m25 does nothing on a tap. openModuleActivity treats it the same way.
            case "m25":
                break;
            case "m26":
                openLiveModule(title);
                break;
            default:
                // 其他自定义模块
                loadModuleVideoSource(moduleId, title);
                break;
        }
    }

    /**
     * 打开选择单元页面
     */
    private void openTimePlanning(String title, String moduleId) {
        // Opens SelectUnitActNew without reading homeConfig. LearnType carries the stripped id,
        // for example "293" for m293.
        Intent intent = new Intent();
        intent.setClass(activity, SelectUnitActNew.class);
        intent.putExtra("title", title);
        intent.putExtra("LearnType", moduleId);
        activity.startActivity(intent);
    }

    /**
     * 付费模块（考前押题）
     */
    private void openPaidModule(String title, String moduleId) {
        // The key is always "m6", whatever moduleId holds. The status defaults to "0", which
        // matches no branch below, so a missing key makes the tap do nothing.
        String key = String.format("m%s", 6);
        String status = "0";
        if (activity.homeFragment.homeConfig == null) {
            activity.showMessage("未知错误，建议更换课程后刷新");
            return;
        }
        if (activity.homeFragment.homeConfig.has(key)) {
            status = activity.homeFragment.homeConfig.optString(key);
        }

        // Status values: "3" asks the user to change the exam date, "1" opens the unit page, "2"
        // offers an upgrade and "-1" shows the expiry dialog. Any other value does nothing.
        if (TextUtils.equals(status, "3")) {
            // 需要修改考期
            activity.showAlertDialogWithCancel(null,
                    "考前押题在您当次考试前20天推出，请先完成其它模块的学习",
                    "修改考期", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int resId, View view) {
                            // homeConfig is checked again inside the button callback because it is
                            // read when the button is pressed, not when the dialog was built.
                            // optInt returns 0 for a missing "changekaoqitimes", so a missing
                            // count allows the change. The date page is started for a result with
                            // request code 1.
                            if (activity.homeFragment.homeConfig != null &&
                                    activity.homeFragment.homeConfig.optInt("changekaoqitimes") == 0) {
                                Intent intent = new Intent(activity, ChangeTimeActivity.class);
                                activity.startActivityForResult(intent, 1);
                            } else {
                                activity.showMessage("您已更换过考期了");
                            }
                        }
                    }, "取消", null);
        } else if (TextUtils.equals(status, "1")) {
            // 可以使用
            Intent intent = new Intent(activity, SelectUnitActNew.class);
            intent.putExtra("title", title);
            // LearnType is fixed at "6" here, rather than taken from moduleId.
            intent.putExtra("LearnType", 6 + "");
            activity.startActivity(intent);
        } else if (TextUtils.equals(status, "2")) {
            // 需要升级
            int needUpgrade = TextUtils.equals(moduleId, "6") ? 4 : -1;
            activity.showBuyDialog(activity.homeFragment.currentCourse, needUpgrade,
                    " 您购买的班型没有此功能，建议您升级班型", "马上升级", "下次再说");
        } else if (TextUtils.equals(status, "-1")) {
            // 已过期
            activity.showBuyDialog(activity.homeFragment.currentCourse, 99,
                    "您的课程已过期！", "申请重学", "取消");
        }
    }

    /**
     * 章节/课程单元模块
     */
    private void openCourseUnit(String title, String moduleId) {
        // The key is rebuilt from the id, so "17" gives "m17". The status defaults to "2", so a
        // module missing from homeConfig leads to the purchase prompt rather than opening.
        String key = String.format("m%s", moduleId);
        String status = "2";
        String showException = "您尚未购买此课程，是否立即购买";
        // SelectUnitAct is kept for every id not matched below, such as "7", "11", "12" and "13".
        Class cls = SelectUnitAct.class;
        int needUpgrade = -1;

        if (activity.homeFragment.homeConfig == null) {
            activity.showMessage("未知错误，建议更换课程后刷新");
            return;
        }

        if (activity.homeFragment.homeConfig.has(key)) {
            status = activity.homeFragment.homeConfig.optString(key);
        }

        // 特殊处理知识点练习
        if (TextUtils.equals(moduleId, "17")) {
            // Knowledge-point practice opens its own unit page. It also switches the "2" status
            // prompt to an upgrade message with code 4, where other modules prompt a purchase with
            // -1.
            cls = KnowledgePointUnitAct.class;
            needUpgrade = 4;
            showException = " 您购买的班型没有此功能，建议您升级班型";
        } else if (TextUtils.equals(moduleId, "5")) {
            // 使用新版选择单元页
            cls = SelectUnitActNew.class;
        } else if (TextUtils.equals(moduleId, "46")) {
            // 月度测试
            cls = MonthlyExamAct.class;
        }

        // 根据权限状态执行不同操作
        if (TextUtils.equals(status, "1")) {
            // With status "1", id "30" loads the last paper instead of starting cls. Status "-1"
            // shows expiry, "2" shows the buy or upgrade dialog built above, and any other value
            // does nothing.
            if (TextUtils.equals(moduleId, "30")) {
                // 直接加载最近试卷
                loadLastPaper(moduleId);
            } else {
                Intent intent = new Intent(activity, cls);
                intent.putExtra("title", title);
                intent.putExtra("LearnType", moduleId);
                activity.startActivity(intent);
            }
        } else if (TextUtils.equals(status, "-1")) {
            // 已过期
            activity.showBuyDialog(activity.homeFragment.currentCourse, 99,
                    "您的课程已过期！", "申请重学", "取消");
        } else if (TextUtils.equals(status, "2")) {
            // 提示购买或升级
            activity.showBuyDialog(activity.homeFragment.currentCourse, needUpgrade,
                    showException, "确认", "取消");
        }
    }

    /**
     * 我的题目
     */
    private void openMyQuestions() {
        activity.startActivity(new Intent(activity, MyQuestionsAct.class));
    }

    /**
     * 加载最近一次试卷
     */
    private void loadLastPaper(String type) {
        // Returns silently when no course is set, since the course id is read from it below.
        if (App.getInstance().course == null) return;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlastpaper");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        // The three paper requests send the same fixed unitid "-5" and videosource "aly". Type is
        // the module id, "30" from handleClick.
        request.addParam("unitid", "-5", ParamPosition.BODY, false);
        request.addParam("type", type, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);

        // The request is asynchronous. On failure only the loading indicator is dismissed, and the
        // user sees no message.
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                activity.dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject result = new JSONObject(json);
                    // optInt returns 0 when "errcode" is missing, so a body without it is treated
                    // as success.
                    int errcode = result.optInt("errcode");
                    final String msg = result.optString("errmsg");

                    if (0 == errcode) {
                        final String paperid = result.optString("paperid");
                        // A paperid of "0" means there is no saved paper, so a new one is
                        // requested. Any other id leads to the resume prompt below.
                        if (paperid.equals("0")) {
                            // 没有保存的试卷，加载新试卷
                            activity.messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadNewPaper(type);
                                }
                            });
                        } else {
                            // 有保存的试卷，询问是否导入
                            if (AppUtils.shouldSkipPrompt()) {
                                // When shouldSkipPrompt is true, neither the prompt nor any paper
                                // load happens for this tap.
                                return;
                            }
                            final Resources res = activity.getResources();
                            activity.messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Confirm resumes the saved paper by its id. Cancel discards
                                    // the choice and requests a fresh paper of the same type.
                                    activity.showAlertDialogCancelable(
                                            res.getString(R.string.app_alert),
                                            "是否导入最近一次的学习记录？",
                                            res.getString(R.string.app_confirm),
                                            new BaseDialog.ButtonCallback() {
                                                @Override
                                                public void onButtonClick(int resId, View view) {
                                                    loadRecordPaper(paperid, type);
                                                }
                                            },
                                            res.getString(R.string.app_cancel),
                                            new BaseDialog.ButtonCallback() {
                                                @Override
                                                public void onButtonClick(int resId, View view) {
                                                    loadNewPaper(type);
                                                }
                                            },
                                            true);
                                }
                            });
                        }
                    } else {
                        // A non-zero errcode shows the server's errmsg text, posted through
                        // messageHandler.
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showMessage(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure to read or parse the body ends here and shows the generic
                    // unknown_json message.
                    e.printStackTrace();
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载新试卷
     */
    private void loadNewPaper(String type) {
        // Returns silently without a course, since courseid is read from it below; loadRecordPaper
        // lacks this guard.
        if (App.getInstance().course == null) return;
        // The parameters match the getlastpaper request, so the same course and type select the
        // new paper.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("unitid", "-5", ParamPosition.BODY, false);
        request.addParam("type", type, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                activity.dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    // Unlike the other responses in this class, this body is percent-decoded as
                    // UTF-8 before parsing. For example "%7B" becomes "{".
                    JSONObject result = new JSONObject(URLDecoder.decode(json, "utf-8"));
                    final String msg = result.optString("errmsg");

                    // The parsed paper is stored on App.getInstance().testPaper, and no paper
                    // extra is put on the intent, so the question page gets it through the App
                    // instance. A null paper or an empty question list counts as no paper.
                    App.getInstance().testPaper = TestPaperNew.parse(result);
                    if (App.getInstance().testPaper != null && App.getInstance().testPaper.getQuestionList().size() > 0) {
                        Intent intent = new Intent(activity, QuestionActNew.class);
                        Unit unit = new Unit();
                        // App's current unit is set to id -5, matching the unitid sent, and the
                        // page is opened with learnType "30".
                        unit.setUnitid(-5);
                        App.getInstance().unit = unit;
                        intent.putExtra("learnType", "30");
                        activity.startActivity(intent);
                    } else {
                        // In free mode an empty result shows nothing. Otherwise the server's
                        // errmsg is shown.
                        if (!activity.homeFragment.isFreeMode) {
                            activity.messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showMessage(msg);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载历史记录试卷
     */
    private void loadRecordPaper(final String paperid, String type) {
        // Sends the same parameters as the other paper calls, plus the paperid chosen from the
        // getlastpaper reply.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadrecordpaper");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("unitid", "-5", ParamPosition.BODY, false);
        request.addParam("type", type, ParamPosition.BODY, false);
        request.addParam("videosource", "aly", ParamPosition.BODY, false);
        request.addParam("paperid", paperid, ParamPosition.BODY, false);

        // The loading dialog is shown just before sending and is dismissed in both callbacks.
        activity.showLoadingDialog("正在为您私人定制题库", false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                activity.dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                activity.dismissLoading();
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject result = new JSONObject(json);
                    int errcode = result.optInt("errcode");
                    final String msg = result.optString("errmsg");

                    if (40051 == errcode) {
                        // For errcode 40051 the activity's session id is reset from the stored
                        // account. Parsing still goes on, so a paper in the same body is still
                        // used.
                        activity.setSessionId(App.getAccount(activity).getSessionid());
                    }

                    // Opens the question page with learnType "31" and isAnalysisMode false. Unlike
                    // loadNewPaper, App's unit is left as it was.
                    App.getInstance().testPaper = TestPaperNew.parse(result);
                    if (App.getInstance().testPaper != null && App.getInstance().testPaper.getQuestionList().size() > 0) {
                        Intent intent = new Intent(activity, QuestionActNew.class);
                        intent.putExtra("isAnalysisMode", false);
                        intent.putExtra("learnType", "31");
                        activity.startActivity(intent);
                    } else {
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showMessage(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // As in the other handlers, a parse error here shows an error message to the
                    // user.
                    e.printStackTrace();
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载模块视频源（根据视频源类型跳转不同页面）
     *
     * @param moduleId 模块ID
     * @param title    模块标题
     */
    private void loadModuleVideoSource(final String moduleId, final String title) {
        if (App.getInstance().course == null) {
            return;
        }
        // Only the module id and the course id are sent. No session or uid goes with this request.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/video/getModuleVideoSource");
        request.addParam("module", moduleId, ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                activity.dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                activity.dismissLoading();
                try {
                    String json = CloudApiClient.readResponse(response, request);
                    JSONObject result = new JSONObject(json);
                    int errcode = result.optInt("errcode");
                    if (errcode == 0) {
                        // optInt gives 0 for a missing "videosource". The value and the module are
                        // then posted to openModuleByType on messageHandler.
                        int videosource = result.optInt("videosource");
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                openModuleByType(videosource, moduleId, title);
                            }
                        });
                    } else {
                        // A non-zero errcode shows the server's errmsg.
                        final String errmsg = result.optString("errmsg");
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showMessage(errmsg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据视频源类型打开对应模块页面
     *
     * @param videosource 视频源类型
     * @param moduleId    模块ID
     */
    private void openModuleByType(int videosource, String moduleId, String title) {
        // moduleId is the stripped id, for example "14". Ids 36, 18 and 23 take the same path as
        // default, into openVideoModule.
        switch (moduleId) {
            case "36":
            case "18":
            case "23":
                openVideoModule(videosource, title, moduleId);
                break;
            case "14":
                // The "14" branch does not read homeConfig. videosource 1 opens TvAct, 3 opens
                // BJYTvActivity, and any other value does nothing.
                if (videosource == 1) {
                    activity.startActivity(new Intent(activity, TvAct.class));
                    break;
                }
                if (videosource == 3) {
                    activity.startActivity(new Intent(activity, BJYTvActivity.class));
                }
                break;
            default:
                openVideoModule(videosource, title, moduleId);
                break;
        }
    }

    /**
     * 直播模块
     */
    private void openLiveModule(String title) {
        // The static MainAct.currentExam must be set, because its id is passed as "categoryid".
        // Without it the tap does nothing.
        if (MainAct.currentExam == null) {
            return;
        }
        // A null config shows a message, as in openCourseUnit; "-1" is expired, "1" or "2"
        // open the live home, and other values do nothing.
        if (activity.homeFragment.homeConfig == null) {
            activity.showMessage("未知错误，建议更换课程后刷新");
            return;
        }
        // optString returns "" for a missing "m26", which is neither "-1", "1" nor "2", so nothing
        // opens.
        String m = activity.homeFragment.homeConfig.optString("m26");
        if (TextUtils.equals(m, "-1")) {
            activity.showBuyDialog(activity.homeFragment.currentCourse, 99,
                    "您的课程已过期！", "申请重学", "取消");
        } else {
            if (TextUtils.equals(activity.homeFragment.homeConfig.optString("m26"), "1")) {
                Intent intent = new Intent(activity, LiveHomeActivity.class).putExtra("fromFindFragment", true)
                        .putExtra("course", App.getInstance().course).putExtra("title", title).putExtra("categoryid", MainAct.currentExam.getId());
                activity.startActivity(intent);
            } else if (TextUtils.equals(activity.homeFragment.homeConfig.optString("m26"), "2")) {
                Intent intent = new Intent(activity, LiveHomeActivity.class).putExtra("fromFindFragment", true)
                        .putExtra("title", title).putExtra("course", App.getInstance().course).
                                putExtra("categoryid", MainAct.currentExam.getId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 视频模块（根据videosource跳转到不同页面）
     *
     * @param videosource 视频源类型，为 3 时使用百家云播放页
     * @param title       模块标题
     * @param moduleId    模块ID
     */
    private void openVideoModule(int videosource, String title, String moduleId) {
        // Works like openCourseUnit: the key is "m" plus the id, and the status defaults to "2"
        // when homeConfig lacks it.
        String key = String.format("m%s", moduleId);
        String status = "2";
        Class cls = ViewVideoActNew.class;

        // 判断视频来源
        if (videosource == 3) {
            // Only videosource 3 picks the BJY player page. Every other value, including the 0
            // given for a missing field, keeps ViewVideoActNew.
            cls = BjyViewVideoActNew.class;
        }
        if (activity.homeFragment.homeConfig == null) {
            activity.showMessage("未知错误，建议更换课程后刷新");
            return;
        }
        if (activity.homeFragment.homeConfig.has(key)) {
            status = activity.homeFragment.homeConfig.optString(key);
        }
        // Statuses "1" and "2" both open the player, and the status goes with it as the "power"
        // extra. "-1" shows expiry, and any other value does nothing.
        if (TextUtils.equals(status, "1")) {
            activity.startActivity(new Intent(activity, cls)
                    .putExtra("title", title)
                    .putExtra("LearnType", moduleId)
                    .putExtra("power", status));
        } else if (TextUtils.equals(status, "-1")) {
            // 已过期
            activity.showBuyDialog(activity.homeFragment.currentCourse, 99,
                    "您的课程已过期！", "申请重学", "取消");
        } else if (TextUtils.equals(status, "2")) {
            activity.startActivity(new Intent(activity, cls)
                    .putExtra("title", title)
                    .putExtra("LearnType", moduleId)
                    .putExtra("power", status));
        }
    }

    /**
     * 刷题记录模块
     */
    private void openExerciseRecord() {
        // Needs homeConfig because the whole config is passed as a JSON string in the "jsonobject"
        // extra.
        if (activity.homeFragment.homeConfig == null) {
            activity.showMessage("未知错误，建议更换课程后刷新");
            return;
        }
        Intent intent = new Intent(activity, DoExerciseAct.class)
                .putExtra("course", activity.homeFragment.currentCourse)
                .putExtra("jsonobject", activity.homeFragment.homeConfig.toString());
        activity.startActivity(intent);
    }

    /**
     * 学习报告
     */
    private void openLearningReport() {
        // The course name and id are read from currentCourse and sent as strings. This method does
        // not read homeConfig.
        activity.startActivity(new Intent(activity, PerformanceReportAct.class)
                .putExtra("courseName", String.valueOf(activity.homeFragment.currentCourse.getCourseName()))
                .putExtra("courseid", String.valueOf(activity.homeFragment.currentCourse.getCourseId())));
    }

    /**
     * 学习历程
     */
    private void openLearningHistory() {
        activity.startActivity(new Intent(activity, StudyHistoryAct.class));
    }


    /**
     * 打开模块对应的列表/管理页面
     */
    public void openModuleActivity() {
        // Applies the same sign-agreement and expiry gates as handleClick, in the same order.
        if (!activity.homeFragment.isFreeMode && !CourseEntryController.startSignAgreementIfNeeded(activity)) {
            return;
        }
        if (activity.homeFragment.isExpired) {
            activity.showBuyDialog(activity.homeFragment.currentCourse, 99,
                    "您的课程已过期！", "申请重学", "取消");
            return;
        }
        String key = module.getModule();
        // A null homeConfig is allowed only for m75, m22 and m25, because those branches never
        // read it. Every other branch calls homeConfig.toString().
        if (activity.homeFragment.homeConfig == null && !key.equals("m75") && !key.equals("m22") && !key.equals("m25")) {
            activity.showMessage("未知错误，建议更换课程后刷新");
            return;
        }
        switch (module.getModule()) {
            case "m75":
                // Same report page and extras as openLearningReport.
                activity.startActivity(new Intent(activity, PerformanceReportAct.class)
                        .putExtra("courseName", String.valueOf(activity.homeFragment.currentCourse.getCourseName()))
                        .putExtra("courseid", String.valueOf(activity.homeFragment.currentCourse.getCourseId())));
                break;
            case "m22":
                // 我的题目
                activity.startActivity(new Intent(activity, MyQuestionsAct.class));
                break;
            case "m25":
                break;
            case "m26":
                // 直播列表
                activity.startActivity(new Intent(activity, LiveListAct.class)
                        .putExtra("course", activity.homeFragment.currentCourse)
                        .putExtra("jsonobject", activity.homeFragment.homeConfig.toString()));
                break;
            case "m31":
            case "m5" :
            case "m6":
            case "m7":
            case "m11":
            case "m12":
            case "m13":
            case "m17":
            case "m30":
            case "m46":
            case "m76":
                // Exercise, paper and history codes all open one management page with the same
                // course and config extras.
                activity.startActivity(new Intent(activity, TestBaseManagementAct.class)
                        .putExtra("course", activity.homeFragment.currentCourse)
                        .putExtra("jsonobject", activity.homeFragment.homeConfig.toString()));
                break;
            case "m14":
            case "m18":
            case "m23":
            case "m36":
            default:
                // Video codes and any unlisted code open the video list, so new module codes land
                // here by default.
                activity.startActivity(new Intent(activity, VideoListAct.class)
                        .putExtra("course", activity.homeFragment.currentCourse)
                        .putExtra("jsonobject", activity.homeFragment.homeConfig.toString()));
                break;
        }
    }
}

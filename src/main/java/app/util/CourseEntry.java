/*
 * Turns a module type code into navigation from the host activity. A caller builds the entry with
 * a type, title and host, and may set course, category, find-tab or course-list data. It then
 * calls openModule, which switches on the type. Each case either fills an Intent and starts an
 * activity, launches a WeChat mini program, loads an exam paper, uploads selected courses, or
 * first asks the server about the user's rights through checkUserPower. The permission reply
 * either opens the pre-exam question page or shows a tip dialog from showPurchaseDialog and
 * showTipDialog, whose confirm button leads to the signing or purchase pages.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import app.config.WechatConfig;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ClosedPassVolumeActivity;
import com.prisavan.activities.DailyPracticeActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.FreeCollarActivity;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.HomeLiveModuleActivity;
import com.prisavan.activities.HomeVideoModuleActivity;
import com.prisavan.activities.HotPaperActivity;
import com.prisavan.activities.MyNotesActivity;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.QuestionBankCourseActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.TimeLimitActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.activities.module2.IntelligencecombinationTestAct;
import com.prisavan.bean.HeadNews;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习模块入口：按模块类型跳转到对应页面
 */
public class CourseEntry {
    /** 模块类型值 */
    public int moduleType;

    /** 模块名称 */
    public String moduleTitle;

    /** 科目ID */
    public String courseId = "";
    /** 科目分类ID */
    public String categoryId;

    /** 拦截提示 Dialog */
    public CustomDialog tipDialog;

    /** 页面来源 Activity */
    public BaseApiActivity hostActivity;

    /**
     * Course list and position handed to SelectSubjectActivity when openModule's default branch
     * has no find type; set together with categoryId through setCourseData.
     */
    public List<HomeSelectCourse.CourseListBean> courseList;

    public int subjectPosition;


    /**
     * Caller tag sent as the "fromClass" extra for types 31, 17, 11, 5 and 333, and only when it
     * is non-empty. It must stay non-null because openModule calls isEmpty on it.
     */
    public String fromClass = "";
    /**
     * Picks the find-tab page in openModule's default branch: "link", "ziliao" or "zixun".
     * findLink is read only for "link".
     */
    public String findType;
    public String findLink;

    public void setFromClass(String fromClass) {
        this.fromClass = fromClass;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Falls back to the id of the globally selected current course when courseId is null or empty.
     * If there is no current course, it returns the stored value unchanged, so the result is null
     * only when courseId was set to null. For example, courseId "" with a current course of id
     * "88" returns "88".
     */
    public String getCourseId() {
        if (TextUtils.isEmpty(courseId)) {
            if (App.loadSelectedCategory().currentCourse != null) {
                return App.loadSelectedCategory().currentCourse.getId();
            }
        }

        return courseId;
    }

    /**
     * Only an exactly empty title is replaced by the type's default; a null title stays null.
     */
    public CourseEntry(int moduleType, String moduleTitle, BaseApiActivity hostActivity) {
        this.moduleType = moduleType;
        this.moduleTitle = moduleTitle;
        this.hostActivity = hostActivity;

        if ("".equals(moduleTitle)) {
            setDefaultTitle();
        }
    }



    /**
     * 打开模块
     */
    public void openModule() {
        // Each case either fills this intent and sets openedClass, or does its own action and
        // leaves openedClass null so nothing is started at the end.
        Intent intent = new Intent();
        Class<?> openedClass = null;

        switch (moduleType) {
            case 4359: // 免费领
                moduleTitle = "免费领";
                openedClass = FreeCollarActivity.class;
                intent.putExtra("showtag", 3);
                break;
            case 4353: // 视频课程
                moduleTitle = "视频课程";
                // These null guards fail only when courseId was set to null and no current course
                // is selected, because getCourseId otherwise returns at least an empty string.
                if (getCourseId() != null) {
                    openedClass = HomeVideoModuleActivity.class;
                    // This case passes categoryId and the title but no courseId extra.
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;
            case 4354: // 直播课程
                moduleTitle = "直播课程";
                if (getCourseId() != null) {
                    openedClass = HomeLiveModuleActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;
            case 4355: // 题库课程
                moduleTitle = "题库课程";
                if (getCourseId() != null) {
                    openedClass = QuestionBankCourseActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;

            // Only the title is updated; this type opens no page.
            case 4360: // 报考指南
                moduleTitle = "报考指南";
                break;
            case 4357: // 限时拼团
                moduleTitle = "限时拼团";
                // Both mini-program cases are skipped while function 0 is blocked; the path is the
                // configured prefix followed by "categoryId=" and the raw categoryId.
                if (!WxFunctionUtil.isFunctionBlocked(0)) {
                    MiniProgramLauncher.launchMiniProgram(hostActivity, WechatConfig.freeLessonPath + "categoryId=" + categoryId, null);
                }
                break;
            case 4358: // 每日打卡
                moduleTitle = "每日打卡";
                if (!WxFunctionUtil.isFunctionBlocked(0)) {
                    MiniProgramLauncher.launchMiniProgram(hostActivity, WechatConfig.signTotalPath + "categoryId=" + categoryId, null);
                }
                break;
            case 4361: // 会员中心
                moduleTitle = "会员中心";
                // Unlike the other pages, this one receives the title under the key "courseTitle".
                if (getCourseId() != null) {
                    openedClass = VipCentreActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("courseTitle", moduleTitle);
                }
                break;
            case 4356: // 限时秒杀
                moduleTitle = "限时秒杀";
                if (getCourseId() != null) {
                    openedClass = TimeLimitActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;


            case 30: // 针对性练习
                // Hands off to ExamPaperLoader with the "-5" argument instead of starting an
                // activity here, so openedClass stays null.
                if (getCourseId() != null)
                    new ExamPaperLoader(hostActivity, moduleType, moduleTitle, getCourseId())
                            .loadLastPaper("-5");
                break;

            case 133: //每日一练
                if (getCourseId() != null) {
                    openedClass = DailyPracticeActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("type", String.valueOf(moduleType));
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;

            // Types 31 and 17 open the same page; the numeric type, sent as a string extra, is the
            // only difference between the two launches.
            case 31: // 智能刷题
            case 17: // 考点练习
                if (getCourseId() != null) {
                    openedClass = ExaminationPointExercisesActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("type", String.valueOf(moduleType));
                    intent.putExtra("typeTitle", moduleTitle);
                    if (!fromClass.isEmpty())
                        intent.putExtra("fromClass", fromClass);
                }
                break;

            case 156:
                if (getCourseId() != null) {
                    openedClass = ClosedPassVolumeActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("type", String.valueOf(moduleType));
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;

            case 11: // 历年真题
            case 5: // 模拟测试
                if (getCourseId() != null) {
                    openedClass = TopicOfThePastYearsActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("type", String.valueOf(moduleType));
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("typeTitle", moduleTitle);
                    if (!fromClass.isEmpty())
                        intent.putExtra("fromClass", fromClass);
                }
                break;

            // 预测试题 或 押题
            case 20: // 预测试题
            case 21: // 考前押题
                if (getCourseId() != null) {
                    openedClass = HighFrequencyQuestionBankActivity.class;
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("type", String.valueOf(moduleType));
                    intent.putExtra("typeTitle", moduleTitle);
                }
                break;

            // Type 12 adds isWrong=false and then falls through into type 7's setup, so type 7
            // alone sends no isWrong extra. Both send the course id under the key "courseIds" and
            // skip the null check.
            case 12: // 收藏练习
                intent.putExtra("isWrong", false);
                // fall through
            case 7: // 错题回顾
                openedClass = WrongTopicsAndCollectionActivity.class;
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("courseIds", getCourseId());
                break;
            case 13: // 笔记试题
                if (getCourseId() != null) {
                    openedClass = MyNotesActivity.class;
                    intent.putExtra("courseId", getCourseId());
                }
                break;

            // 需先校验用户权限
            case 6:
            // Types 6 and 293 are gated by a server permission check. Any navigation happens later
            // and asynchronously in onPowerChecked.
            case 293:
                if (getCourseId() != null) {
                    checkUserPower();
                }
                break;

            case 154: // 无跳转
                break;

            // Types 333 and 294 open their pages without the course-id null check used by most
            // other cases.
            case 333: // 智能组卷
                openedClass = IntelligencecombinationTestAct.class;
                intent.putExtra("courseId", getCourseId());
                intent.putExtra("type", String.valueOf(moduleType));
                intent.putExtra("typeTitle", moduleTitle);
                if (!fromClass.isEmpty())
                    intent.putExtra("fromClass", fromClass);
                break;
            case 294: // 热点试卷
                openedClass = HotPaperActivity.class;
                intent.putExtra("courseId", getCourseId());
                intent.putExtra("typeTitle", moduleTitle);
                break;

            default:
                /* find tab - 资料、资讯 */
                if (!TextUtils.isEmpty(findType)) {
                    openedClass = FindDetailActivity.class;
                    switch (findType) {
                        case "link":
                            Bundle bl = new Bundle();
                            bl.putString("link", findLink);
                            intent.putExtra("toType", FindDetailActivity.PageType.MODULE2_LINK)
                                    .putExtra("title", moduleTitle)
                                    .putExtra("otherData", bl);
                            break;
                        case "ziliao":
                            intent.putExtra("toType", FindDetailActivity.PageType.MODULE2_DATA)
                                    .putExtra("title", moduleTitle);
                            break;
                        case "zixun":
                            // bl reuses the variable declared in the "link" case, because that
                            // declaration is in scope across the whole inner switch block.
                            bl = new Bundle();
                            // The news detail is passed as a HeadNews with type "3" and the module
                            // type as its id, serialized by Gson into the "news" string of the
                            // otherData bundle.
                            HeadNews hd = new HeadNews();
                            hd.setType("3");
                            hd.setId(String.valueOf(moduleType));
                            bl.putString("news", new Gson().toJson(hd));

                            intent.putExtra("toType", FindDetailActivity.PageType.MODULE2_LINK)
                                    .putExtra("title", moduleTitle)
                                    .putExtra("otherData", bl);
                            break;
                    }
                } else if (courseList != null) {
                    SelectSubjectActivity.uploadInterestCourses(hostActivity, courseList, categoryId, 4, subjectPosition);
                }
                break;
        }

        // Every navigating case shares this single setClass/startActivity step; cases that handled
        // themselves leave openedClass null and skip it.
        if (openedClass != null) {
            intent.setClass(hostActivity, openedClass);
            hostActivity.startActivity(intent);
        }
    }

    /**
     * 检查用户权限
     */
    public void checkUserPower() {
        // Sends the account's uid and sessionid, the resolved course id, isGetYtkState=1 and the
        // module type as moduleId. The activity's simple class name is the request tag, and the
        // reply goes to onPowerChecked or onPowerError.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(hostActivity).getUid());
        params.put("sessionid", App.loadAccount(hostActivity).getSessionid());
        params.put("courseid", getCourseId());
        params.put("isGetYtkState", "1");
        params.put("moduleId", String.valueOf(moduleType));
        VolleyHttpUtil.sendPostRequest(hostActivity, hostActivity.getClass().getSimpleName(), App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params,
                this::onPowerChecked,
                this::onPowerError);
    }

    /**
     * errcode is read with optInt, so a reply without errcode counts as 0 and is processed. Any
     * other errcode, or a missing state, ends silently. Branches are tried in order, so access
     * wins first: state "2" or ytkState "1" opens PreexamQuestionsActivity. For example, state "0"
     * with ytkState "-1" fails the first two tests and reaches the expired branch. State "0" with
     * an empty ytkState matches nothing and shows no dialog.
     */
    private void onPowerChecked(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int err = jsonObject.optInt("errcode");

            if (err == 0) {
                if (!jsonObject.has("state")) {
                    return;
                }
                String state = jsonObject.optString("state");
                String ytkState = jsonObject.optString("ytkState");
                // 权限判断
                if (TextUtils.equals("2", state)
                        || TextUtils.equals("1", ytkState)) {
                    Intent intent = new Intent(hostActivity, PreexamQuestionsActivity.class);
                    intent.putExtra("courseId", getCourseId());
                    intent.putExtra("type", String.valueOf(moduleType));
                    intent.putExtra("typeTitle", moduleTitle);
                    hostActivity.startActivity(intent);
                } else if (TextUtils.equals("0", state) && TextUtils.equals("0", ytkState)) { //当前课程没有购买
                    // The second argument is the dialog type code. It selects the confirm action
                    // in showPurchaseDialog and also decides the button layout in showTipDialog.
                    showPurchaseDialog("你还未购买此课程哦~", "0", "去购买", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()), "", moduleTitle);
                } else if (TextUtils.equals("4", state) || TextUtils.equals("-1", ytkState)) { //已过期
                    showPurchaseDialog("课程已过期,请联系学习顾问！", "-1", "确定", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()), "", moduleTitle);
                } else if (TextUtils.equals("1", state)) {//还未签署相关协议
                    showPurchaseDialog("您还未签署相关协议，\n请签署后再来学习~", "1", "立即签署", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()), "", moduleTitle);
                } else if (TextUtils.equals("3", state)) {//课程已失效
                    showPurchaseDialog("课程失效\n请购买后重新进入~", "3", "去购买", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()), "", moduleTitle);
                } else if (TextUtils.equals("5", state)) {// 课程已冻结
                    // Frozen reuses type "-1", so, like the expired case, it shows only the
                    // acknowledge button and does nothing beyond closing.
                    showPurchaseDialog("课程已冻结,请联系学习顾问！", "-1", "确定", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()), "", moduleTitle);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the user sees no feedback.
            e.printStackTrace();
        }
    }

    private void onPowerError(VolleyError volleyError) {
        // Any request failure shows one long toast, and the permission flow stops there.
        CustomToast.makeToast(hostActivity, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * The confirm action depends on type: "1" opens the agreement-signing page for the resolved
     * course, "0" and "3" open the VIP course page, and "-1" does nothing. The dialog is then
     * dismissed in every case, since showTipDialog's confirm button does not dismiss on its own.
     */
    public final void showPurchaseDialog(String content, String type, final String action, String categoryId, String courseId, String courseName) {
        showTipDialog("提示", content, action, new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                switch (type) {
                    case "1": {
                        hostActivity.startActivity(new Intent(hostActivity, SignAnAgreementActivity.class)
                                .putExtra("courseId", getCourseId())
                                .putExtra("from", false));
                    }
                    break;
                    case "0":
                    case "3": {
                        Intent intent1 = new Intent(hostActivity, VIPCoursesActivity.class);
                        // CateID is read from the globally selected category at click time.
                        intent1.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        hostActivity.startActivity(intent1);
                    }
                    break;
                    case "-1":
                        break;
                }
                // tipDialog is the field set by showTipDialog, that is, the dialog most recently
                // shown by this entry.
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        }, "取消", (BaseDialog.ButtonCallback) (which, view) -> {
        }, true, type);
    }

    /**
     * This also overwrites categoryId, which later feeds intent extras and the mini-program paths.
     */
    public void setCourseData(List<HomeSelectCourse.CourseListBean> courseList, String categoryid,int subjectPosition) {
        this.courseList = courseList;
        this.categoryId = categoryid;
        this.subjectPosition = subjectPosition;
    }

    /**
     * 设置默认的模块名
     */
    public final void setDefaultTitle() {
        // Covers only types with fixed names. Other types, such as 20, 21, 156, 6, 293 and 294,
        // keep the empty title passed to the constructor.
        switch (moduleType) {
            case 5: // 模拟测试
                moduleTitle = "模拟测试";
                break;
            case 17: // 考点练习
                moduleTitle = "考点练习";
                break;
            case 133: // 每日一练
                moduleTitle = "每日一练";
                break;
            case 7: // 错题回顾
                moduleTitle = "错题回顾";
                break;
            case 11: // 历年真题
                moduleTitle = "历年真题";
                break;
            case 12: // 收藏练习
                moduleTitle = "收藏练习";
                break;
            case 31: // 智能刷题
                moduleTitle = "智能刷题";
                break;
            case 30: // 针对性练习
                moduleTitle = "针对性练习";
                break;
            case 333: // 智能组卷
                moduleTitle = "智能组卷";
                break;
            case 13: // 笔记试题
                moduleTitle = "笔记试题";
                break;
            case 4353: // 视频课程
                moduleTitle = "视频课程";
                break;
            case 4354: // 直播课程
                moduleTitle = "直播课程";
                break;
            case 4355: // 题库课程
                moduleTitle = "题库课程";
                break;

            case 4356: // 限时秒杀
                moduleTitle = "限时秒杀";
                break;
            case 4357: // 限时拼团
                moduleTitle = "限时拼团";
                break;
            case 4358: // 每日打卡
                moduleTitle = "每日打卡";
                break;

            case 4359: // 免费领
                moduleTitle = "免费领";
                break;
            case 4360: // 报考指南
                moduleTitle = "报考指南";
                break;
            case 4361: // 会员中心
                moduleTitle = "会员中心";
                break;
        }
    }


    /**
     * 显示提示弹窗
     *
     * @param content         弹窗内容显示
     * @param confirmCallback 确认按钮回调
     * @param type            为 "-1" 时只显示"我知道了"按钮
     */
    public void showTipDialog(final String title, final String content, final String confirmText, final BaseDialog.ButtonCallback confirmCallback, final String cancelText, final BaseDialog.ButtonCallback cancelCallback, final boolean cancelableOutside, String type) {

        // Each call inflates a fresh layout and replaces tipDialog, so the field only tracks the
        // newest dialog.
        final View dialogView = View.inflate(hostActivity, R.layout.dialog_overdue_tip, null);

        tipDialog = new CustomDialog(hostActivity, 0, 0, dialogView, R.style.MyDialogStyle);
        final TextView btnKnow = (TextView) dialogView.findViewById(R.id.id_i_know);
        LinearLayout lLBottom = dialogView.findViewById(R.id.id_ll_bottom);

        // type must be non-null. "-1" shows only the single acknowledge button and hides the
        // confirm/cancel row; any other value shows the row instead.
        if (type.equals("-1")) {
            btnKnow.setVisibility(View.VISIBLE);
            lLBottom.setVisibility(View.GONE);
        } else {
            btnKnow.setVisibility(View.GONE);
            lLBottom.setVisibility(View.VISIBLE);
        }

        // Dismissal by an outside touch is always enabled here.
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
        TextView tvContent = (TextView) dialogView.findViewById(R.id.id_tv_content);
        View btnCancel = dialogView.findViewById(R.id.id_tv_cancel);
        View btnConfirm = dialogView.findViewById(R.id.id_tv_commit);


        tvContent.setText(content);

        // The acknowledge button only dismisses the dialog and calls neither callback.
        btnKnow.setOnClickListener(view -> tipDialog.dismiss());


        // Cancel dismisses directly. Confirm passes control to the callback with which 0 and a
        // null view, so callbacks must not rely on the view and must dismiss the dialog
        // themselves.
        btnCancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                tipDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmCallback.onButtonClick(0, null);
            }
        });
    }


}

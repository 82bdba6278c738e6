/*
 * Asks the server whether the current user may open a course, then either hands control back to
 * the caller or shows a tip dialog whose button acts on the result. checkUserPower posts the
 * request; handleCheckResponse stores state, recordId and checkMark in fields; handleState maps
 * state to a tip text, action code and button label; showTip builds the dialog through showDialog
 * and, on confirm, acts on the code. That action can be opening a purchase, agreement, restudy,
 * VIP or deposit-payment screen, or calling requestRelearn. The fields are shared across these
 * steps, so handleState depends on a prior response having set state.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import java.util.HashMap;

import app.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程访问权限检查 + 状态处理的可复用工具类。
 */
public class CourseAccessHelper {

    public Context context;
    public String categoryId;
    public String courseId;
    public String courseName;
    public String commodityId;
    public String orderGuid;
    /**
     * This holds the dialog built by the most recent showDialog call, replaced on each call. The
     * confirm handler and the close views dismiss through this field.
     */
    public CustomDialog dialog;
    /**
     * This is when the last empty-state toast was shown, used for the 2-second throttle in
     * handleState.
     */
    public long lastToastTime = 0;

    /**
     * This is the last state string from the server, "" until a response sets it. handleState
     * switches on this field, not on a parameter.
     */
    public String state = "";
    /**
     * recordId and checkMark are only overwritten when the response has the key, so values from an
     * earlier response can remain.
     */
    public String recordId;
    public String checkMark;

    // 回调接口：状态无需提示时由调用方继续处理
    public interface ActionCallback {
        void onAction();
    }
    /**
     * The callback runs only for states that have no case in handleState's switch. While it is
     * null, those states do nothing.
     */
    public ActionCallback callback;

    public CourseAccessHelper(Context context, String categoryId, String courseId, String courseName, String commodityId, String orderGuid) {
        this.context = context;
        this.categoryId = categoryId;
        this.courseId = courseId;
        this.courseName = courseName;
        this.commodityId = commodityId;
        this.orderGuid = orderGuid;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * 检查用户权限，自动处理网络请求和弹窗
     */
    public void checkUserPower() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        // A null orderGuid is sent as an empty string. The account uid and session are read at the
        // moment of the call.
        params.put("orderGuid", orderGuid != null ? orderGuid : "");

        // The request tag is the context's simple class name. The result arrives asynchronously at
        // handleCheckResponse or onCheckError.
        VolleyHttpUtil.sendPostRequest(context,
                this.context.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限",
                params,
                this::handleCheckResponse,
                this::onCheckError);
    }

    private void handleCheckResponse(String response) {
        try {
            JSONObject body = new JSONObject(response);
            // optInt returns 0 when "errcode" is missing, so a body without it is treated as
            // success.
            if (body.optInt("errcode") == 0) {
                if (body.has("id")) recordId = body.optString("id");
                if (body.has("CXMark")) checkMark = body.optString("CXMark");
                // A successful body without "state" produces neither a dialog nor a callback.
                if (body.has("state")) {
                    state = body.optString("state");
                    handleState(categoryId, courseId, courseName);
                }
            } else {
                // For a nonzero errcode, the server message is shown with code "-1", which gives
                // the single close view and no action.
                showTip(body.optString("errmsg"), "-1", "确定", "", "", "");
            }
        } catch (JSONException e) {
            // A malformed body is only printed; the user sees nothing.
            e.printStackTrace();
        }
    }

    private void onCheckError(com.android.volley.VolleyError error) {
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * 状态分发
     */
    public final void handleState(String categoryId, String courseId, String courseName) {
        if (state == null || state.isEmpty()) {
            // This toast appears at most once every 2 seconds: after one at t=1000 ms, the next
            // can show only once t is past 3000 ms.
            if (System.currentTimeMillis() > lastToastTime + 2000) {
                CustomToast.makeToast(context, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            }
            return;
        }

        String tipText;
        String code;
        String buttonText;
        // The code chosen here, not the state itself, decides what the confirm button does in
        // showTip.
        switch (state) {
            case "0": // 未购买
                tipText = "你还未购买此课程哦~";
                code = "0";
                buttonText = "去购买";
                break;
            case "1": // 未签订协议
                tipText = "您还未签署相关协议，\n请签署后再来学习~";
                code = "1";
                buttonText = "立即签署";
                break;
            case "3": // 已失效
                tipText = "课程失效\n请购买后重新进入~";
                code = "3";
                buttonText = "去购买";
                break;
            case "4": // 考试已结束
                // The category check reads the field this.categoryId, not the parameter. For these
                // two ids, states "4" and "5" become code "6", whose button only closes the
                // dialog.
                if (TextUtils.equals("1424", this.categoryId) || TextUtils.equals("1456", this.categoryId)) {
                    tipText = "课程已过期\n请联系班主任";
                    code = "6";
                    buttonText = "好的";
                } else {
                    tipText = "本次考试的课程已结束\n申请开通下次考试的课程";
                    code = "4";
                    buttonText = "申请重学";
                }
                break;
            case "5": // 已冻结
                if (TextUtils.equals("1424", this.categoryId) || TextUtils.equals("1456", this.categoryId)) {
                    tipText = "课程已冻结\n请联系老师解锁";
                    code = "6";
                    buttonText = "好的";
                } else {
                    tipText = "课程已冻结\n请联系老师解锁";
                    code = "5";
                    buttonText = "申请解冻";
                }
                break;
            case "13":
                tipText = "定金单学习时间已结束\n请支付尾款后继续学习";
                code = "13";
                buttonText = "支付尾款";
                break;
            case "14":
                // State "14" shows a single-button tip with no follow-up action.
                showTip("课程已锁定", "-1", "确定", "", "", "");
                return;
            default:
                // 其他状态：正常流转，触发回调继续执行
                if (callback != null) callback.onAction();
                return;
        }

        showTip(tipText, code, buttonText, categoryId, courseId, courseName);
    }

    /**
     * 通用提示弹窗
     */
    public final void showTip(String tipText, String code, String buttonText,
                         String categoryId, String courseId, String courseName) {
        showDialog("提示", tipText, buttonText, new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int button, View dialog) {
                // After any case the dialog is dismissed at the bottom. Codes "6" and "-1" have
                // nothing else to do.
                switch (code) {
                    case "0":
                    case "3":
                        context.startActivity(new Intent(context, CourseCatalogueActivity.class)
                                .putExtra("commodityId", CourseAccessHelper.this.commodityId));
                        break;
                    case "4":
                        // A non-empty checkMark decides alone: "1" opens the restudy form, and any
                        // other value requests a fast relearn.
                        if (checkMark != null && !checkMark.isEmpty()) {
                            if ("1".equals(checkMark)) {
                                context.startActivity(new Intent(context, SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseId)
                                        .putExtra("coursetype", "")
                                        .putExtra("coursename", courseName)
                                        .putExtra("validity", "")
                                        .putExtra("id", recordId)
                                        .putExtra("CategoryID", categoryId));
                            } else {
                                requestRelearn();
                            }
                        } else {
                            // When checkMark is null or empty, the choice falls to this fixed
                            // category list. Here categoryId is showTip's parameter, passed on
                            // from handleState.
                            if ("1210".equals(categoryId) || "1016".equals(categoryId) || categoryId.equals("1162")) {
                                requestRelearn();
                            } else {
                                context.startActivity(new Intent(context, SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseId)
                                        .putExtra("coursetype", "")
                                        .putExtra("coursename", courseName)
                                        .putExtra("validity", "")
                                        .putExtra("id", recordId)
                                        .putExtra("CategoryID", categoryId));
                            }
                        }
                        break;
                    case "1":
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("from", false));
                        if (CourseAccessHelper.this.dialog != null) {
                            CourseAccessHelper.this.dialog.dismiss();
                        }
                        break;
                    case "5":
                        context.startActivity(new Intent(context, MyVIPCourseActivity.class)
                                .putExtra("state", "3"));
                        break;
                    case "6":
                        break;
                    case "13":
                        // Navigation happens only when both orderGuid and commodityId are
                        // non-empty; otherwise the dialog just closes.
                        if (orderGuid != null && !orderGuid.isEmpty() &&
                                commodityId != null && !commodityId.isEmpty()) {
                            context.startActivity(new Intent(context, DepositOrderPayActivity.class)
                                    .putExtra("orderGuid", orderGuid)
                                    .putExtra("commodityId", commodityId)
                                    .putExtra("isShowGif", false));
                        }
                        break;
                }
                if (CourseAccessHelper.this.dialog != null) {
                    CourseAccessHelper.this.dialog.dismiss();
                }
            }
        }, "取消", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int button, View dialog) {
                // 取消按钮不做任何操作
            }
        }, true, code);
    }

    /**
     * 快速重学
     */
    public final void requestRelearn() {
        // Only uid, sessionid and courseid are sent, unlike the permission check.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);

        VolleyHttpUtil.sendPostRequest(context,
                this.context.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/fasterRelearn",
                "【我的课程】快速重学课程",
                params,
                response -> {
                    try {
                        JSONObject body = new JSONObject(response);
                        // The server's errmsg is shown whatever the errcode, with no action beyond
                        // closing.
                        showTip(body.optString("errmsg"), "-1", "确定", "", "", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                this::onRelearnError);
    }

    private void onRelearnError(com.android.volley.VolleyError error) {
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * 显示自定义弹窗
     */
    public void showDialog(String title, String msg, String confirm, final BaseDialog.ButtonCallback confirmListener,
                           String cancel, final BaseDialog.ButtonCallback cancelListener, boolean isCancelable, String s) {
        // A new view and dialog are created on every call, and the dialog field now points to this
        // one.
        View view = View.inflate(context, R.layout.dialog_overdue_tip, null);
        dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        TextView locked = (TextView) view.findViewById(R.id.id_i_know);
        LinearLayout line = (LinearLayout) view.findViewById(R.id.id_ll_bottom);
        // The code decides the layout: "-1" shows the single close view and hides the two-button
        // row, and any other code does the reverse.
        if (s.equals("-1")) {
            locked.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        } else {
            locked.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }
        // Tapping outside closes the dialog without running the confirm handler.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView messageView = (TextView) view.findViewById(R.id.id_tv_content);
        messageView.setText(msg);
        locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.id_tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
            }
        });
        // Commit passes button 0 and a null view; the handler in showTip ignores both and reads
        // only its captured code.
        view.findViewById(R.id.id_tv_commit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmListener.onButtonClick(0, null);
            }
        });
    }
}

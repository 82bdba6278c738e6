/*
 * Checks on the server whether the user may enter a course module, then routes them to the screen
 * that the returned state calls for. Callers build it with the course ids, set optional extras,
 * payment parameters and flags through setters or public fields, then call checkUserPower. A
 * successful response fills recordId, cxMark, bankType and courseState, and handleCourseState then
 * branches on that state. Blocked states open the shared tip dialog, whose confirm action in
 * showCourseStateDialog starts a purchase, signing, restudy, unfreeze or balance-payment screen.
 * The permitted state opens targetClass or a module chosen by moduleType. Responses arrive in
 * callbacks that read the fields at that later time, so every field should be set before
 * checkUserPower runs.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyNotesActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.SelectUnitActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.dialog.CustomDialog;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 【我的课程】 【考试】处理进入各个模块前的各种check
 */
public class CourseEntryHandler{
    /**
     * Used for every Intent, toast, dialog and request; the pay path and several module branches
     * cast it to BaseApiActivity, so in those cases it must be an activity of that type.
     */
    public Context context ;  // 当前上下文
    /**
     * Sent as the categoryId request parameter and compared against fixed ids in the restudy
     * action; the constructor may replace it with the home-selected category.
     */
    public String categoryId;
    public String courseId;
    /**
     * Sent to checkUserPower as an empty string when null; the balance-payment action needs it
     * non-empty, together with commodityId.
     */
    public String orderGuid;

    /**
     * Filled from the id field of a successful permission check and passed to the restudy form as
     * its id extra.
     */
    public String recordId;
    public String moduleType; //需要进入的模块
    public String practiceTitle; //练习标题
    /**
     * Filled from CXMark; in the state 4 action, "1" opens the restudy form, any other non-empty
     * value calls fasterRelearn, and null or empty falls back to the category id list.
     */
    public String cxMark;//是否可以申请复学
    public String courseName;
    /**
     * Filled from banxing; in the permitted state it must equal boughtType when both are
     * non-empty, otherwise entry is refused with a dialog.
     */
    public String bankType; // 班型
    /**
     * Only callers set this; when it is null or empty, the class-type comparison is skipped.
     */
    public String boughtType; // 已购类型
    /**
     * When non-null, the permitted state opens this activity with extraStrings and extraInts
     * instead of routing by moduleType.
     */
    public Class targetClass; //需要进入的模块

    /**
     * Holds the most recently shown tip dialog; every listener dismisses through this field, so it
     * acts on whichever dialog the field references at click time.
     */
    public CustomDialog dialog; // 统一的dialog
    /**
     * Starts empty and is overwritten only when a successful response carries state; null or empty
     * makes handleCourseState show the throttled error toast.
     */
    public String courseState = ""; // 课程权限状态
    public String payTitle; // 支付见面的title
    public String payMessage; // 支付见面的content
    public String payExtra1; // 支付见面的extra1
    public String payExtra2; // 支付见面的extra2
    public String payAmount;//定金支付金额
    public String commodityId;
    /**
     * Millisecond time of the last error toast; starting at 0 lets the first toast always show,
     * and later ones need a gap of more than 2000 ms.
     */
    public long lastToastTime = 0; // 记录上一次Toast时间
    /**
     * Checked first in the purchase action: deposit wins over catalogue, catalogue over VIP-only,
     * and VIP-only over the default VIP course list.
     */
    public boolean isDepositCourse = false; // 是否为定金商品
    public boolean isCatalogueFlag = false; // 是否为目录商品
    public boolean isVipOnly = false; // 是否为仅VIP商品
    /**
     * Needed only by the VIP-only purchase branch, which calls switchTab on it; it has no setter,
     * so callers assign it directly.
     */
    public MainActivity mainActivity; // 首页Activity
    public Map<String, String> extraStrings; // 跳转携带的String类型的参数
    public Map<String, Integer> extraInts; // 跳转携带的Int类型的参数
    /**
     * Copied entry by entry into the ConfirmationOrdersActivity intent on the deposit purchase
     * path; each of these three maps may be null, and a null map is skipped.
     */
    public Map<String, String> orderExtraStrings; // 下单页携带的String类型的参数
    public Map<String, Integer> orderExtraInts; // 下单页携带的Int类型的参数
    public Map<String, Serializable> extraObjects; // 下单页携带的Serializable类型的参数

    /**
     * Once true, the permitted state starts the LiveRoomLoader payment path and never opens a
     * module.
     */
    public boolean hasPayParams = false; // 是否设置过支付方法参数
    public boolean isLoading = false;
    public BaseApiActivity activity;  // 当前Activity

    /**
     * @param context    上下文
     * @param categoryId 班型ID
     * @param courseId   课程ID
     * @param courseName 课程名称
     * @param targetClass 目标Activity的class类型 *optional / 不传或有值都行
     */
    public CourseEntryHandler(Context context, String categoryId, String courseId, String courseName, Class targetClass) {
       // categoryId must not be null because equals is called on it; the value "1" is replaced by
       // the category of the home-selected course when one is stored, and is kept otherwise.
       if (categoryId.equals("1") && App.loadSelectedCategory().homeSelectCourse != null) {
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        this.context = context;
        this.categoryId = categoryId;
        this.courseId = courseId;
        this.courseName = courseName;
        this.targetClass = targetClass;
    }

    /**
     * 设置付款相关参数
     * @param activity   当前Activity
     */
    public void setPayParams(BaseApiActivity activity, String payTitle, String payMessage, String payExtra1, String payExtra2) {
        // These values, plus payAmount from setPayAmount, are read in handleCourseState only when
        // the state is 2.
        hasPayParams = true;
        this.activity = activity;
        this.payTitle = payTitle;
        this.payMessage = payMessage;
        this.payExtra1 = payExtra1;
        this.payExtra2 = payExtra2;
    }

    /**
     * 设置定金支付金额
     * @param activity          当前Activity
     * @param payAmount         定金支付金额
     */
    public void setPayAmount(BaseApiActivity activity, String payAmount) {
        // Only the amount is kept; it is later passed to LiveRoomLoader.setTermId on the pay path.
        this.payAmount = payAmount;
    }

    /**
     * 设置跳转携带的String类型参数
     */
    public void setExtras(Map<String, String> extraStrings) {
        // The map is stored by reference, so changes made to it later still show up in the intent
        // that openTargetActivity builds.
        this.extraStrings = extraStrings;
    }

    /**
     * 设置OrderGuid 用以查询校验过来的定金支付状态
     */
    public void setOrderGuid(String orderGuid) {
        // Must be set before checkUserPower for it to be sent; it is also required, with
        // commodityId, for the balance-payment action.
        this.orderGuid = orderGuid;
    }

    /**
     * 设置CommodityId
     */
    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    /**
     * 设置是否为 目录商品
     */
    public void setCatalogueFlag(boolean catalogueFlag) {
        // Consulted in the purchase action only when isDepositCourse is false.
        isCatalogueFlag = catalogueFlag;
    }

    /**
     * 检查权限是否可用
     */
    public void checkUserPower() {
        // Reads uid and sessionid from the stored account on every call; the result goes to
        // onCheckPowerSuccess or onCheckPowerError.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);// 班型
        // A null orderGuid is sent as an empty string rather than left out.
        params.put("orderGuid", orderGuid == null ? "" : orderGuid);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params,
                response -> onCheckPowerSuccess(response),
                error -> onCheckPowerError(error));
    }

    /**
     * 检查权限成功回调
     */
    private void onCheckPowerSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when errcode is absent, so a response without it is handled as a
            // success.
            switch (jsonObject.optInt("errcode")) {
                case 0:
                    // Each field is copied only when present, so values from an earlier check
                    // survive if a later response leaves them out.
                    if (jsonObject.has("id")) {
                        recordId = jsonObject.optString("id");
                    }
                    if (jsonObject.has("CXMark")) {
                        cxMark = jsonObject.optString("CXMark");
                    }
                    if (jsonObject.has("banxing")) {
                        bankType = jsonObject.optString("banxing");
                    }
                    // Routing happens only when state is present; a success without it updates the
                    // fields and shows nothing.
                    if (jsonObject.has("state")) {
                        courseState = jsonObject.optString("state");
                        handleCourseState(categoryId, courseId, courseName);
                    }
                    break;
                default:
                    // Passing -1 gives a dialog with only a close button, so the server message is
                    // shown for information only.
                    showCourseStateDialog(jsonObject.optString("errmsg"), "-1", "确定", "",  "", "");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeToast(context, "数据异常,请稍后重试。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 点击回调
     */
    public void showTipDialog(String title, String content,  String commit, BaseDialog.ButtonCallback commitListener,
                              String cancel, BaseDialog.ButtonCallback cancelListener,boolean canClick, String state) {
        // Each call inflates a new layout and dialog and overwrites the shared dialog field.
        View inflate = View.inflate(context, R.layout.dialog_overdue_tip, null);
        dialog = new CustomDialog(context, 0, 0, inflate, R.style.MyDialogStyle);
        TextView i_know = (TextView) inflate.findViewById(R.id.id_i_know);
        LinearLayout ll_bottom = (LinearLayout) inflate.findViewById(R.id.id_ll_bottom);

        // state must not be null; -1 shows only the single close button, and any other value hides
        // it and shows the cancel and confirm pair.
        if (state.equals("-1")) {
            i_know.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
        } else {
            i_know.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tv_content = (TextView) inflate.findViewById(R.id.id_tv_content);
        tv_content.setText(content);

        i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Cancel only dismisses the dialog.
        inflate.findViewById(R.id.id_tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirm runs the caller's action; the dialog stays open unless that action dismisses it,
        // which the action from showCourseStateDialog does.
        inflate.findViewById(R.id.id_tv_commit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                commitListener.onButtonClick(0, null);
            }
        });
    }

    /**
     * 处理权限检查失败
     */
    private void onCheckPowerError(VolleyError error) {
        // Any network or server error ends in a toast, and courseState keeps its previous value.
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * 权限检查结果激活相应事件
     */
    public final void handleCourseState(String categoryId, String courseId, String courseName) {
        // The parameters shadow the fields of the same names, and the dialog actions receive these
        // parameter values.
        if (courseState == null || courseState.isEmpty()) {
            // Throttles the toast: with the last one at t=0, a call at 1500 ms shows nothing, and
            // a call at 2500 ms shows the toast and resets the timestamp.
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                lastToastTime = System.currentTimeMillis();
                CustomToast.makeToast(context, "异常情况，详情请咨询您的私人学习顾问",
                        Toast.LENGTH_LONG).show();
            }

            return;
        }

        switch (courseState) {

            case "0": // 未购买
                // The state string passed along here selects the confirm action; 0 and 3 share the
                // purchase action.
                showCourseStateDialog("你还未购买此课程哦~", "0", "去购买",categoryId, courseId, courseName);
                break;
            case "1": // 待签署
                showCourseStateDialog("您还未签署相关协议，\n请签署后再来学习~", "1", "立即签署", categoryId, courseId, courseName);
                break;
            case "2": // 有权限
                // 已设置支付参数时直接进入支付
                if (hasPayParams) {
                    // Casts context, not the activity field, so context must be a BaseApiActivity;
                    // payAmount is still null if setPayAmount was never called.
                    LiveRoomLoader loader = new LiveRoomLoader((BaseApiActivity) context, payTitle, payMessage, payExtra1, payExtra2);
                    loader.setTermId(payAmount);
                    loader.reloadVideoCode();
                }else {
                    // The comparison runs only when both class types are known: boughtType "A"
                    // with banxing "A" enters, "A" with "B" gets the refusal dialog, and a missing
                    // banxing enters without any comparison.
                    if (boughtType != null && !boughtType.isEmpty() && bankType != null && !bankType.isEmpty()) {
                        // 班型对比
                        if (boughtType.equals(bankType)) {
                            if (targetClass != null) {
                                openTargetActivity();
                            } else {
                                openModuleByType();
                            }
                        } else {
                            showCourseStateDialog("请选择已购买的班型进行学习~", "-1", "确定", "", "", "");
                        }
                    }else {
                        if (targetClass != null) {
                            openTargetActivity();
                        } else {
                            openModuleByType();
                        }
                    }
                }
                break;
            case "3": // 课程失效
                showCourseStateDialog("课程失效\n请购买后重新进入~", "3", "去购买", categoryId, courseId, courseName);
                break;
            // The restudy action depends on cxMark and categoryId as they are at click time.
            case "4":
                // 申请重学
                showCourseStateDialog( "本次考试的课程已结束\n申请开通下次考试的课程", "4", "申请重学", categoryId, courseId, courseName);
                break;
            case "5":
                // 申请解锁
                showCourseStateDialog("课程已冻结\n请联系老师解锁", "5", "申请解冻", categoryId, courseId, courseName);
                break;
            case "13":
                // 申请支付定金的尾款
                showCourseStateDialog( "定金单学习时间已结束\n请支付尾款后继续学习", "13", "支付尾款", categoryId, courseId, courseName);
                break;
            case "14":
                // 课程锁定
                showCourseStateDialog("课程已锁定", "-1", "确定", "", "", "");
                break;
            // Unknown states, such as "7", get the same throttled toast as an empty state.
            default:
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    CustomToast.makeToast(context, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 权限检查结果激活相应事件
     */
    public final void showCourseStateDialog(String msg, String state, String buttonText, String categoryId, String courseId, String courseName) {
        // The confirm callback switches on the state captured here; -1 has no case, and its dialog
        // offers no confirm button.
        showTipDialog("提示", msg, buttonText, new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View dialogView) {

                switch (state) {
                    case "1": // 待签署
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId)
                                .putExtra("from", false));

                        if (dialog != null) {
                        dialog.dismiss();
                    }
                       break;
                    case "0": // 未购买
                    case "3": // 课程失效
                        // Checked in priority order: deposit, catalogue, VIP-only, then the VIP
                        // course list for the category.
                        if (isDepositCourse) { // 定金商品
                            Intent intent = new Intent(context, ConfirmationOrdersActivity.class);
                            if (orderExtraStrings != null) {
                                for (Map.Entry<String, String> entry : orderExtraStrings.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            if (orderExtraInts != null) {
                                for (Map.Entry<String, Integer> entry : orderExtraInts.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            if (extraObjects != null) {
                                for (Map.Entry<String, Serializable> entry : extraObjects.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            context.startActivity(intent);
                        } else if (isCatalogueFlag) {
                            Intent intent = new Intent(context, CourseCatalogueActivity.class)
                                    .putExtra("commodityId", commodityId);
                            context.startActivity(intent);
                        } else if (isVipOnly) {
                            // mainActivity must be set, or this call throws NullPointerException;
                            // the global versionCode is set to the same 16 that is passed to
                            // switchTab.
                            App.versionCode = 16;
                            mainActivity.switchTab(16);
                        } else {
                            // The default purchase path passes the category id, possibly rewritten
                            // by the constructor, as CateID.
                            Intent intent = new Intent(context, VIPCoursesActivity.class);
                            intent.putExtra("CateID", categoryId);
                            context.startActivity(intent);
                        }
                        break;
                    case "5": // 冻结
                        context.startActivity(new Intent(context, MyVIPCourseActivity.class)
                        .putExtra("state", "3"));
                        break;
                    case "4": // 结束
                        // Example: cxMark "1" opens the restudy form; "0" calls fasterRelearn;
                        // null with categoryId "1016" calls fasterRelearn, and null with "2000"
                        // opens the form.
                        if (cxMark != null && !cxMark.isEmpty()) {
                            if ("1".equals(cxMark)) {
                                context.startActivity(new Intent(context, SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseId)
                                        .putExtra("coursetype", "")
                                        .putExtra("coursename", courseName)
                                        .putExtra("validity", "")
                                        .putExtra("id", recordId)
                                        .putExtra("CategoryID", categoryId));
                            } else {
                                fasterRelearn(); // 快速重学
                            }
                        } else {
                            if ("1210".equals(categoryId) || "1016".equals(categoryId) || categoryId.equals("1162")) {
                                fasterRelearn(); // 快速重学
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
                    case "13": //支付尾款
                        // Both ids are required; when either is missing, confirm only closes the
                        // dialog.
                        if (orderGuid != null && !orderGuid.isEmpty() && commodityId != null && !commodityId.isEmpty()) {
                            context.startActivity(new Intent(context, DepositOrderPayActivity.class)
                                    .putExtra("orderGuid", orderGuid)
                                    .putExtra("commodityId", commodityId)
                                    .putExtra("isShowGif", false));
                        }
                        break;
                }
                // Runs after every branch so the dialog closes once its action has started;
                // fasterRelearn opens its own dialog later, when its response arrives.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, "取消", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View dialogView) {
            }
        }, true, state);
    }

    /**
     * 课程实效冻结等问题 申请重学
     */
    public final void fasterRelearn() {
        // Posts only the account and course id; whatever errmsg comes back is shown in a
        // close-only dialog.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", params,
                response -> onFasterRelearnSuccess(response),
                error -> onRelearnError(error));
    }

    /**
     * 快速重学 成功 回调
     * @param response
     */
    private void onFasterRelearnSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // The message is shown whatever the errcode, so the server text alone tells the user
            // whether the relearn worked.
            showCourseStateDialog(object.optString("errmsg"), "-1", "确定", "", ""
                    , "");
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * 快速重学 失败 回调
     * @param error
     */
    private void onRelearnError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * 打开跳转目标页
     */
    public final void openTargetActivity() {
       // targetClass must not be null; handleCourseState calls this only after checking it.
       Intent intent = new Intent(context, targetClass);
        if (extraStrings != null) {
            for (Map.Entry<String, String> entry : extraStrings.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // extraInts has no setter, so it is filled only through the public field; a null map is
        // skipped.
        if (extraInts != null) {
            for (Map.Entry<String, Integer> entry : extraInts.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        context.startActivity(intent);
    }

    /**
     * 判断考试与课程进入考试
     */
    public final void checkYaTiPermission() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("moduleId", moduleType);
        params.put("market", App.market);
        params.put("from", "www");
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/index/yaTiIsOpen", "【考试与课程】判断用户考前压题权限", params,
                response -> onYaTiResponse(response),
                error -> onYaTiError(error));
    }

    /**
     * 权限检查结果激活相应事件
     * @param response
     */
    private void onYaTiResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            switch (errcode) {
                case 0:
                    // examtime and changekaoqitimes default to empty strings when absent and are
                    // still passed on.
                    String state = "";
                    String endTimeId = "";
                    String changekaoqitimes = "";
                        if (jsonObject.has("examtime")) {
                            endTimeId = jsonObject.optString("examtime");
                        }
                    if (jsonObject.has("changekaoqitimes")) {
                        changekaoqitimes = jsonObject.optString("changekaoqitimes");
                    }
                    // A missing state means the feature is not open: a toast is shown and no
                    // screen opens.
                    if (jsonObject.has("state")) {
                        state = jsonObject.optString("state");
                    } else {
                        CustomToast.makeToast(context, "考前押题暂未开放", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // type carries moduleType unchanged, so both 6 and 293 reach
                    // SelectUnitActivity with their own value.
                    context.startActivity(new Intent(context, SelectUnitActivity.class).putExtra("EndTimeId", endTimeId)
                            .putExtra("state", state)
                            .putExtra("type", moduleType)
                            .putExtra("changekaoqitimes", changekaoqitimes));
                    break;
                default:
                    // Any nonzero errcode shows the server message in a close-only dialog.
                    showCourseStateDialog(errmsg, "-1", "确定", "", "", "");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误处理
     */
    private void onYaTiError(VolleyError error) {
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * 跳转模块
     */
    public final void openModuleByType() {
        // Without a module type this returns silently.
        if (moduleType == null || moduleType.isEmpty()) {
            return;
        }

        courseName.equals("");

        // Cases 17, 31 and default parse moduleType with Integer.parseInt, so a non-numeric type
        // such as "abc" that reaches default throws NumberFormatException; those cases and 30 also
        // cast context to BaseApiActivity.
        switch (moduleType) {
            case "17":
                CourseEntry courseEntry2 = new CourseEntry(Integer.parseInt(moduleType), practiceTitle, (BaseApiActivity) context);
                courseEntry2.setFromClass("www");
                courseEntry2.setCourseId(courseId);
                courseEntry2.openModule();
                break;
            case "31":
                CourseEntry timeLimitPractice = new CourseEntry(Integer.parseInt(moduleType), practiceTitle, (BaseApiActivity) context);
                timeLimitPractice.setFromClass("www");
                timeLimitPractice.setCourseId(courseId);
                timeLimitPractice.openModule();
                break;
            case "5": //章节练习
                context.startActivity(new Intent(context, SelectUnitActivity.class)
                        .putExtra("type", "5")
                        .putExtra("courseId", courseId));
                break;
            case "46": //节知识点
                context.startActivity(new Intent(context, SelectUnitActivity.class)
                        .putExtra("type", "46")
                        .putExtra("courseId", courseId));
                break;
            case "6": //考前押题
            // Both types go through a server permission check first, and the screen opens only
            // from its callback.
            case "293": //考前押题
                checkYaTiPermission();
                break;
            case "7": //我的错题集
                context.startActivity(new Intent(context, WrongTopicsAndCollectionActivity.class)
                        .putExtra("isWrong", true).putExtra("fromClass", "www"));
                break;
            case "12": //我的收藏
                context.startActivity(new Intent(context, WrongTopicsAndCollectionActivity.class)
                        .putExtra("isWrong", false).putExtra("fromClass", "www"));
                break;
            case "13": //我的笔记
                context.startActivity(new Intent(context, MyNotesActivity.class));
                break;
            case "30": // 针对性练习
                ExamPaperLoader loader = new ExamPaperLoader((BaseApiActivity) context, 30, "针对性练习", courseId);
                loader.setStudyFrom("www");
                loader.loadLastPaper("-5");
                break;
            // 11 has no branch of its own and falls through to default, which acts the same way as
            // the 17 and 31 branches.
            case "11": // 综合测评
            default:
                CourseEntry courseEntry1 = new CourseEntry(Integer.parseInt(moduleType), practiceTitle, (BaseApiActivity)context);
                courseEntry1.setFromClass("www");
                courseEntry1.setCourseId(courseId);
                courseEntry1.openModule();
                break;
        }

    }
}

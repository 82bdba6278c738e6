/*
 * Shows the details of one purchased course, which arrives in the launching Intent, and lets the
 * user add study hours, apply for or lift a freeze, sign or view the course agreement, and start
 * studying. On creation it fills the views from the Course and asks for the upgrade list, from
 * which the course's token is picked out. Adding hours needs that token: it fetches price options,
 * shows them in a bottom dialog, posts an order for the chosen one and opens the payment screen.
 * Requests go either straight through the cloud API client with inline callbacks or through
 * requestApiWithCode, whose integer code is the one onJsonResult switches on. The course, the
 * isFreeze flag and the two dialog fields are shared by the click handlers and these callbacks,
 * and messages and dialogs shown from callbacks are posted through messageHandler.
 */
package cn.talnono.pc;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.ViewAgreementAct;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import com.prisavan.bean.UpdateCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import com.prisavan.view.MarqueeTextView;

import app.adapter.UpdateCourseAdapter;
import app.util.NetworkUtils2;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.net.URLDecoder;
import java.util.ArrayList;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程-【可申请】界面
 *
 */
public class MyCourseAvailable extends BaseActivity implements View.OnClickListener {
    // 课程名
    private MarqueeTextView courseNameView;
    // 课程状态
    private TextView courseStateView;
    // 截止时间
    private TextView endTimeView;
    // 课程类型
    private TextView courseTypeView;
    // 刷题时间
    private TextView studyTimeView;
    //  有效期
    private TextView validityView;
    // 申请冻结
    private TextView freezeView;
    // 剩余时间
    private TextView remainderTimeView;
    // 增加学时
    private TextView addTimeView;
    // 签订协议
    private TextView agreementView;
    // 协议内容
    private TextView contentView;
    // 开始学习
    private Button startButton;
    // 课程
    private Course course;
    // 是否冻结
    private boolean isFreeze;
    // 选择学时
    private Dialog hoursDialog;
    // 冻结功能弹窗
    private Dialog freezeDialog;
    /**
     * Price options parsed from the price response in onJsonResult. The list is rebuilt for each
     * response and then handed to createHoursDialog.
     */
    private ArrayList<UpdateCourse> updateCourses;
    /**
     * Request code for the upgrade list call made in onCreate. onJsonResult uses it to pick this
     * course's token out of the list.
     */
    private final int updateListType = 0;
    /**
     * Request code for the price call. Its result fills updateCourses and opens the hours dialog.
     * The course list request uses the literal code 1 instead of a named constant.
     */
    private final int priceType = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_available);
        this.initViews();
        // Index 1 selects "buytime" from requestTypes. The response only sets the course token. If
        // no entry matches, the token stays as it came in the Course, and an empty token makes the
        // add-hours row refuse to act.
        this.requestUpdateCourses(1);

    }

    /**
     * 初始化主界面视图
     */
    private void initViews() {
        // The cast assumes that fragment_title holds a TitleBackFragment.
        TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        titleFragment.setShadowVisible(false);
        // 课程名
        this.courseNameView = (MarqueeTextView) findViewById(R.id.act_course_available_coursename);
        this.courseStateView = (TextView) findViewById(R.id.act_course_available_coursestate);
        this.endTimeView = (TextView) findViewById(R.id.act_course_available_endtime);
        this.courseTypeView = (TextView) findViewById(R.id.act_course_available_coursetype);
        this.studyTimeView = (TextView) findViewById(R.id.act_course_available_studytime);
        this.validityView = (TextView) findViewById(R.id.act_course_available_validity);
        // 申请冻结
        this.freezeView = (TextView) findViewById(R.id.act_course_available_freeze);
        this.freezeView.setOnClickListener(this);
        this.remainderTimeView = (TextView) findViewById(R.id.act_course_available_remaindertime);
        this.addTimeView = (TextView) findViewById(R.id.act_course_available_addtime);
        this.addTimeView.setOnClickListener(this);
        this.agreementView = (TextView) findViewById(R.id.act_course_available_agreement);
        this.contentView = (TextView) findViewById(R.id.act_course_available_content);
        this.contentView.setOnClickListener(this);
        this.startButton = (Button) findViewById(R.id.act_course_available_start);
        this.startButton.setOnClickListener(this);

        // The Serializable extra "course" is required, because the rest of this method
        // dereferences it right away.
        this.course = (Course) getIntent().getSerializableExtra("course");

        // Defaults to false when the extra is absent. When true, the screen switches to thaw mode.
        this.isFreeze = getIntent().getBooleanExtra("isFreeze", false);

        // In frozen mode the start button becomes the thaw action, and the freeze and add-time
        // rows are grayed with a gray arrow. Their clicks still reach onClick, which refuses them
        // while isFreeze is set.
        if (isFreeze) {
            //根据是否冻结被点击，判断解冻
            ((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle("冻结课程");
            this.startButton.setText("解冻课程");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_list_enter_gray);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // here to its minimum intrinsic size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.freezeView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            this.freezeView.setCompoundDrawables(null, null, drawable, null);
            this.addTimeView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            this.addTimeView.setCompoundDrawables(null, null, drawable, null);
        }
        // 课程名
        this.courseNameView.setText(this.course.getCourseName());
        // 课程状态
        this.courseStateView.setText(this.course.getCurState());
        // 截止时间
        this.endTimeView.setText(this.course.getEndTime());
        // 有效期
        this.validityView.setText(this.course.getValidity());
        // 课程类型
        this.courseTypeView.setText(this.course.getCourseType());
        // 刷题时间
        this.studyTimeView.setText(this.course.getShuatitime());
        // 剩余时间
        this.remainderTimeView.setText(this.course.getRemainderTime());
        // 签订协议
        this.agreementView.setText(TextUtils.isEmpty(this.course.getAgreementId()) ? "未签署" : "已签署");
        // An empty agreement id means the agreement is unsigned. onClick tests the same id, so the
        // label "签署协议" leads to checkSupplement and "查看详情" leads to requestAgreement.
        this.contentView.setText(TextUtils.isEmpty(this.course.getAgreementId()) ? "签署协议" : "查看详情");
    }

    /**
     * 判断网络状态
     *
     * @return 网络是否可用
     */
    private boolean checkNetwork() {
        // When offline, it also shows a dialog whose confirm button opens the system Settings
        // screen and whose cancel button does nothing. Callers only use the returned flag to skip
        // their request.
        boolean netState = NetworkUtils2.isNetworkAvailable(this);
        if (!netState) {
            showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                        }
                    });
        }
        return netState;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_course_available_addtime:
                // 增加学时
                if (isFreeze) {
                    showMessage("请先解冻课程");
                    return;
                }
                // The token is normally filled in by the updateListType branch of onJsonResult. It
                // stays empty if that response has not arrived yet or had no matching entry.
                if (TextUtils.isEmpty(course.getToken())) {
                    showMessage("该课程目前无法增加学时");
                    return;
                }
                // 打开课程选择
                requestUpdatePrice(1, String.valueOf(course.getCourseId()), course.getToken());
                break;
            case R.id.act_course_available_freeze:
                // With no signed agreement the freeze row does nothing and shows no message.
                // Because this check comes first, an unsigned frozen course gives no thaw prompt
                // either.
                if (TextUtils.isEmpty(this.course.getAgreementId())) {
                    return;
                }
                if (isFreeze) {
                    showMessage("请先解冻课程");
                    return;
                }
                // A new dialog is built for each click. It is kept in the field so that
                // submitFreeze can dismiss it after a successful response.
                freezeDialog = createFreezeDialog();
                freezeDialog.show();
                break;
            case R.id.act_course_available_content:
                // A toast appears before the asynchronous request is sent. If the network is
                // unavailable, only the settings dialog from checkNetwork is shown.
                if (checkNetwork()) {
                    CustomToast.makeToast(this, "正在获取，请稍侯", Toast.LENGTH_SHORT).show();
                    if (TextUtils.isEmpty(this.course.getAgreementId())) {
                        // 未签订协议
                        checkSupplement();
                    } else {
                        // 查看协议
                        requestAgreement(String.valueOf(this.course.getCourseId()));
                    }
                }
                break;
            case R.id.act_course_available_start:
                // When the course is frozen, the start button confirms and then calls the same
                // submitFreeze request that the freeze dialog sends. The request carries no field
                // that tells freeze and thaw apart.
                if (isFreeze) {
                    //根据选项是否被点击，判断解冻
                    showAlertDialogWithCancel("提示", "确认解冻课程么？", "确认",
                    new BaseDialog.ButtonCallback() {
                        @Override public void onButtonClick(int which, View view) {
                            submitFreeze();
                        }
                    }, "取消", new BaseDialog.ButtonCallback() {
                        @Override public void onButtonClick(int which, View view) {
                        }
                    });
                }else {
                    // 开始学习
                    AvailableCourseFragment.selectedCourse = course;
                    // The result comes back in onJsonResult under code 1, which builds an Exam and
                    // closes this screen.
                    requestCourseList(String.valueOf(this.course.getCourseId()));
                }
                break;
            default:
                break;
        }
    }


    /*
     * 冻结申请弹窗
     */
    private Dialog createFreezeDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.freeze_course_dialog, null);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog a
        // full-width bottom sheet. requestWindowFeature must be called before setContentView,
        // which runs last.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        TextView fbMessageView = (TextView) layout.findViewById(R.id.freeze_course_dialog_remaindertime);
        // Html.fromHtml colors the remaining time, which is inserted into the markup as it stands.
        fbMessageView.setText(Html.fromHtml("1.剩余学习时间：<font color='#388ef2'>" + course.getRemainderTime() + "</font>，可以申请课程冻结。"));
        Button btnCancel = (Button) layout.findViewById(R.id.freeze_btn_cancel_course);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // dialog is a final local set to a new Dialog, so the null test never fails. The
                // check only guards against dismissing a dialog that is not showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        Button btnFreeze = (Button) layout.findViewById(R.id.freeze_btn_course);
        btnFreeze.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The network is checked again before submitting. The sheet stays open until a
                // successful response dismisses it.
                if (checkNetwork()) {
                    submitFreeze();
                }
            }
        });

        dialog.setContentView(layout);
        return dialog;
    }

    // 提交冻结申请
    private void submitFreeze() {
        // Form POST with every parameter in the body. Each form request in this class sends
        // sessionid and uid taken from App.getAccount.
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/submitfreeze");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("id", course.getId(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                // The failure callback posts its message through messageHandler instead of showing
                // it directly.
                messageHandler.post(new Runnable() {
                    @Override public void run() {
                        showMessage("提交失败，请稍后重试");
                    }
                });
            }

            @Override public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String jsonStr = CloudApiClient.readResponse(response, request);
                    final JSONObject object = new JSONObject(jsonStr);
                    // optInt returns 0 when errcode is missing, so a response without errcode also
                    // takes the success branch.
                    if (object.optInt("errcode") == 0) {
                        messageHandler.post(new Runnable() {
                            @Override public void run() {
                                // The server's errmsg is shown in a confirm dialog whose button
                                // closes this screen, so after a freeze or thaw the user returns
                                // to the caller.
                                showConfirmDialog(object.optString("errmsg"), new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        finish();
                                    }
                                });
                            }
                        });

                        // Closes the freeze sheet if it was opened. On the thaw path freezeDialog
                        // may never have been created, which is why it is checked for null.
                        if (freezeDialog != null && freezeDialog.isShowing()) {
                            freezeDialog.dismiss();
                        }
                    } else {
                        messageHandler.post(new Runnable() {
                            @Override public void run() {
                                showMessage(object.optString("errmsg"));
                            }
                        });

                    }
                } catch (Exception e) {
                    // Parse or read errors are only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户协议
     */
    private void requestAgreement(String id) {
        // Loads the text of the signed agreement, looked up by the course's agreement id, and
        // shows it in ViewAgreementAct.
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/myagreement");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("agreementid", this.course.getAgreementId(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String jsonStr = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(jsonStr);
                    int _errcode = object.optInt("errcode");
                    final String _errmsg = object.optString("errmsg");

                    if (_errcode == 0) {
                        // The content field is URL-encoded and is decoded as UTF-8. Empty content
                        // opens nothing and shows no message.
                        String agreement = URLDecoder.decode(object.optString("content"), "utf-8");
                        if (!TextUtils.isEmpty(agreement)) {
                            Intent intent = new Intent(appContext, ViewAgreementAct.class);
                            intent.putExtra("agreement", agreement);
                            startActivity(intent);
                        }
                    } else {
                        messageHandler.post(new Runnable() {
                            @Override public void run() {
                                showMessage(_errmsg);
                            }
                        });
                    }

                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 补签协议
     */
    private void checkSupplement() {
        // Sends the course id and course type. On success the whole response JSON is handed to
        // SignAgreementAct as a string.
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", String.valueOf(this.course.getCourseId()), ParamPosition.BODY, false);
        apiRequest.addParam("coursetype", this.course.getCourseType(), ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String jsonStr = CloudApiClient.readResponse(response, request);
                    // The whole response text is URL-decoded before parsing. requestAgreement, by
                    // contrast, decodes only its content field.
                    JSONObject object = new JSONObject(URLDecoder.decode(jsonStr, "utf-8"));
                    // Any non-zero errcode, or a failure, ends silently except for dismissLoading.
                    if (object.optInt("errcode") == 0) {
                        Intent intent = new Intent(MyCourseAvailable.this, SignAgreementAct.class);
                        intent.putExtra("jsonObject", object.toString());
                        intent.putExtra("isSingleBuy", true);
                        MyCourseAvailable.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * type indexes requestTypes: 0 is "update" and 1 is "buytime". Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void requestUpdateCourses(int type) {
        showLoading(false);

        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getupdatecourse");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("type", requestTypes[type], ParamPosition.BODY, false);

        // The parsed result returns through onJsonResult with updateListType, which is 0.
        this.requestApiWithCode(apiRequest, "api", updateListType);

    }

    private void requestUpdatePrice(int type, String courseid, String courseToken) {
        showLoading(false);

        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getupdateprice");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("type", requestTypes[type], ParamPosition.BODY, false);
        apiRequest.addParam("courseid", courseid, ParamPosition.BODY, false);
        apiRequest.addParam("token", courseToken, ParamPosition.BODY, false);

        // The parsed result returns through onJsonResult with priceType, which is 2.
        this.requestApiWithCode(apiRequest, "api", priceType);

    }

    /**
     * Instance field initializers run during construction, before onCreate, so this array is ready
     * even though it is declared after the methods that use it.
     */
    final String[] requestTypes = new String[] {"update", "buytime"};

    @Override
    protected void onJsonResult(JSONObject result, int code) {
        super.onJsonResult(result, code);
        switch (code) {
            // Case labels must be compile-time constants. updateListType and priceType qualify
            // because they are final ints with constant initializers.
            case updateListType:
                // 查找当前课程的token
                JSONArray jsonArray = result.optJSONArray("list");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);

                        if (object.optString("courseid").equals("" + course.getCourseId())) {
                            course.setToken(object.optString("token"));
                            break;
                        }

                    }
                }

                break;
            // The literal 1 matches the code passed by requestCourseList.
            case 1:
                // 获取课程包
                Exam exam = new Exam();

                if (result.has("categoryid")) {
                    exam.setId(result.optString("categoryid"));
                }

                if (result.has("categorytitle")) {
                    exam.setTitle(result.optString("categorytitle"));
                }

                if (result.has("courselist")) {
                    JSONArray jsonarray = result.optJSONArray("courselist");
                    if (jsonarray.length() > 0) {
                        for (int j = 0; j < jsonarray.length(); j++) {
                            JSONObject obj = jsonarray.optJSONObject(j);
                            Exam ex = new Exam();
                            if (obj.has("id")) {
                                ex.setId(obj.optString("id"));
                            }
                            if (obj.has("title")) {
                                ex.setTitle(obj.optString("title"));
                            }
                            exam.getSmallclass().add(ex);
                        }
                    }

                }

                // 存储主标题
                SharedPreferences activateInfoSP = appContext.getSharedPreferences("exameTitle", MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = activateInfoSP.edit();
                editor.putString("exameTitle", exam.getTitle());
                editor.commit();

                Intent intent = new Intent();
                intent.putExtra("exam", exam);
                // Clears MainAct's static isSyncing flag, then returns the Exam to the caller with
                // RESULT_OK and closes this screen.
                MainAct.isSyncing = false;
                setResult(RESULT_OK, intent);
                finish();

                break;
            case priceType:
                // 解析可增加的学时列表
                JSONArray jsonArrayP = result.optJSONArray("list");
                // Each option takes the course id, name and type from this screen's course, and
                // the typeid, price and updatetitle from its list entry.
                updateCourses = new ArrayList<>();
                if (jsonArrayP.length() > 0) {
                    for (int i = 0; i < jsonArrayP.length(); i++) {
                        UpdateCourse updateCourse = new UpdateCourse();

                        JSONObject object = jsonArrayP.optJSONObject(i);

                        updateCourse.setCourseid(String.valueOf(course.getCourseId()));
                        updateCourse.setCoursename(course.getCourseName());
                        updateCourse.setCoursetype(course.getCourseType());

                        updateCourse.setTypeid(object.optString("typeid"));
                        updateCourse.setPrice(object.optString("price"));
                        updateCourse.setUpdatetitle(object.optString("updatetitle"));

                        updateCourses.add(updateCourse);
                    }
                }

                // 弹出缴费的form
                messageHandler.post(new Runnable() {
                    @Override public void run() {
                        hoursDialog = createHoursDialog(updateCourses);
                        hoursDialog.show();
                    }
                });

                break;
        }
    }

    private void requestCourseList(String courseid) {
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getcourselistbycourseid");
        apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("courseid", courseid, ParamPosition.BODY, false);

        this.requestApiWithCode(apiRequest, "api", 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 closes this screen whatever the result. Any other request code passes
        // RESULT_OK data on to the caller and closes, while any other result keeps the screen
        // open.
        if (requestCode == 1) {
            // 从激活课程中跳转回来
            finish();
        } else {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class, and no extra cleanup happens here.
        super.onDestroy();
    }

    /*
     * 创建对话框
     */
    private Dialog createHoursDialog(ArrayList<UpdateCourse> updateCourses) {
        // Same full-width bottom sheet setup as createFreezeDialog.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.hours_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        ListView listView = (ListView) layout.findViewById(R.id.listView_act_course_type);
        UpdateCourseAdapter updateCourseAdapter = new UpdateCourseAdapter(MyCourseAvailable.this, updateCourses);
        listView.setAdapter(updateCourseAdapter);


        layout.findViewById(R.id.button_cancle).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancel dismisses through the hoursDialog field, not the local. The field is
                // assigned as soon as this method returns, before show, so both refer to the same
                // dialog.
                if (hoursDialog != null && hoursDialog.isShowing()) {
                    hoursDialog.dismiss();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The toast appears and the sheet closes before the order request is sent, so the
                // user gets feedback while the request is in flight.
                CustomToast toast = CustomToast.makeToast(appContext, "正在生成订单", Toast.LENGTH_LONG);
                toast.show();

                if (hoursDialog != null && hoursDialog.isShowing()) {
                    hoursDialog.dismiss();
                }

                // The cast assumes that the adapter's items are the UpdateCourse objects passed to
                // it.
                UpdateCourse updateCourse = (UpdateCourse) parent.getItemAtPosition(position);

                // 为所选学时生成订单
                buyAddedCourse(updateCourse);
            }
        });

        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Builds a JSON order holding sessionid, uid, a totalprice equal to the chosen option's price,
     * and a list with exactly that one item.
     */
    private void buyAddedCourse(final UpdateCourse updateCourse) {
        JSONObject object = new JSONObject();
        try {
            object.put("sessionid", App.getAccount(appContext).getSessionid());
            object.put("uid", App.getAccount(appContext).getUid());
            object.put("totalprice", updateCourse.getPrice());

            JSONArray array = new JSONArray();

            JSONObject object1 = new JSONObject();
            object1.put("courseid", updateCourse.getCourseid());
            object1.put("coursename", updateCourse.getCoursename());
            object1.put("typeid", updateCourse.getTypeid());
            object1.put("price", updateCourse.getPrice());
            array.put(object1);
            object.put("list", array);
        } catch (Exception e) {
            // If a put throws, the partly built object is still sent below.
            e.printStackTrace();
        }

        // The JSON text goes as the raw request body, and getBytes() encodes it with the platform
        // default charset.
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_BODY, "/buyadded_v2", object.toString().getBytes());

        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {

                    String jsonStr = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(jsonStr);

                    int errcode = object.optInt("errcode");
                    final String errmsg = object.optString("errmsg");

                    if (errcode == 0) {
                        Intent intent = new Intent(appContext, AddTimePayAct.class);
                        intent.putExtra("orderguid", object.optString("orderguid"));
                        intent.putExtra("orderid", object.optString("orderid"));
                        // A missing or non-numeric orderprice throws NumberFormatException. The
                        // catch below only prints it, so the payment screen does not open and
                        // dismissLoading is skipped.
                        intent.putExtra("orderprice", Double.valueOf(object.optString("orderprice")));
                        intent.putExtra("course", updateCourse);
                        startActivity(intent);
                        // This screen closes right after the payment screen starts, so the payment
                        // screen does not return to it.
                        finish();
                    } else {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });

                    }

                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

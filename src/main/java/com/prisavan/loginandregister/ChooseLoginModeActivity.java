/*
 * Shows the app's login entry screen, which gates every login behind an agreement dialog and then
 * runs either a one-key login or a device-based (uuid) trial login. On a first open, onResume
 * shows the agreement dialog. Accepting it saves isFirstOpen as false, sets loginInProgress, binds
 * the views and calls fetchClientInfo. That request fills App statics and then calls
 * dispatchLoginStep, which starts one-key login for action 1 or the uuid login for action 2.
 * Declining leads through two exit dialogs. The instance fields loginInProgress, loginCallback and
 * pendingLogin, together with messages 1, 2 and 1824 on messageHandler, decide where each tap or
 * callback goes.
 */
package com.prisavan.loginandregister;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import login.OneKeyLoginHelper;
import app.settings.SettingsManager;
import app.ui.CustomToast;
import app.ui.TextDialogBuilder;
import app.util.ApiParams;
import app.util.AppKiller;
import app.util.DebouncedClickListener;
import app.util.JumpUtil;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

public class ChooseLoginModeActivity extends BaseApiActivity implements View.OnClickListener  {

    /**
     * Static, so it is shared by every instance. A tap on changeNetText cycles it 0 → 1 → 2 → 0,
     * and switchServerEnv saves it under "urlkey"; this class never reads that key back.
     */
    public static int serverEnvIndex = 0;
    // 登录页面
    public TextView loginButton, changeNetText, changeNetAliText;
    // 游客试用
    public TextView tryButton, smallHeadText;
    // 头部文字
    public TextView titleText;

    /**
     * Replaced by the Account parsed from a successful uuid login response.
     */
    public Account account = new Account();
    /**
     * Mirrors the "isFirstOpen" preference, which reads as true when absent; it is re-read on each
     * onResume.
     */
    public boolean firstOpen = true;
    /**
     * True once the agreement has been accepted, either earlier (set in onResume) or now
     * (onAgreementAccepted); onAgreementDeclined clears it. While false, the login button, the
     * trial button and message 2 all re-show the agreement dialog instead of logging in.
     */
    public boolean loginInProgress = false;
    /**
     * Passed to showAgreementDialog by the trial button, so accepting leads through
     * dispatchLoginStep case 2 to requestUuidLogin.
     */
    public final int defaultMode = 2;
    // 保存是否第一次打开等状态
    public PrefsStore prefs;
    /**
     * Only switchServerEnv writes through this shared editor; every other write opens its own
     * editor.
     */
    public PrefsStore.PrefsEditor prefsEditor;
    //主图
    public ImageView mainImage;
    // 是否从注销返回本页
    public boolean fromLogout = false;
    // 是否游客试用
    public boolean tryUser = false;
    // 是否同意协议弹窗
    public boolean agreeShown;
    // 是否提示账号在别处登录
    public boolean isOnline = false;
    // 管理协议弹窗
    public Dialog agreementDialog;
    /**
     * 标识 onResume 中的一次性初始化是否已执行
     */
    public boolean startupDone = false;
    /**OneKeyLoginHelper对象*/
    public OneKeyLoginHelper loginCallback;
    /** 点击登录按钮后直接发起一键登录 **/
    public boolean pendingLogin = false;


    /**
     * Reads the launch extras that steer later flow: fromLogout and tryUser make onPreLoginSuccess
     * start login automatically, and isOnline triggers the "logged in elsewhere" dialog in
     * bindViews. Only btn_layout is wired here; the other views are bound by bindViews once the
     * agreement has been accepted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chooseloginmode);
        fromLogout = getIntent().getBooleanExtra("isFromLogout", false);
        tryUser = getIntent().getBooleanExtra("isTryUser", false);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        // 是否第一次打开软件
        prefs = new PrefsStore(context, null, 0);
        prefsEditor = prefs.edit();
        // 获取是否第一次打开状态
        firstOpen = prefs.getBoolean("isFirstOpen",true);

        // Wired before any agreement, so a tap before acceptance reaches onClick and re-shows the
        // agreement dialog.
        findViewById(R.id.btn_layout).setOnClickListener(this);
        // 设置标题文字
        titleText = findViewById(R.id.head_tv);
        titleText.setText(getString(R.string.app_name));
    }

    /**
     * Runs on every resume, so it first dismisses any dialogs, including an agreement dialog,
     * before deciding again. Action 0 on the first-open branch makes dispatchLoginStep do nothing
     * after acceptance, so the user must still tap a login button.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissDialogs();

        // 处理同意协议弹窗
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        agreeShown = prefs.getBoolean("isShowAgree",false);
        if(!firstOpen) {
            // startupDone limits SDK init, view binding and the pending-jump check to once per
            // activity instance, even though onResume runs many times.
            if (!startupDone) {
                startupDone = true;
                // The agreement was accepted in an earlier run, so login taps and message 2 may go
                // straight to one-key login.
                loginInProgress = true;
                App.loadSelectedCategory().initSdks();
                bindViews();
                resetSession();
            }


            // A new helper is built on every resume once the agreement is accepted, replacing any
            // helper from fetchClientInfo or an earlier resume.
            loginCallback = new OneKeyLoginHelper(ChooseLoginModeActivity.this) {

                @Override
                public void onPreLoginSuccess(String accessCode) {
                    // Only a return from logout or a trial-user launch starts login automatically.
                    // Both flags are cleared first, so this happens once; message 2 is handled in
                    // handleOtherMessage.
                    if (fromLogout || tryUser) {
                        fromLogout = false;
                        tryUser = false;
                        //开始一键登录
                        messageHandler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onLoginFlowFailed() {
                    //获取失败后，直接换账号登录
                    ChooseLoginModeActivity.this.startActivity(new Intent(context, ShortMessageLoginActivity.class));
                    // App.isDebugBuild is set to true by requestUuidLogin after a successful uuid
                    // login, so after such a login a failure here also closes this activity's
                    // instances.
                    if (App.isDebugBuild) {
                        App.finishActivitiesOfClass(ChooseLoginModeActivity.class);
                    }
                }

                @Override
                public void onAuthTokenFailed(String code, String message) {
                    // For code 700000 the screen closes only for a trial user. For 600008 a toast
                    // asks for mobile data. For any other code the user is sent to SMS login, but
                    // only while loginInProgress is true.
                    switch (code) {
                        case "700000":
                            if (tryUser) {
                                ChooseLoginModeActivity.this.finish();
                            }
                            break;
                        case "600008":
                            CustomToast.makeToast(context,
                                    "建议您开启移动网络后重试！", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            if (loginInProgress) {
                                onLoginFlowFailed();
                            }
                            break;
                    }
                }

            };
        }else{
            // 第一次打开
            showAgreementDialog(0);
        }

        // Cleared on every resume, in both branches.
        OneKeyLoginHelper.isBusy = false;
        // Re-read from the activity's intent so that a later bindViews call sees the launch value.
        isOnline = getIntent().getBooleanExtra("isOnline", false);
    }

    /**
     * Called from startup, from onClick, from onTryAgree and from onAgreementAccepted, so it can
     * run more than once per instance. Each run looks up the views again, attaches new listeners
     * and, if isOnline is set, shows another "logged in elsewhere" dialog.
     */
    public final void bindViews() {
        // 账号在别处登录时弹窗提醒
        if (isOnline) {
            TextDialogBuilder.create(context)
                    .setTitleAndMessage("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER)
                    .setPositiveButton("我知道了", (which, v) -> onSingleLoginAcknowledged(which, v))
                    .show();
        }
        changeNetText = findViewById(R.id.changeNet);
        changeNetAliText = findViewById(R.id.changeNet_ali);
            // Both environment switches are hidden here, while the listeners below are still
            // attached to them.
            changeNetText.setVisibility(View.GONE);
            changeNetAliText.setVisibility(View.GONE);

        /* =====切换服务器测试版与正式版===== */
        changeNetText.setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View v) {
                // Wraps after 2. For example, a tap at 2 sets 0, and switchServerEnv then picks
                // the first case.
                if (serverEnvIndex < 2) {
                    serverEnvIndex += 1;
                } else {
                    serverEnvIndex = 0;
                }
                switchServerEnv();
            }
        });
        changeNetAliText.setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View v) {
                 // Passes the current App.isOffline value; toggleAliNet inverts it.
                 toggleAliNet(App.isOffline);
            }
        });

        mainImage = findViewById(R.id.main_IV);
        smallHeadText = findViewById(R.id.small_head_TV);
        loginButton = findViewById(R.id.login_btn);
        tryButton = findViewById(R.id.have_try);
        tryButton.setOnClickListener(new DebouncedClickListener(){
            @Override
            public void onDebouncedClick(View v) {
                // After acceptance, the trial button logs in by uuid at once. Before acceptance,
                // it shows the agreement with defaultMode (2), so accepting fetches client info
                // and then runs the uuid login.
                if (loginInProgress) {
                    requestUuidLogin();
                } else {
                    showAgreementDialog(defaultMode);
                }
            }
        });
    }

    /**
     * Maps serverEnvIndex to the environment flags, both base URLs and the label: 0 picks the test
     * set, 1 the release set, and any other value the pre-release set. Later requests, such as
     * fetchClientInfo and requestUuidLogin, build their URLs from App.apiBaseUrl, so the switch
     * affects every call made after it.
     */
    public final void switchServerEnv() {
        switch (serverEnvIndex) {
            case 0:
                App.preReleaseEnv = false;
                App.testEnv = true;
                App.manageApiUrl = "http://test.manage-api.example:8084";
                App.apiBaseUrl = "http://test.api.example:8091";
                changeNetText.setText("测试库");
                break;
            case 1:
                App.preReleaseEnv = false;
                App.testEnv = false;
                App.manageApiUrl = "http://pe.manage-api.example:8084";
                App.apiBaseUrl = "https://api.example";
                changeNetText.setText("正式库");
                break;
            default:
                App.preReleaseEnv = true;
                App.testEnv = false;
                App.manageApiUrl = "http://pe.manage-api.example:8084";
                App.apiBaseUrl = "http://staging.api.example:8091";
                changeNetText.setText("预发库");
                break;
        }
        // apply() writes asynchronously; the new index lives only in memory until that write
        // finishes.
        prefsEditor.putInt("urlkey", serverEnvIndex);
        prefsEditor.apply();
    }

    /**
     * Only acts on a pending jump. The flag is cleared before the jump, so repeated calls from the
     * several setup paths run the jump at most once.
     */
    public final void resetSession() {
        if (SettingsManager.getInstance().hasPendingJump(context)) {
            SettingsManager.getInstance().setHasPendingJump(context, false);
            JumpUtil.getInstance().jump(context, SettingsManager.getInstance().getJumpParam(context));
        }
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a translucent dark ARGB colour (alpha 0x55) when the light status-bar mode
        // cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * Checks the original intent extra, not the tryUser field, which onPreLoginSuccess may have
     * cleared. Unless the screen was opened for a trial user, leaving it closes all activities and
     * kills the process.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 判断是否为游客登录
        if (!getIntent().getBooleanExtra("isTryUser", false)) {
            App.finishAllActivities();
            AppKiller.killApp();
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Carries the HomeSelectCourse that ShortMessageLoginActivity.loadHomeCourses posts
            // back after a uuid login. It is saved as JSON under "App_category" and then opens
            // either ChooseUserMessageActivity or MainActivity, depending on the "userSaleInfo"
            // preference (false when absent).
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    // This local prefs shadows the field of the same name.
                    PrefsStore prefs = new PrefsStore(context, null, 0);
                    PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    Boolean userSaleInfo = prefs.getBoolean("userSaleInfo", false);
                    if (userSaleInfo) {
                        Intent intent = new Intent(context, ChooseUserMessageActivity.class);
                        intent.putExtra("act", "main");
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent);
                    } else {
                        //进入首页
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        context.startActivity(intent);
                    }
                }
                break;
            // Message 1 hides the trial button when App.showTryLogin is off.
            case 1:
                if (!App.showTryLogin) {
                    tryButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                // pendingLogin is set only in onClick's branch where loginCallback is not null,
                // and nothing here sets the helper back to null, so no null check is needed.
                if (pendingLogin) {
                    loginCallback.startOneKeyLogin();
                } else {
                    // 统一处理登录和同意协议弹窗逻辑
                    if (loginInProgress) {
                        if (null != loginCallback) {
                            loginCallback.startOneKeyLogin();
                        }
                    } else {
                        showAgreementDialog(1);
                    }
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 登录按钮
        if (v.getId() == R.id.btn_layout) {
            // 判断是否已同意协议
            if (loginInProgress) {
                // With no helper yet, this runs the same setup as accepting the agreement.
                // fetchClientInfo(1) creates the helper and starts one-key login once the client
                // info request ends.
                if (null == loginCallback) {
                    bindViews();
                    resetSession();
                    fetchClientInfo(1);
                    App.loadSelectedCategory().initSdks();
                } else {
                    // Marks that a later message 2 must also start one-key login; nothing in this
                    // class clears the flag.
                    pendingLogin = true;
                    loginCallback.startOneKeyLogin();
                }
            } else {
                showAgreementDialog(1);
            }
        }
    }

    /**
     * Builds the helper only if none exists, with the same callbacks as onResume, then posts the
     * market to getClientInfo. dispatchLoginStep(afterAck) is called on success, on a JSON parse
     * failure and on a network error, so the chosen login step follows whatever the response was.
     */
    public final void fetchClientInfo(int afterAck) {
        // 初始化token监听
        if (null == loginCallback) {
            loginCallback = new OneKeyLoginHelper(ChooseLoginModeActivity.this) {

                @Override
                public void onPreLoginSuccess(String accessCode) {
                    if (fromLogout || tryUser) {
                        fromLogout = false;
                        tryUser = false;
                        //开始一键登录
                        messageHandler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onAuthTokenFailed(String code, String message) {
                    switch (code) {
                        case "700000":
                            if (tryUser) {
                                ChooseLoginModeActivity.this.finish();
                            }
                            break;
                        case "600008":
                            CustomToast.makeToast(context,
                                    "建议您开启移动网络后重试！", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            if (loginInProgress) {
                                onLoginFlowFailed();
                            }
                            break;
                    }
                }

                @Override
                public void onLoginFlowFailed() {
                    //获取失败后，直接换账号登录
                    ChooseLoginModeActivity.this.startActivity(new Intent(context, ShortMessageLoginActivity.class));
                    if (App.isDebugBuild) {
                        App.finishActivitiesOfClass(ChooseLoginModeActivity.class);
                    }
                }

            };
        }

        // 获取客户端信息
        HashMap<String, String> clientInfoParams = new HashMap<>();
        clientInfoParams.put("market", App.market);
        // The loading indicator shown here is removed by dismissDialogs in both callbacks.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/userInfo/getClientInfo", "获取请求ip信息", clientInfoParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                try {
                    JSONObject objs = new JSONObject(response);
                    if (objs.has("clientip")) {
                        App.deviceToken = objs.optString("clientip");
                    }
                    // A missing "isuploadlog" or "useapigateway" resets its flag to false. Missing
                    // "clientip", "uploadlog_timespan_second" or "uploadlogurl" leave the previous
                    // values in place.
                    if (objs.has("isuploadlog")) {
                        App.logUploadEnabled = objs.optBoolean("isuploadlog");
                    } else {
                        App.logUploadEnabled = false;
                    }
                    if (objs.has("uploadlog_timespan_second")) {
                        App.loadSelectedCategory().logUploadInterval = objs.optInt("uploadlog_timespan_second");
                    }

                    if (objs.has("useapigateway")) {
                        App.isOffline = objs.optBoolean("useapigateway");
                    } else {
                        App.isOffline = false;
                    }
                    if (objs.has("uploadlogurl")) {
                        App.userToken = objs.optString("uploadlogurl");
                    }
                    // Action 1 starts one-key login and action 2 the uuid login; action 0, from
                    // first open or the exit dialogs, does nothing.
                    dispatchLoginStep(afterAck);
                } catch (JSONException e) {
                    dispatchLoginStep(afterAck);
                    e.printStackTrace();
                }
            }
        }, error -> {
            // The login step starts before the two flags are reset, so it begins with whatever
            // values they held before this request.
            dispatchLoginStep(afterAck);
            dismissDialogs();
            App.logUploadEnabled = false;
            App.isOffline = false;
        });
    }

    /**
     * Posts the local IP, the market and the shared user params to uuidlogin. On errcode 0 it
     * saves the account and login state, then loads the home courses, which post message 1824
     * back. On another errcode it shows errmsg as a toast.
     */
    public final void requestUuidLogin() {
        String url = App.apiBaseUrl + "/userInfo/uuidlogin";
        HashMap<String, String> params = new HashMap<>(16);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("market", App.market);
        // Added after ip and market, so any user param with the same key overwrites them.
        params.putAll(ApiParams.createUserParams(this));

        VolleyHttpUtil.sendPostRequest(context, className, url, "【登录_注册】uuid登录",
                params, response -> {
                    dismissDialogs();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when errcode is missing. The catch below only prints the
                        // error, so no toast appears in that case.
                        int err = jsonObject.getInt("errcode");
                        if (err == 0) {
                            // 登陆成功
                            account = new Gson().fromJson(jsonObject.toString(), Account.class);
                            // App.isDebugBuild must be set before saveAccount and the prefs write,
                            // because "isTryLogin" is persisted from it.
                            App.isDebugBuild = true;
                            // 设置当前登录账号信息
                            App.saveAccount(context, account);
                            // Uses the field prefs, which onCreate opened.
                            PrefsStore.PrefsEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putString("app_account", jsonObject.toString());
                            editor.putString("sessionid", account.getSessionid());
                            editor.putString("uid", account.getUid());
                            editor.putBoolean("isTryLogin", App.isDebugBuild);
                            editor.apply();
                            ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
                        } else {
                            // 登录失败，显示提示语
                            String errorMsg = jsonObject.optString("errmsg");
                            CustomToast.makeToast(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    dismissDialogs();
                    showToast(R.string.network_error);
                });
    }

    /**
     * 驱动业务逻辑
     * @param afterAck 动作（一键登录 免密登录）
     */
    public final void dispatchLoginStep(int afterAck) {
        // Case 1 relies on loginCallback, which fetchClientInfo creates before sending its
        // request. Any value other than 1 or 2, such as 0, does nothing.
        switch (afterAck) {
            case 1:
                loginCallback.startOneKeyLogin();
                break;
            case 2:
                requestUuidLogin();
                break;
        }
    }

    /**
     * Handler for the "logged in elsewhere" dialog's button; it only dismisses the dialogs.
     */
    private void onSingleLoginAcknowledged(int which, View v) {
        dismissDialogs();
    }

    /**
     * 切换是否使用 API 网关
     */
    public final void toggleAliNet(boolean isAliNet) {
        // The argument is the current state, so each tap inverts App.isOffline and the label
        // shows the new state.
        if (isAliNet) {
            App.isOffline = false;
            changeNetAliText.setText("已关闭");
        } else {
            App.isOffline = true;
            changeNetAliText.setText("已开启");
        }
    }

    /**
     * Shown after the agreement is declined, and cannot be cancelled. Disagree opens the second
     * confirmation, agree reopens the agreement with action 0, and the try option starts the trial
     * path.
     */
    public final void showExitTryDialog() {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_exit_one, null);
        // Must be requested before setContentView below, or Android rejects the feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // A transparent decor with no padding and full width lets the inflated layout's own
            // background form the visible dialog.
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        root.findViewById(R.id.tv_disagree).setOnClickListener(v -> onExitDisagree(dialog, v));
        root.findViewById(R.id.tv_agree).setOnClickListener(v -> onExitAgree(dialog, v));
        root.findViewById(R.id.tv_agree_try).setOnClickListener(v -> onTryAgree(dialog, v));

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Second step of the exit flow: disagree closes all activities, agree reopens the agreement
     * dialog.
     */
    public final void showExitConfirmDialog() {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_exit_two, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        TextView contentTv = root.findViewById(R.id.tv_content);
        contentTv.setText("亲，要不要再想想？");
        root.findViewById(R.id.tv_disagree).setOnClickListener(v -> onExitConfirm(dialog, v));
        root.findViewById(R.id.tv_agree).setOnClickListener(v -> onExitAgreeRetry(dialog, v));

        dialog.setContentView(root);
        dialog.show();
    }

    private void onExitDisagree(Dialog dialog, View view) {
        dialog.dismiss();
        showExitConfirmDialog();
    }

    private void onExitAgree(Dialog dialog, View view) {
        dialog.dismiss();
        showAgreementDialog(0);
    }

    /**
     * Runs the setup and the uuid login (action 2) without saving isFirstOpen or setting
     * loginInProgress, so the next launch shows the agreement dialog again.
     */
    private void onTryAgree(Dialog dialog, View view) {
        dialog.dismiss();
        bindViews();
        resetSession();
        fetchClientInfo(2);
        App.loadSelectedCategory().initSdks();
    }

    /**
     * Closes all activities but, unlike onBackPressed, does not kill the process.
     */
    public static void onExitConfirm(Dialog dialog, View view) {
        dialog.dismiss();
        App.finishAllActivities();
    }

    private void onExitAgreeRetry(Dialog dialog, View view) {
        dialog.dismiss();
        showAgreementDialog(0);
    }

    /**
     * 同意协议前的弹窗提示
     * @param afterAck1 同意后要执行的动作
     */
    public final void showAgreementDialog(int afterAck1) {
        agreementDialog = new Dialog(context, R.style.dialog_style);
        agreementDialog.setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.act_agreement_dialog, null);
        agreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = agreementDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        TextView contentText = root.findViewById(R.id.content_tv);
        root.findViewById(R.id.notuse_tv).setOnClickListener(this::onAgreementDeclined);
        root.findViewById(R.id.okuse_tv).setOnClickListener(v -> onAgreementAccepted(afterAck1, v));
        // If either title is missing from the text, indexOf returns -1 and setSpan throws. The
        // catch leaves the layout's default content text in place.
        try {
            String allStr = "感谢您使用" + getResources().getString(R.string.app_name) +
                    "APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
            // Both titles are 6 characters including their brackets, so each span covers start to
            // start + 6. For example, a title found at 30 gets a span over 30..36.
            int userStart = allStr.indexOf("《用户协议》");
            int privacyStart = allStr.indexOf("《隐私政策》");
            SpannableString spannableStringBuilder = new SpannableString(allStr);
            ClickableSpan spanOne = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //用户协议
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };
            spannableStringBuilder.setSpan(spanOne, userStart,
                    userStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan spanTwo = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 隐私政策
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }
            };
            spannableStringBuilder.setSpan(spanTwo, privacyStart,
                    privacyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Paints both titles in the theme colour with the underline turned off.
            spannableStringBuilder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context,R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);      //去掉下划线
                }
            }, userStart, userStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context,R.color.theme_home_bar_text));
                    ds.setUnderlineText(false);      //去掉下划线
                }
            }, privacyStart, privacyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(spannableStringBuilder);
            // ClickableSpan clicks reach their onClick only when the TextView uses
            // LinkMovementMethod.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        agreementDialog.setContentView(root);
        agreementDialog.show();
    }

    /**
     * Clearing loginInProgress sends later taps back to the agreement dialog before the exit flow
     * begins.
     */
    private void onAgreementDeclined(View view) {
        loginInProgress = false;
        agreementDialog.dismiss();
        showExitTryDialog();
    }

    /**
     * loginInProgress is set before bindViews so the newly bound trial button logs in directly.
     * For example, from the trial button afterAck is 2, so client info is fetched and then
     * requestUuidLogin runs.
     */
    private void onAgreementAccepted(int afterAck, View view) {
        PrefsStore.PrefsEditor editor = prefs.edit();
        // The assignment updates the field and saves false in one step, so onResume skips the
        // agreement dialog from then on.
        editor.putBoolean("isFirstOpen", (firstOpen = false));
        editor.apply();
        loginInProgress = true;
        agreementDialog.dismiss();
        bindViews();
        resetSession();
        fetchClientInfo(afterAck);
        App.loadSelectedCategory().initSdks();
    }
}

/*
 * Serves as the shared base for the app's screens. Every subclass inherits account save and
 * restore across instance state, analytics resume and pause calls, static WeChat and QQ SDK
 * handles, a screen-on flag, loading and alert dialogs, and a cloud API request pipeline. Requests
 * go out through requestApiFull with an ApiResponseCallback, which parses the reply's errcode and
 * posts the follow-up work to messageHandler. A zero errcode flows to handleResult and the
 * onJsonResult hooks. Other codes become a what=1000 message whose handler picks a dialog, and
 * then still reach handleResponse and onJsonData, which subclasses override.
 */
package cn.talnono.main;

import android.content.BroadcastReceiver;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.view.AlertDialogBuilder;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.LoadingDialog;
import cn.talnono.view.MessageDialog;
import cn.talnono.view.MessageDialogBuilder;

import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import app.net.CloudApiClient;

import org.json.JSONObject;

import app.util.CourseEntryController;
import app.util.Logger;
import app.util.PermissionUtil;

public class BaseActivity extends FragmentActivity {
  /**
   * Static, so one instance is shared by every activity; initSdk creates each handle only while it
   * is still null.
   */
  public static IWXAPI wxApi;
  public static Tencent tencentApi;

  /**
   * Holds the simple class name, set in onCreate. It serves as the log tag and is compared against
   * SplashAct to choose the auto-login dialog.
   */
  public String activityName;
  protected Context appContext;
  /**
   * Starts true and is then updated by screenReceiver on each screen on or off broadcast.
   */
  protected boolean screenOn = true;
  private CourseEntryController buyHelper;
  /**
   * Set in onDestroy so that response Runnables which are already running return instead of
   * calling hooks on a destroyed screen.
   */
  private boolean destroyed;

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // Stores the current account so onRestoreInstanceState can put it back when the activity is
    // recreated.
    App.saveAccountToBundle(bundle);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    App.restoreAccountFromBundle(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registers with App so that App.finishAllActivities, which the login-redirect dialogs call,
    // can close this screen too.
    App.registerActivity(this);

    activityName = getClass().getSimpleName();
    appContext = this;

    // One receiver is registered for both actions; onDestroy unregisters it.
    registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

    initSdk();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Window styling runs after the layout is set, so subclasses using this int overload get the
    // transparent status bar without an extra call.
    super.setContentView(layoutResID);
    initWindow();
  }

  public void initSdk() {
    // 微信
    if (wxApi == null) {
      // The object is created once per process through the static field, but registerApp still
      // runs on every onCreate.
      wxApi = WXAPIFactory.createWXAPI(this, AppKeys.wxAppId);
    }
    wxApi.registerApp(AppKeys.wxAppId);

    // 腾讯
    if (tencentApi == null) {
      tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }
  }

  public void initWindow() {
    PermissionUtil.setStatusBarLightMode(BaseActivity.this, false);
    PermissionUtil.setTransparentStatusBar(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set first so that a posted Runnable already under way sees it.
    // removeCallbacksAndMessages(null) below then drops every pending post and message on this
    // handler.
    destroyed = true;
    unregisterReceiver(screenReceiver);
    dismissLoading();
    if (messageHandler != null) {
      messageHandler.removeCallbacksAndMessages(null);
    }
  }

  private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any action other than SCREEN_ON counts as off; only the two registered actions reach this
      // receiver.
      if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        screenOn = true;
      } else {
        screenOn = false;
      }
    }
  };

  /**
   * Hook for subclasses that receives every message on messageHandler whose what is not 1000.
   */
  protected void onMessage(Message message) {
  }

  /**
   * Handles subclass messages and the what=1000 error messages built in onResponse, where obj is
   * errmsg and arg1 is errcode. For 1000 the branches are tried in order: the splash screen with
   * autologin "1", then two exact errmsg texts, then arg1 40052 and 40006, and otherwise errmsg is
   * simply shown. Example: arg1 40006 with obj "x" shows "x,请重新登录", and OK opens SMS login and
   * finishes all activities.
   */
  public Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what != 1000) {
        BaseActivity.this.onMessage(msg);
      } else {
        String autologin = PreferenceManager.getDefaultSharedPreferences(appContext).getString("autologin", "");
        if (activityName.equals(SplashAct.class.getSimpleName()) && "1".equals(autologin)) {
          BaseActivity.this.showConfirmDialog(String.valueOf(msg.obj), new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View v) {
              // true 已登录，false 未登录
              SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
              // Clears login_state and sets autologin to "0", so the splash-screen branch above
              // stops matching on later errors.
              sp.edit().putBoolean("login_state", false).commit();
              sp.edit().putString("autologin", "0").commit();
              startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
              App.finishAllActivities();
            }
          });
        } else if ("username不存在".equals(String.valueOf(msg.obj))) {
          showMessage("该账号不存在");
        } else if (String.valueOf(msg.obj).equals("该号码已经被注册了，请您更换其他号码！")){
          BaseActivity.this.showAlertDialogWithCancel("提示", "该号码已经被注册了，点击确定进入短信登录界面", "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View v) {
              Intent intent = new Intent(appContext, ShortMessageLoginActivity.class);
              // Unlike the other login branches, no activities are finished here, so the current
              // screen stays on the back stack.
              startActivity(intent.putExtra("alreadyRegister", true));
            }
          }, "取消", null);
        }else if (msg.arg1 == 40052) {
          BaseActivity.this.showConfirmDialog(String.valueOf(msg.obj), new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View v) {
              startActivity(new Intent(BaseActivity.this, ShortMessageLoginActivity.class));
              App.finishAllActivities();
            }
          });
        } else if (msg.arg1 == 40006) {
          BaseActivity.this.showConfirmDialog(msg.obj + ",请重新登录",
            new BaseDialog.ButtonCallback() {
              @Override
              public void onButtonClick(int id, View v) {
                appContext.startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
                App.finishAllActivities();
              }
            });
        } else {
          BaseActivity.this.showMessage(String.valueOf(msg.obj));
        }
      }
    }
  };

  /**
   * Carries each request's resultCode back to the hooks so subclasses can tell requests apart.
   * showLoading holds the caller's closeDialog flag and decides whether a network-error toast and
   * a final dismiss happen.
   */
  class ApiResponseCallback implements ApiCallback {
    private int resultCode;
    private boolean showLoading;

    public ApiResponseCallback(int resultCodeDef, boolean showLoadingDef) {
      resultCode = resultCodeDef;
      showLoading = showLoadingDef;
    }

    @Override
    public void onFailure(ApiRequest request, Exception e) {
      // On failure the toast appears only when showLoading was set, while onRequestError always
      // runs on messageHandler with the saved resultCode.
      dismissLoading();

      if (showLoading) {
        messageHandler.post(new Runnable() {
          @Override
          public void run() {
            CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
          }
        });
      }

      messageHandler.post(new Runnable() {
        @Override
        public void run() {
          onRequestError(resultCode);
        }
      });
    }

    @Override
    public void onResponse(final ApiRequest request, final ApiResponse response) {
      try {
        dismissLoading();

        String result = null;
        // All four known types read the reply the same way. apiType is the activity field from the
        // latest requestApiFull call; any other value leaves result null, and the JSONObject
        // constructor then throws into the catch below.
        if (TextUtils.equals("api", apiType)) {
          result = CloudApiClient.readResponse(response, request);
        } else if (TextUtils.equals("javaapi", apiType)) {
          result = CloudApiClient.readResponse(response, request);
        } else if (TextUtils.equals("saapi", apiType)) {
          result = CloudApiClient.readResponse(response, request);
        } else if (TextUtils.equals("ytkapi", apiType)){
          result = CloudApiClient.readResponse(response, request);
        }

        JSONObject jsonObject = new JSONObject(result);
        // When errcode is absent, optInt and optString fall back to 0 and "", so a reply without
        // errcode takes the success path.
        final int errcode = jsonObject.optInt("errcode");
        final String errmsg = jsonObject.optString("errmsg");
        final String body = result;
        messageHandler.post(new Runnable() {
          @Override
          public void run() {
            if (destroyed) {
              return;
            }
            // There are three outcomes. Zero goes to handleResult. 40051 only refreshes the
            // session with the stored account's sessionid and calls no hook. Any other code queues
            // a what=1000 message for the dialogs and still passes the body to onRequestFinished
            // and handleResponse.
            if (errcode == 0) {
              try {
                handleResult(body, resultCode);
              } catch (Exception e) {
                Logger.warn(activityName, e.getMessage());
              }
            } else if (40051 == errcode) {
              setSessionId(App.getAccount(appContext).getSessionid());
            } else {
              Message message = messageHandler.obtainMessage(1000, errmsg);
              message.arg1 = errcode;
              message.sendToTarget();

              try {
                onRequestFinished(resultCode);
                handleResponse(body, resultCode);
              } catch (Exception e) {
                Logger.warn(activityName, e.getMessage());
              }
            }
          }
        });

      } catch (Exception e) {
        // Reading or parsing failed, so the unknown-JSON message is shown and onApiFailure gets
        // the raw request and response.
        Logger.warn(activityName, e.getMessage());
        messageHandler.post(new Runnable() {
          @Override
          public void run() {
            showMessageRes(R.string.unknown_json);
            onApiFailure(request, response, resultCode);
          }
        });
      }
      // Dismisses a second time only when the caller passed closeDialog as true.
      if (showLoading) {
        dismissLoading();
      }
    }
  }

  /**
   * On OK a CourseEntryController is created, kept in buyHelper and given the course and
   * requestCode; cancel only closes the dialog.
   */
  public void showBuyDialog(final Course course, final int requestCode, String message, String okMessage, String cancelMessage) {
    showAlertDialogWithCancel(getString(R.string.app_alert),
      message,
      okMessage,
      new BaseDialog.ButtonCallback() {
        @Override
        public void onButtonClick(int id, View v) {
          buyHelper = new CourseEntryController(BaseActivity.this);
          buyHelper.setCourseAndMode(course, requestCode);
        }
      },
      cancelMessage,
      null);
  }


  /**
   * The course passed on is always null. Purchase wording is used while AppState.freeMode is true,
   * and upgrade wording otherwise.
   */
  public void showBuyOrUpgradeDialog(final int requestCode) {
    String okMessage = getString(R.string.app_confirm);
    String cancelMessage = getString(R.string.app_cancel);
    String message = "您尚未购买此课程，马上购买？";
    if (!AppState.freeMode) {
      okMessage = "立即升级";
      cancelMessage = "下次再说";
      message = "您购买的班型没有此功能，是否立即升级？";
    }
    showBuyDialog(null,requestCode,message,okMessage,cancelMessage);
  }


  public void showUpgradeDialog() {
    // Passes -1 as the request code.
    showBuyOrUpgradeDialog(-1);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded before any check, so the QQ SDK sees every result whatever its resultCode.
    if (tencentApi != null) {
      tencentApi.onActivityResult(requestCode, resultCode, data);
    }

    // Only RESULT_OK changes state: request 32767 clears AppState.freeMode, and 32766 drops
    // AppState.courseCache.
    if (resultCode == RESULT_OK) {
      if ((requestCode == 32767)) {
        AppState.freeMode = false;
      } else if ((requestCode == 32766)) {
        AppState.courseCache = null;
      }
    }
  }

  private LoadingDialog loadingDialog;


  /**
   * The argument controls whether the dialog can be cancelled, not whether it shows, and the
   * message is empty.
   */
  public void showLoading(boolean value) {
    showLoadingDialog("", value);
  }

  public void showLoadingMessage(String message) {
    showLoadingDialog(message, true);
  }

  /**
   * Reuses one lazily created LoadingDialog per activity and does nothing once isFinishing is
   * true.
   */
  public void showLoadingDialog(String message, boolean canCancel) {
    //state check
    if (isFinishing()){
      return;
    }
    if (loadingDialog == null){
      loadingDialog = LoadingDialog.create(appContext);
    }
    if (!TextUtils.isEmpty(message)){
      loadingDialog.setMessage(message);
    }
    loadingDialog.setMessage(message);
    if (loadingDialog == null){
      return;
    }

    loadingDialog.show();
    loadingDialog.setCancelable(canCancel);
  }

  public void dismissLoading() {
    // Acts only when a dialog exists and is showing, so the several dismiss calls made along one
    // request path have no extra effect.
    if (loadingDialog != null && loadingDialog.isShowing()){
      loadingDialog.dismiss();
    }
  }

  public void showMessageRes(int resId) {
    showMessage(getString(resId));
  }

  public void showMessage(String message) {
    showConfirmDialog(message, null);
  }

  /**
   * Reuses one alert builder, and a null or empty message shows nothing. If that dialog is already
   * showing, its text and OK callback are replaced in place, so only the latest message stays
   * visible instead of a second dialog stacking up.
   */
  public void showConfirmDialog(String message, BaseDialog.ButtonCallback okCallback) {
    if (!TextUtils.isEmpty(message)) {
      if (alertDialog == null) {
        alertDialog = AlertDialogBuilder.create(appContext);
      }
      alertDialog.setMessage(message, Gravity.CENTER)
        .setPositiveButton("确定", okCallback);
        if (!alertDialog.isShowing()) {
        alertDialog.show();
      }
    }
  }

  private AlertDialogBuilder alertDialog;

  /**
   * 弹出自定义 AlertDialog
   *
   * @param title      标题
   * @param msg        内容
   * @param okBtnText  "ok" 按钮标题
   * @param okCallback "ok" 按钮回调
   */
  public void showAlertDialog(String title, String msg, String okBtnText, final BaseDialog.ButtonCallback okCallback) {

    // Builds a new dialog on each call, unlike showConfirmDialog, and ignores the title argument.
    AlertDialogBuilder.create(appContext)
      .setMessage(msg, Gravity.CENTER)
      .setPositiveButton(okBtnText, okCallback)
      .show();
  }

  /**
   * 没有标题有取消按钮的提示
   */
  public void showAlertDialogWithCancel(String title, String msg, String okBtnText, final BaseDialog.ButtonCallback okCallback, String cancelBtnText, final BaseDialog.ButtonCallback cancelCallback) {
    // Also ignores the title and builds a fresh dialog each time; a null cancelCallback just
    // closes it.
    AlertDialogBuilder.create(appContext)
      .setMessage(msg, Gravity.CENTER)
      .setPositiveButton(okBtnText, okCallback)
      .setNegativeButton(cancelBtnText, cancelCallback)
      .show();
  }

  /**
   * 没有标题有取消按钮的提示
   */
  public void showAlertDialogCancelable(String title, String msg,String okBtnText, final BaseDialog.ButtonCallback okCallback, String cancelBtnText, final BaseDialog.ButtonCallback cancelCallback, boolean cancelable) {
    AlertDialogBuilder.create(appContext)
      .setMessage(msg, Gravity.CENTER)
      .setPositiveButton(okBtnText, okCallback)
      .setNegativeButton(cancelBtnText, cancelCallback)
      .setCancelable(cancelable)
      .show();
  }

  /**
   * 有标题有取消按钮的提示
   */
  public void showAlertDialogCancelable(String title, String msg,String okBtnText,
                                        final MessageDialog.ButtonClickListener okCallback, String cancelBtnText, final MessageDialog.ButtonClickListener cancelCallback,
                                        boolean cancelable) {
    // Only this overload uses the title, through MessageDialogBuilder and its own listener type.
    MessageDialogBuilder.create(appContext)
      .setTitle(title)
      .setMessage(msg, Gravity.CENTER)
      .setPositiveButton(okBtnText, okCallback)
      .setNegativeButton(cancelBtnText, cancelCallback)
      .setCancelable(cancelable)
      .show();
  }

  /**
   * A single field per activity, so it always holds the type of the most recent request, which the
   * callback reads.
   */
  private String apiType;
  private ApiResponseCallback apiCallback;

  /**
   * The loading dialog is shown here before animating is forwarded, and closeDialog is always
   * true.
   */
  public void requestApi(ApiRequest request, String apiTypeParam, int resultCode, boolean animating) {
    showLoading(false);
    requestApiFull(request, apiTypeParam, resultCode, animating, true);
  }

  public void requestApi(ApiRequest request, String apiTypeParam) {
    // Uses 0 as the default result code.
    requestApiWithCode(request, apiTypeParam, 0);
  }

  public void requestApiWithCode(ApiRequest request, String apiTypeParam, int resultCode) {
    showLoading(false);
    requestApiFull(request, apiTypeParam, resultCode, true, true);
  }

  public void requestApiFull(ApiRequest request, String apiTypeParam, int resultCode, boolean animating,
                             boolean closeDialog) {
    if (animating) {
      showLoading(false);
    }

    // Each request gets a new callback carrying its resultCode, and closeDialog becomes that
    // callback's showLoading flag.
    apiCallback = new ApiResponseCallback(resultCode, closeDialog);
    apiType = apiTypeParam;

    // Every known type uses the same CloudApiClient instance. An unknown type sends nothing, so no
    // callback fires and a loading dialog already shown stays up.
    if (TextUtils.equals(apiTypeParam, "javaapi")) {
      CloudApiClient.getInstance().sendRequest(request, apiCallback);

    } else if (TextUtils.equals(apiTypeParam, "api")) {
      CloudApiClient.getInstance().sendRequest(request, apiCallback);

    } else if (TextUtils.equals(apiTypeParam, "saapi")) {
      CloudApiClient.getInstance().sendRequest(request, apiCallback);
    } else if (TextUtils.equals(apiTypeParam, "ytkapi")) {
      CloudApiClient.getInstance().sendRequest(request, apiCallback);
    }

  }

  protected void onRequestFinished(int resultCode) {
    dismissLoading();
  }

  /**
   * Error-path counterpart of handleResult. It URL-decodes the body as UTF-8, keeps the raw text
   * if decoding throws, and hands the parsed object to onJsonData.
   */
  protected void handleResponse(String body, int resultCode) throws Exception {
    dismissLoading();

    try {
      body = URLDecoder.decode(body, "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    JSONObject jsonObject = new JSONObject(body);
    onJsonData(jsonObject, resultCode);
  }

  protected void onApiFailure(ApiRequest request, ApiResponse response, int resultCode) {
    dismissLoading();
  }

  protected void onRequestError(int resultCode) {
    dismissLoading();
  }


  protected void handleResult(String jsonBody, int resultCode) throws Exception {
    handleResultWithExtra(jsonBody, resultCode, null);
  }

  protected void handleResultWithExtra(String jsonBody, int resultCode, Object extra) throws Exception {

    try {
      // URLDecoder turns "+" into a space and "%26" into "&", so "a+b%26c" becomes "a b&c" before
      // parsing.
      jsonBody = URLDecoder.decode(jsonBody, "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null extra goes to onJsonResult, and anything else goes straight to onJsonResultWithExtra.
    if (extra == null) {
      JSONObject jsonObject = new JSONObject(jsonBody);
      onJsonResult(jsonObject, resultCode);
    } else {
      JSONObject jsonObject = new JSONObject(jsonBody);
      onJsonResultWithExtra(jsonObject, resultCode, extra);
    }

  }

  protected void onJsonData(JSONObject jsonObject, int resultCode) {
  }

  protected void onJsonResultWithExtra(JSONObject jsonObject, int resultCode, Object extra) {
  }

  /**
   * Forwards with a null extra, so a subclass can override onJsonResultWithExtra alone and still
   * see results from both paths.
   */
  protected void onJsonResult(JSONObject jsonObject, int resultCode) {
    onJsonResultWithExtra(jsonObject, resultCode, null);
  }

  /**
   * @param isFullScreen 当前窗口全屏还是非全屏状态
   * @description: 设置窗口是否为无边框全屏模式
   */
  public void setFullScreen(boolean isFullScreen) {
    // The two flags are toggled together, so the layout extends past the screen limits only while
    // in full-screen mode.
    if (isFullScreen) {
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(attrs);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    } else {
      WindowManager.LayoutParams attr = getWindow().getAttributes();
      attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().setAttributes(attr);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }

  public boolean setSessionId(String sessionId) {
    // Always returns true; the refresh itself is left to App.
    App.getInstance().refreshSession(sessionId);
    return true;
  }

}

/*
 * Offers SMS login, password login and WeChat login, and after a WeChat login loads the user's
 * course lists before opening MainAct. The WeChat button sends an auth request through the WeChat
 * SDK and sets wxAuthPending. On the next resume, the code in the static wxCode is exchanged for
 * an access token and then for user info, and both are posted to /thirdauth. If the server answers
 * errcode "-1", SMSBindingWeChatAct is started for a result, and its data returns through
 * onActivityResult to a second /thirdauth call. A successful login saves the account and starts a
 * chain of requests: code 1, then message 3 leading to code 3, then message 2 leading to code 2.
 * After that chain, MainAct opens and every registered activity is finished.
 */
package cn.talnono.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.account.LoginAct;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.account.SMSBindingWeChatAct;
import com.prisavan.bean.Account;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiRequestFactory;
import app.util.AppKiller;
import app.util.CourseListParser;
import app.util.HttpUtil;
import app.util.Logger;
import app.util.PermissionUtil;
import app.net.CloudApiClient;

public class LogInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Authorization code used in the token exchange; it starts empty and is read when
     * fetchAccessToken runs.
     */
    public static String wxCode = "";

    /**
     * Created again and registered with the app id on each WeChat button press.
     */
    public static IWXAPI wxApi;

    /**
     * wxAuthPending is set by the WeChat button. fetchUserInfo clears it, and so does a token
     * parse failure. The three result flags are each shown once in onResume and then reset.
     * firstRun is set when a first-run preference is seen during course loading.
     */
    public static boolean wxAuthPending, userCancelled, authRejected, authFailed, firstRun;

    /**
     * Set to "1" on the WeChat button and sent as the "source" parameter of both /thirdauth calls.
     */
    public static String wxAuthSource;

    private final int loginMode = 1;

    /**
     * Filled on background threads by the token and user-info responses, then read on the message
     * handler and in onActivityResult.
     */
    private String openId, unionId, headImageUrl, nickName;

    private SharedPreferences prefs;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.login_activity);

        App.registerActivity(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        findViewById(R.id.bkw_regist).setOnClickListener(this);
        findViewById(R.id.bkw_logbtn).setOnClickListener(this);
        findViewById(R.id.WeChatLogin).setOnClickListener(this);


    }

    public void initWindow() {
        super.initWindow();

        // When light status-bar mode cannot be applied, the bar falls back to a semi-transparent
        // black color.
        if (!PermissionUtil.setStatusBarLightMode(this, true))
            PermissionUtil.setStatusBarColor(this, 0x55000000);

    }

    public void onBackPressed() {
        super.onBackPressed();

        // Back on this screen finishes every registered activity and then kills the app process.
        App.finishAllActivities();

        AppKiller.killApp();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries the binding screen's phone number, password and existing-user
        // flag. These are joined with the WeChat identity fields stored earlier.
        if (resultCode == 2) {
            String userNb = data.getStringExtra("userNb");
            String userPwd = data.getStringExtra("userPwd");
            String isExistUser = data.getStringExtra("isExistUser");
            postThirdAuth(wxAuthSource, userNb, userPwd, openId, isExistUser, unionId, headImageUrl, nickName);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkw_regist:
                startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
                break;
            case R.id.bkw_logbtn:
                startActivity(new Intent(appContext, LoginAct.class));
                break;
            case R.id.WeChatLogin:
                wxApi = WXAPIFactory.createWXAPI(appContext, AppKeys.wxAppId, true);
                wxApi.registerApp(AppKeys.wxAppId);
                // Auth is requested only when WeChat is installed and supports the API; otherwise
                // a toast explains which check failed.
                if (wxApi.isWXAppInstalled()) {
                    if (wxApi.isWXAppSupportAPI()) {
                        wxAuthSource = "1";
                        wxAuthPending = true;
                        SendAuth.Req req = new SendAuth.Req();
                        // The userinfo scope is what later lets fetchUserInfo call the user-info
                        // endpoint with the token.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo";
                        wxApi.sendReq(req);

                    } else {
                        CustomToast.makeToast(appContext, "您安装的微信版本暂不支持授权", Toast.LENGTH_LONG).show();
                    }

                } else {
                    CustomToast.makeToast(appContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

    public void onResume() {

        super.onResume();

        // At most one branch runs per resume, and a pending auth takes priority. If the token
        // response is null, wxAuthPending stays set and the exchange is retried on the next
        // resume.
        if (wxAuthPending) {

            CustomToast.makeToast(appContext, "页面加载中，请稍后..", Toast.LENGTH_SHORT).show();
            fetchAccessToken();

        } else if (userCancelled) {

            CustomToast.makeToast(appContext, "用户取消授权", Toast.LENGTH_SHORT).show();
            userCancelled = false;

        } else if (authRejected) {

            CustomToast.makeToast(appContext, "用户授权被拒绝", Toast.LENGTH_SHORT).show();
            authRejected = false;

        } else if (authFailed) {

            CustomToast.makeToast(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
            authFailed = false;

        }

    }

    private void postThirdAuth(String source, String username, String password, String openid, String isExistUser, String unionid, String wxHeadimage, String wxNickname) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/thirdauth");
        // The request actually sent is the one built by ApiRequestFactory.create.
        request = ApiRequestFactory.create("/thirdauth");

        request.addParam("source", source, ParamPosition.BODY, false);
        request.addParam("username", username, ParamPosition.BODY, false);
        request.addParam("password", password, ParamPosition.BODY, false);
        request.addParam("openid", openid, ParamPosition.BODY, false);
        request.addParam("unionid", unionid, ParamPosition.BODY, false);
        request.addParam("isexistuser", isExistUser, ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        // Head image and nickname are optional here and are added only when non-null.
        if (wxHeadimage != null)
            request.addParam("wx_headimage", wxHeadimage, ParamPosition.BODY, false);

        if (wxNickname != null) {
            request.addParam("wx_nickname",
                    Base64.encodeToString(wxNickname.getBytes(), Base64.NO_WRAP), ParamPosition.BODY, false);
        }
        CloudApiClient apiClient = null;
        apiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest arg0, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse arg1) {
                dismissLoading();
                try {
                    String result = apiClient.readResponse(arg1, arg0);
                    JSONObject obj = new JSONObject(result);
                    String errcode = obj.optString("errcode");
                    // errcode "40002" shows the server's errmsg on the handler. Otherwise only
                    // errmsg "ok" logs in, and any other reply just closes the loading dialog.
                    if ("40002".equals(errcode)) {
                        dismissLoading();
                        final String errmsg = obj.optString("errmsg");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });

                    } else if ("ok".equals(obj.optString("errmsg"))) {

                        Account account = new Gson().fromJson(obj.toString(), Account.class);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stores the login state with the source, openid, unionid and session id,
                        // which requestMyCourses later reads back through App.getAccount.
                        editor.putBoolean("login_state", true);
                        editor.putBoolean("weixinlogin", true);
                        editor.putString("source", source);
                        editor.putString("openid", openid);
                        editor.putString("unionid", unionid);

                        editor.putString("sessionid", account.getSessionid());
                        editor.apply();

                        App.saveAccount(appContext, account);

                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Starts the course-loading chain only after the account has been
                                // saved, because those requests read its session id and uid.
                                requestMyCourses();
                            }
                        });


                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        });

    }

    /**
     * <pre>
     * 获取access_token的URL（微信）
     * 请求方式为GET
     * http：
     * https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&
     * secret=SECRET&code=CODE&grant_type=authorization_code
     * </pre>
     */
    private void fetchAccessToken() {

        // Runs on its own thread because Android forbids network calls on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppKeys.wxAppId + "&secret=" + AppKeys.wxSecret + "&code=" + wxCode + "&grant_type=authorization_code";
                String response = HttpUtil.get(url);
                if (response != null) {
                    JSONObject temp;
                    try {
                        temp = new JSONObject(response);
                        // getString throws JSONException when access_token, openid or unionid is
                        // missing, as in an error reply. The catch then clears the pending flag
                        // and shows the failure toast.
                        final String access_token = temp.getString("access_token");
                        openId = temp.getString("openid");
                        unionId = temp.getString("unionid");
                        // commit writes synchronously, which is acceptable on this background
                        // thread.
                        prefs.edit().putString("WX_unionid", unionId).commit();

                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the handler, and fetchUserInfo starts its own thread
                                // for the second request.
                                fetchUserInfo(access_token, openId);

                            }
                        });


                    } catch (JSONException e) {

                        e.printStackTrace();
                        wxAuthPending = false;
                        postAuthFailedToast("用户授权失败");
                    }

                } else {
                    // the request URL carries the app secret, so only the endpoint is logged
                    Logger.info("返回字符串为空", "sns/oauth2/access_token");

                }
            }
        }).

                start();

    }

    /**
     * <pre>
     * 获取微信用户信息的URL
     * 请求方式为GET
     * http://api.weixin.qq.com/sns/userinfo?
     * access_token=ACCESS_TOKEN&openid=OPENID
     * </pre>
     */
    private void fetchUserInfo(final String accessToken, final String openId) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
                String response = HttpUtil.get(url);
                if (response != null) {
                    JSONObject temp;
                    try {
                        temp = new JSONObject(response);
                        // Both fields must be present, or the JSONException path shows the failure
                        // toast and no login request is made.
                        headImageUrl = temp.getString("headimgurl");
                        nickName = temp.getString("nickname");
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the handler thread, the stored identity and profile are
                                // sent to /thirdauth.
                                loginWeChatUser(wxAuthSource, openId, unionId, headImageUrl, nickName);
                            }
                        });


                    } catch (JSONException e) {

                        e.printStackTrace();
                        postAuthFailedToast("用户授权失败");
                    }

                } else {
                    // the request URL carries the access token, so only the endpoint is logged
                    Logger.info("返回字符串为空", "sns/userinfo");
                }

            }
        }).

                start();

        // Cleared right after starting the thread, without waiting for the result, so a later
        // resume does not repeat the token exchange.
        wxAuthPending = false;
    }

    /**
     * 第三方登录
     *
     * @param source    来源
     * @param openId    openid
     * @param nickName 昵称
     */
    private void loginWeChatUser(String source, String openId, String unionId, String headImg, String nickName) {

        // The dialog is closed in both onResponse and onFailure.
        showLoadingDialog("页面加载中，请稍后..", true);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/thirdauth");
        request = ApiRequestFactory.create("/thirdauth");
        request.addParam("source", source, ParamPosition.BODY, false);
        request.addParam("openid", openId, ParamPosition.BODY, false);
        request.addParam("from", "androidapp", ParamPosition.BODY, false);
        request.addParam("unionid", unionId, ParamPosition.BODY, false);
        request.addParam("wx_headimage", headImg, ParamPosition.BODY, false);
        // The encoded nickname is used both as the request parameter and as the "nick" extra for
        // the binding screen.
        String encodeName = Base64.encodeToString(nickName.getBytes(), Base64.NO_WRAP);
        request.addParam("wx_nickname", encodeName, ParamPosition.BODY, false);

        CloudApiClient apiClient = null;
        apiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {

                try {
                    dismissLoading();
                    String strResult = apiClient.readResponse(apiResponse, apiRequest);
                    JSONObject obj = new JSONObject(strResult);
                    String errcode = obj.optString("errcode");

                    // errcode "-1" opens the binding screen with request code 0. Its result code 2
                    // is handled in onActivityResult.
                    if ("-1".equals(errcode)) {

                        //跳转页面
                        Intent intent = new Intent(appContext,
                                SMSBindingWeChatAct.class);
                        intent.putExtra("openid", openId);
                        intent.putExtra("unionid", unionId);
                        intent.putExtra("headimgurl", headImg);
                        intent.putExtra("nick", encodeName);
                        startActivityForResult(intent, 0);

                    } else if ("ok".equals(obj.optString("errmsg"))) {

                        // Unlike postThirdAuth, this success path also stores the username and an
                        // is_checked flag.
                        Account account = new Gson().fromJson(obj.toString(), Account.class);
                        App.saveAccount(appContext, account);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("login_state", true);
                        editor.putBoolean("weixinlogin", true);
                        editor.putString("account_user", account.getUsername());
                        editor.putString("source", source);
                        editor.putString("openid", openId);
                        editor.putString("unionid", unionId);
                        editor.putBoolean("is_checked", true);
                        editor.putString("sessionid", account.getSessionid());
                        editor.apply();

                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestMyCourses();
                            }
                        });

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    postAuthFailedToast("登录失败，请稍后重试");
                } catch (IOException e1) {
                    e1.printStackTrace();
                    postAuthFailedToast("登录失败，请稍后重试");
                }


            }

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {

                dismissLoading();
            }
        });
    }

    /**
     * Posts the toast to the handler so that background threads can call this method.
     */
    private void postAuthFailedToast(final String text) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户期能使用的课程
     */
    private void requestMyCourses() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
        // Reads the session id and uid from the saved account, so this must run after
        // App.saveAccount. One page of up to 100 courses is requested.
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("pagesize", "100", ParamPosition.BODY, false);
        request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        // Response code 1 records first-run flags and then triggers message 3.
        requestApiWithCode(request, "javaapi", 1);
    }

    /**
     * 获取用户所有的课程
     */
    private void requestSimpleCourses() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_simple");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("showall", "1", ParamPosition.BODY, false);

        // Loading is shown here and dismissed when the code 2 response opens MainAct.
        showLoading(false);
        // Response code 3 parses the full course list and then triggers message 2.
        requestApiWithCode(request, "api", 3);
    }

    /**
     * 获取用户过期的课程
     */
    private void requestExpiredCourses() {

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_expired");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("pagesize", "100", ParamPosition.BODY, false);
        request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
        // Response code 2 is the last step, and it opens MainAct.
        requestApiWithCode(request, "api", 2);
    }

    protected void onJsonResult(final JSONObject json, int requestCode) {
        super.onJsonResult(json, requestCode);

        switch (requestCode) {
            case 1:
                // Both flags default to true. The first login clears wx_first_run, the second
                // clears qq_first_run, and from the third on neither branch runs. firstRun is set
                // only in the first two cases.
                boolean isFirst1 = prefs.getBoolean("wx_first_run",
                        true);
                boolean isFirst2 = prefs
                        .getBoolean("qq_first_run", true);
                try {
                    // Parse failures are only printed, so the request chain continues even when a
                    // list fails to load.
                    CourseListParser.loadAvailableCourses(appContext, json); // 首页可用课程
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoading();

                if (isFirst1) {
                    firstRun = true;
                    prefs.edit().putBoolean("wx_first_run", false)
                            .apply();
                } else if (isFirst2) {
                    firstRun = true;
                    prefs.edit().putBoolean("qq_first_run", false)
                            .apply();
                }
                messageHandler.sendEmptyMessage(3);
                break;
            case 2:
                // Posted to the handler because it starts an activity and finishes all registered
                // ones, including this one.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CourseListParser.loadUnavailableCourses(appContext, json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dismissLoading();
                        Intent intent = new Intent(appContext, MainAct.class);
                        startActivity(intent);
                        App.finishAllActivities();

                    }
                });
                break;
            case 3:

                try {
                    CourseListParser.loadMyCourses(appContext, json);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                messageHandler.sendEmptyMessage(2);

                break;
        }

    }

    protected void onMessage(Message msg) {

        super.onMessage(msg);

        // Message 3 requests the full course list and message 2 the expired courses, which
        // advances the chain one step each time.
        switch (msg.what) {
            case 3:
                requestSimpleCourses();
                break;
            case 2:
                requestExpiredCourses();
                break;

        }

    }

}

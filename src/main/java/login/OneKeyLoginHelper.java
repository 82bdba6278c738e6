/*
 * Drives one-tap phone-number login through the gateway auth SDK. The constructor registers the
 * token listener, starts pre-fetching the number and configures the authorization page, and
 * startOneKeyLogin opens that page once the environment check passes. When a token arrives,
 * onVerifyTokenSuccess stores it in accessToken and first asks the backend to log in by device
 * uuid. If that reply lacks a full account or has errcode 30001, the stored token goes to the
 * token login endpoint instead. Either successful reply closes the page and ends in
 * saveLoginAndNavigate; failures end in onLoginFlowFailed.
 */
package login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.Account;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ApiParams;
import app.util.AppLog;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

/**
 * 一键登录/注册助手类
 */
public class OneKeyLoginHelper {
    /**
     * The same object as baseActivity, kept as a Context for SDK, resource and preference calls.
     */
    private Context context;
    private BaseApiActivity baseActivity;// 当前activity
    /**
     * Set by onVerifyTokenSuccess and reused when uuid login falls back to token login. It is null
     * until a token arrives.
     */
    private String accessToken;
    private TokenResultListener tokenListener;
    private PhoneNumberAuthHelper authHelper;
    /**
     * Holds the result of the latest pre-fetch callback.
     */
    private boolean preLoginSucceeded = false;//预取号是否已经成功
    /**
     * Static, so it is shared by every helper instance. When true, onTokenFailed returns right
     * after dismissing dialogs and skips its failure handling.
     */
    public static boolean isBusy = false;//是否处理中
    /**
     * On return the listener, key and page configuration are all in place, as long as baseActivity
     * is not null.
     */
    public  OneKeyLoginHelper(BaseApiActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.context = baseActivity;
        //初始化SDK
        initAuthHelper();
    }

    /**
     * 一键登录结果
     */
    private void onLoginResult(String response) {
        // Handles the token login reply. errcode 0 is success, any other code shows errmsg and
        // fails the flow, and a reply that is not JSON also fails it.
        baseActivity.dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                // 登录成功
                Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
                App.saveAccount(context, account);
                String isNewRegister = App.loadAccount(context).getIsNewRegister();//是否新注册
                int isBindWx = jsonObject.optInt("isBindWx");//是否绑定微信
                // Goes through runOnUiThread so the page closes on the activity's UI thread,
                // whatever thread delivered this reply.
                quitLoginPageOnUiThread();
                // Passes the raw JSON string on; saveLoginAndNavigate parses and stores the
                // account again.
                saveLoginAndNavigate(jsonObject.toString(), baseActivity.messageHandler, context);

            } else {
                String msg = jsonObject.optString("errmsg");
                CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
                onLoginFlowFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLoginFlowFailed();
        }
    }

    /**
     * A network error shows the network toast and then the generic failure toast from
     * onLoginFlowFailed.
     */
    private void onLoginError(VolleyError error) {
        baseActivity.dismissDialogs();
        baseActivity.showToast(R.string.network_error);
        onLoginFlowFailed();
    }



    /**
     * 根据uuid进行一键登录
     */
    public void requestLoginByUuid() {
        // Fixed projecttype and from values, merged with the common user parameters from
        // ApiParams, which supply the device identity.
        HashMap<String, String> map = new HashMap<>();
        map.put("projecttype", "3");
        map.put("from", "androidapp");
        map.putAll(ApiParams.createUserParams(context));

        // The loading shown here is dismissed first thing in both the result and error callbacks.
        baseActivity.showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, this.getClass().getSimpleName(),
                App.baseUrl + "/userInfo/getLocalMobileAndRegisterByUuid",
                "【登录_注册】根据uuid一键登录或注册",
                map, this::onUuidLoginResult, this::onUuidLoginError);
    }

    private void onUuidLoginResult(String response) {
        baseActivity.dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            if (errcode == 0) {
                // 登录成功
                Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
                // A success reply without uid or sessionid counts as a miss. It is retried through
                // the token endpoint with the token saved by onVerifyTokenSuccess.
                if (account == null || account.getUid() == null || account.getSessionid() == null) {
                    // 账号信息不完整时，改用一键注册/登录
                    requestLoginByToken(accessToken);
                    return;
                }
                App.saveAccount(context, account);
                int isBindWx = jsonObject.optInt("isBindWx");//是否绑定微信
                quitLoginPageOnUiThread();
                saveLoginAndNavigate(jsonObject.toString(), baseActivity.messageHandler, context);

            } else if (errcode == 30001) {
                // 再去尝试进行一键注册/登录
                requestLoginByToken(accessToken);
            } else {
                String msg = jsonObject.optString("errmsg");
                CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
                onLoginFlowFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLoginFlowFailed();
        }
    }

    private void onUuidLoginError(VolleyError error) {
        baseActivity.dismissDialogs();
        baseActivity.showToast(R.string.network_error);
        onLoginFlowFailed();
    }

    /**
     * 根据accessToken进行注册/登录
     */
    public final void requestLoginByToken(String accessToken) {
        // The parameter hides the field of the same name; the calls in this class pass the stored
        // accessToken.
        HashMap<String, String> map = new HashMap<>();
        map.put("AccessToken", accessToken);
        map.put("platform", "android");
        map.put("from", "androidapp");
        map.put("market", App.channelName);
        map.put("projecttype", "3");
        map.put("ip", NetworkUtils2.getIpAddress());
        map.put("uuid", App.getDeviceId(context));

        // mobileos is "Android " followed by the release string, and mobiletype is the brand and
        // model joined by a space.
        String mobileOs = String.format("Android %s",Build.VERSION.RELEASE);
        String mobileType = String.format("%s %s", Build.BRAND,Build.MODEL);
        map.put("mobiletype", mobileType);
        map.put("mobileos", mobileOs);

        String resolution = ApiParams.getResolution(context);
        map.put("resolution", resolution);
        map.put("networkmode", ApiParams.getNetworkType(context));

        String APP_NAME = context.getString(R.string.app_name);
        map.put("app_name", APP_NAME);

        String appVersion;
        PackageManager manager = context.getPackageManager();
        try {
            // If the package lookup throws, the version falls back to "1.0.0".
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "1.0.0";
        }
        map.put("app_version", appVersion);
        // The build is the text after the last dot, so "2.5.10" gives "10" and the fallback
        // "1.0.0" gives "0". A version with no dot makes lastIndexOf return -1, so the whole
        // string is used.
        map.put("app_build", appVersion.substring(appVersion.lastIndexOf(".") + 1));
        baseActivity.showLoading(true);
        VolleyHttpUtil.sendPostRequest(context, this.getClass().getSimpleName(),
                App.baseUrl + "/userInfo/getLocalMobileAndRegister",
                "【登录_注册】本机号码一键登录或注册",
                map, this::onLoginResult, this::onLoginError);
    }

    /**
     * 配置授权页面UI
     */
    public final void configAuthUi(){
        // Removing earlier custom views first means a second call to configAuthUi does not stack
        // duplicate registrations.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        int mobileActivityOrientation;
        // API 26 gets SCREEN_ORIENTATION_BEHIND; every other release gets sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mobileActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            mobileActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        StringBuilder userAgreementUrl = new StringBuilder(App.baseUrl);
        StringBuilder privacyAgreementUrl = new StringBuilder(App.baseUrl);
        userAgreementUrl.append("/userInfo/getRegisterAgreement?type=");
        privacyAgreementUrl.append("/userInfo/getPrivacyAgreement?type=");
        // The app name is URL-encoded twice. For example, "a b" becomes "a+b" and then "a%2Bb".
        // Every Java platform must support UTF-8, so the catch is not expected to run.
        try {
            userAgreementUrl.append("2");
            userAgreementUrl.append("&appname=");
            userAgreementUrl.append(URLEncoder.encode(URLEncoder.encode(context.getResources().getString(R.string.app_name), "UTF-8"), "UTF-8"));
            privacyAgreementUrl.append("2");
            privacyAgreementUrl.append("&appname=");
            privacyAgreementUrl.append(URLEncoder.encode(URLEncoder.encode(context.getResources().getString(R.string.app_name), "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        /*
         * 【授权页】配置授权页UI（该配置未被使用）
         */
        new AuthUIConfig.Builder()

                .setNavReturnImgPath("toback")
                .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                .setLogBtnMarginLeftAndRight(68)//按钮左右边距
                .setNumFieldOffsetY(160)//手机号码栏距顶部的距离
                .setSloganOffsetY(236)//slogan栏距顶部的距离
                .setSloganTextSize(14)//slogan 的文字大小
                .setLogBtnHeight(45)//登陆按钮自定义高度
                .setLogBtnWidth(220)//按钮宽度
                .setNumberColor(ContextCompat.getColor(context, R.color.g222222))//设置号码栏文本颜色
                .setLogBtnTextSize(17)//登录按钮文字大小
                .setNumberSize(24)//号码栏字体大小


                .setStatusBarColor(Color.TRANSPARENT)
                .setNavColor(ContextCompat.getColor(context, R.color.theme_bar_other_title))
                .setLogBtnText("本机号码一键登录")
                .setNavText("")

                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setLightColor(true)

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setCheckboxHidden(false)//设置复选框是否隐藏
                .setCheckedImgPath("login_xieyi_high")//勾选框选中的背景图
                .setUncheckedImgPath("login_xieyi_normal")//设置勾选框未选中的背景图片
                .setPrivacyMargin(68)//复选框左右边距

                .setPrivacyBefore("登录即代表同意")//授权页面勾选框条款前面的文字
                .setPrivacyOffsetY(342)//勾选框条款距顶部的距离
                .setVendorPrivacyPrefix("『")//运营商
                .setVendorPrivacySuffix("』")//运营商
                .setAppPrivacyOne("「用户协议」", userAgreementUrl.toString())
                .setAppPrivacyTwo("「隐私政策」", privacyAgreementUrl.toString())
                .setAppPrivacyColor(ContextCompat.getColor(context, R.color.g222222), ContextCompat.getColor(context, R.color.theme_bar_title))//授权页的协议字段

                .setLogoImgPath("applog")//登陆界面图标
                .setScreenOrientation(mobileActivityOrientation)//授权页显示方向
                .setSwitchAccHidden(true)//是否隐藏切换账号
                .create();

        /*
         * 【授权页】配置授权页面自定义View
         */
        authHelper.addAuthRegistViewConfig("switchch_acc_tv", new AuthRegisterViewConfig.Builder()
                .setRootViewId(0)
                .setCustomInterface(context -> quitLoginPageFromSwitch(context))
                .build());

        /*
         * 【授权页】实际使用的授权页UI
         */
        AuthUIConfig authUIConfig = new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户协议》", userAgreementUrl.toString())
                .setAppPrivacyTwo("《隐私政策》", privacyAgreementUrl.toString())
                .setAppPrivacyColor(ContextCompat.getColor(context, R.color.g222222), ContextCompat.getColor(context, R.color.theme_bar_title))
                .setCheckboxHidden(false)
                .setCheckedImgPath("login_xieyi_high")
                .setUncheckedImgPath("login_xieyi_normal")
                .setNavReturnImgPath("toback")
                .setPrivacyMargin(68)
                .setPrivacyBefore("登录即代表同意")
                .setLogBtnBackgroundPath("com_getshortok_btn_layerlist")
                .setLogBtnMarginLeftAndRight(68)
                .setPrivacyOffsetY_B(32)
                .setLogBtnHeight(60)
                .setSloganText("")
                .setNumFieldOffsetY(160)
                .setSloganOffsetY(250)
                .setSloganTextSize(14)
                .setSwitchAccTextColor(Color.parseColor("#bbbbbb"))
                .setSwitchAccText("其他方式登录")
                .setLogBtnHeight(45)
                .setLogBtnWidth(220)
                .setSwitchAccTextSize(13)
                .setSwitchAccTextColor(ContextCompat.getColor(context, R.color.g222222))
                .setNumberColor(ContextCompat.getColor(context, R.color.g222222))
                .setLogBtnTextSize(17)
                .setNumberSize(24)
                .setStatusBarColor(Color.TRANSPARENT)
                .setNavColor(ContextCompat.getColor(context, R.color.theme_bar_other_title))
                .setLogBtnText("本机号码一键登录")
                .setNavText("")
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setLightColor(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("applog")
                .setScreenOrientation(mobileActivityOrientation)
                .create();

        // Applies the second configuration built above to the authorization page.
        authHelper.setAuthUIConfig(authUIConfig);



    }

    /**
     * 初始化SDK(检查环境，预取号等操作)
     */
    public final void initAuthHelper() {
        // Returning here leaves authHelper null, so a later startOneKeyLogin goes straight to
        // onLoginFlowFailed.
        if(baseActivity == null){
            AppLog.logError("VolleyHttpUtil","baseActivity is null，一键登录参数错误---------");
            return;
        }
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                AppLog.info("VolleyHttpUtil","onTokenSuccess");
                // Every token success goes through onVerifyTokenSuccess, which also reads the
                // SDK's result code.
                onVerifyTokenSuccess(ret);
            }

            @Override
            public void onTokenFailed(String ret) {
                AppLog.info("VolleyHttpUtil", "onTokenFailed 一键登录失败返回结果 ret:"+ ret);
                // Dialogs are dismissed before the isBusy check, so they close even when the rest
                // of the handling is skipped.
                baseActivity.dismissDialogs();
                if(isBusy)return;
                TokenRet tokenRet = null;
                try {
                    // A parse failure leaves tokenRet null. The login loading is still hidden, but
                    // onAuthTokenFailed is not called.
                    tokenRet = JSON.parseObject(ret, TokenRet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                authHelper.hideLoginLoading();

                if (tokenRet != null) {
                    onAuthTokenFailed(tokenRet.getCode(),tokenRet.getMsg());

                }

            }
        };

        // Registers tokenListener as the receiver of results from later getLoginToken calls.
        authHelper = PhoneNumberAuthHelper.getInstance(context, tokenListener);// 注册一键登录回调监听器

        authHelper.setAuthSDKInfo(context.getString(R.string.ali_pass_word));// 设置秘钥

        authHelper.getReporter().setLoggerEnable(true); //设置日志

        // Pre-fetches the number so the authorization page opens faster later, with 3000 passed as
        // the time limit. The result only updates preLoginSucceeded and calls the empty hooks.
        authHelper.accelerateLoginPage(3000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                AppLog.info("VolleyHttpUtil","accelerateLoginPage--onTokenSuccess:" + vendor);
                preLoginSucceeded = true;
                onPreLoginSuccess(vendor);
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                AppLog.info("VolleyHttpUtil","accelerateLoginPage--onTokenFailed:" + vendor + "," + "ret：" + ret);
                preLoginSucceeded = false;
                onPreLoginFailed(vendor, ret);
            }
        }); //预取号，加速拉起授权页

        // Configures the page after the pre-fetch has started, so a later getLoginToken uses this
        // UI.
        configAuthUi();
    }


    /**
     * 用户触发登录按钮逻辑
     */
    public void startOneKeyLogin() {

        // authHelper is null when initAuthHelper returned early. An unusable environment is
        // handled the same way, through onLoginFlowFailed.
        if (authHelper != null && authHelper.checkEnvAvailable()) {

            // 发送起调授权页请求
            authHelper.getLoginToken(context, 3000);
        } else {
            // 初始化失败或环境不可用时，调用onLoginFlowFailed方法
            onLoginFlowFailed();
        }
    }

    /**
     * 保存登录信息并跳转
     * @param res              返回的json数据
     * @param messageHandler   handler
     * @param context          上下文
     */
    public final void saveLoginAndNavigate(String res, Handler messageHandler, Context context) {
        // Parses res once more, saves the account, writes the login flags and credentials through
        // one editor, and then loads the home courses through messageHandler.
        Account mAccount = new Gson().fromJson(res, Account.class);
        SharedPreferences.Editor mEditor = new PrefsStore(context, null, 0).edit();
        mEditor.putBoolean("login_state", true);
        App.saveAccount(context, mAccount);
        App.isDebugBuild = false;
        mEditor.putBoolean("isTryLogin", false);
        mEditor.putString("app_account", res);//保存该用户信息
        // 用户登录成功，保存用户的用户名和密码
        mEditor.putString("account_user", mAccount.getUsername());
        mEditor.putString("account_pwd", mAccount.getPwd());
        mEditor.putString("sessionid", mAccount.getSessionid());
        mEditor.putString("isNewRegister", mAccount.getIsNewRegister());//新注册
        // Only an isNewRegister of exactly "1" sets userSaleInfo. Null or any other value leaves
        // the stored flag as it was.
        if (mAccount.getIsNewRegister() != null && mAccount.getIsNewRegister().equals("1")) {
            mEditor.putBoolean("userSaleInfo", true);//第一次注册
        }
        // apply writes in the background, so loadHomeCourses can start before the values reach
        // storage.
        mEditor.apply();
        ShortMessageLoginActivity.loadHomeCourses(context, messageHandler);
    }

    /**
     * 一键登录流程失败
     */
    public void onLoginFlowFailed (){
        // Shows the same fixed message for every failure path, including network and parse errors,
        // and then dismisses dialogs.
        CustomToast.makeToast(context, "获取营业商信息失败，请尝试其他方式登录！", Toast.LENGTH_SHORT).show();
        baseActivity.dismissDialogs();
    }

    /**
     * 点击切换按钮进行退出授权页
     * @param context   上下文
     */
    private void quitLoginPageFromSwitch(Context context) {
        authHelper.quitLoginPage();
    }

    private void quitLoginPageOnUi() {
        authHelper.quitLoginPage();
    }

    public void quitLoginPageOnUiThread() {
        // The lambda defers closing to the UI thread, so this method returns before the page has
        // actually closed.
        baseActivity.runOnUiThread(() -> {
            quitLoginPageOnUi();
        });
    }

    /**
     * 预取号失败回调
     */
    public void onPreLoginFailed (String vendor,String ret){

    }

    /**
     * 预取号成功回调
     */
    public void onPreLoginSuccess (String vendor){

    }

    /**
     * 获取token失败回调
     */
    public void onAuthTokenFailed (String code,String msg){
    }

     /**
     * 获取token成功回调
     * @param ret
     */
    public void onVerifyTokenSuccess (String ret) {
        //结束loading
        baseActivity.dismissDialogs();
        // If parsing fails, tokenRet stays null and the method ends after dismissing dialogs.
        TokenRet tokenRet = null;
        try {
            tokenRet = JSON.parseObject(ret, TokenRet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A result code of "600001", or an unparsed result, takes no token and does not hide the
        // login loading.
        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
            accessToken = tokenRet.getToken();

            authHelper.hideLoginLoading();

            // An empty token fails the flow. Otherwise the uuid request runs on the UI thread, and
            // the token stays in the field for the token login fallback.
            if (TextUtils.isEmpty(accessToken)) {
                // 返回错误信息
                onLoginFlowFailed();
            } else {
                // 调用后台注册/登录接口进行一键登录/注册操作
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLoginByUuid();
                    }
                });
            }
        }

    }


}

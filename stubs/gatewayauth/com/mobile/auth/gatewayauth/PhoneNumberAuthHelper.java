// Stand-in for the Alibaba number-authentication SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth,
// not served). One-tap carrier sign-in is a sign-in service that is not rebuilt: there is no carrier gateway
// here, so the environment check answers unavailable and every token request fails with the SDK's
// "terminal environment check failed" result, which sends the caller to its other sign-in ways. Only a test's
// own call (setTestCarrierToken) puts a gateway in place, which then answers with that token.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    public static final String CODE_ENV_CHECK_FAIL = "600024";
    public static final String CODE_TOKEN_SUCCESS = "600000";
    public static final String VENDOR_NONE = "";
    public static final String VENDOR_TEST = "CMCC";

    private static volatile String testCarrierToken;

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private TokenResultListener tokenListener;
    private String authSDKInfo;
    private AuthUIConfig authUIConfig;

    /** For tests only: a carrier gateway that issues this token (null, the default: no gateway). */
    public static void setTestCarrierToken(String token) {
        testCarrierToken = token;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        this.authSDKInfo = info;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** Whether a carrier gateway can be reached: none here unless a test put one in place. */
    public boolean checkEnvAvailable() {
        return testCarrierToken != null;
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final boolean available = checkEnvAvailable();
        final String ret = failure();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (available) {
                    listener.onTokenSuccess(VENDOR_TEST);
                } else {
                    listener.onTokenFailed(VENDOR_NONE, ret);
                }
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener listener = tokenListener;
        final String token = testCarrierToken;
        final String ret = token != null ? result(VENDOR_TEST, CODE_TOKEN_SUCCESS, "token issued", token) : failure();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token != null) {
                    listener.onTokenSuccess(ret);
                } else {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.authUIConfig = config;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        registerViews.put(name, config);
    }

    public void removeAuthRegisterViewConfig() {
        registerViews.clear();
    }

    /** Drops the XML-defined extra views; none are kept by this stand-in. */
    public void removeAuthRegisterXmlConfig() {
    }

    /** The sign-in page is never shown, so there is no loading state or page to close. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private static String failure() {
        return result(VENDOR_NONE, CODE_ENV_CHECK_FAIL, "terminal environment check failed: no carrier gateway", null);
    }

    private static String result(String vendor, String code, String msg, String token) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("vendorName", vendor);
            ret.put("code", code);
            ret.put("msg", msg);
            if (token != null) {
                ret.put("token", token);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ret.toString();
    }
}

/*
 * Base fragment for network requests, reply dispatch, dialogs and page-view logging. requestData
 * leads to sendRequest. That sends through CloudApiClient when App.isOffline is set and the URL
 * contains App.baseUrl, and as a Volley POST otherwise. Both paths reply to a ResponseCallback. It
 * routes errcode 0 through URL decoding to onJsonResponse, errcode 40051 to onSessionExpired, and
 * other codes to message 1000 on handler for display. onAttach must run first because context and
 * tag are set there. onDestroy logs the page view and cancels pending work.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.loginandregister.PassWordLoginActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.LogUploader;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.ProgressDialog;
import app.ui.TextDialogBuilder;

import app.net.CloudApiClient;

/**
 * Subclasses hook in by overriding onJsonResponse or onJsonResponseWithData, onRequestFailed,
 * onBusinessError, onJsonError, onSessionExpired and onOtherMessage.
 */
public class BaseFragmentNew extends Fragment {

    /**
     * Set in onAttach; toasts, dialogs and request calls all use it.
     */
    public Context context;
    /**
     * Created lazily in showLoadingDialog and reused afterward.
     */
    public ProgressDialog loadingDialog;



    /**
     * Message 1000 carries an error, with the code in arg1 and the text in obj. Codes 40052 and
     * 40006 show a dialog whose button opens PassWordLoginActivity and finishes all activities.
     * Texts mentioning the server are only logged, and any other text gets a plain dialog.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                final int arg1 = msg.arg1;
                if (arg1 == 40052) {
                    showMessageWithAction(String.valueOf(msg.obj), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            context.startActivity(new Intent(context, PassWordLoginActivity.class));
                            App.finishAllActivities();
                        }
                    });
                } else if (arg1 == 40006) {
                    showMessageWithAction(msg.obj + ",请重新登录", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            context.startActivity(new Intent(context, PassWordLoginActivity.class));
                            App.finishAllActivities();
                        }
                    });
                } else if (String.valueOf(msg.obj).contains("服务器")) {
                    AppLog.logError(tag, String.valueOf(msg.obj));
                } else {
                    showMessage(String.valueOf(msg.obj));
                }
            } else {
                // Any other message code goes to the subclass hook.
                onOtherMessage(msg);
            }

        }
    };
    /**
     * 其它消息
     */
    public void onOtherMessage(Message msg) {

    }

    /**
     * 请求失败
     */
    public void onRequestFailed(int requestCode) {
    }

    /**
     * 业务错误回调
     */
    public void onBusinessError(int requestCode) {
    }

    /***********************************      API网关接口请求处理开始      ***************************************/
    public ResponseCallback callback;
    /**
     * Set to "ytkapi" by sendRequest; the gateway reply path checks it before formatting.
     */
    public String apiSource;

    /**
     * One object serves as both the Volley listener and the gateway callback, carrying requestCode
     * through to the hooks.
     */
    public class ResponseCallback implements Response.Listener<String>, ApiCallback {
        public int requestCode;
        /**
         * Receives the autoDismiss value from sendRequest, which decides whether the reply closes
         * the dialog.
         */
        public boolean showLoading;

        public ResponseCallback(int requestCode, boolean showLoading) {
            this.requestCode = requestCode;
            this.showLoading = showLoading;
        }

        @Override
        public void onResponse(String response) {
            // Volley path: 40051 goes to onSessionExpired with the stored session id, and other
            // non-zero codes go to handleError. Unparseable JSON shows the unknown_json dialog.
            try {
                JSONObject jsonObject = new JSONObject(response);
                final int errcode = jsonObject.optInt("errcode");
                final String errmsg = jsonObject.optString("errmsg");
                if (errcode == 0) {
                    handleSuccess(response, requestCode);
                } else {
                    if (40051 == errcode) {
                        onSessionExpired(App.loadAccount(context).getSessionid());
                    } else {
                        handleError(requestCode, errcode, errmsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessageRes(R.string.unknown_json);
            } catch (Exception e) {
                AppLog.debug(tag, e.getMessage());
            }
            if (showLoading) {
                dismissLoading();
            }
        }

        @Override
        public void onFailure(ApiRequest request, Exception e) {
            // The dialog is closed regardless. The toast is posted through handler so it is made
            // on the handler's thread.
            dismissLoading();
            if (showLoading) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            onRequestFailed(requestCode);
        }

        @Override
        public void onResponse(final ApiRequest request, final ApiResponse response) {
            // Gateway path: the reply is formatted by CloudApiClient, then the outcome is handed
            // to handler as one Runnable.
            try {
                dismissLoading();
                String response1 = null;
                if (TextUtils.equals("ytkapi", getApiSource(BaseFragmentNew.this))) {
                    response1 = CloudApiClient.formatResponse(tag, response, request);
                }
                JSONObject jsonObject = new JSONObject(response1);
                final int errcode = jsonObject.optInt("errcode");
                final String errmsg = jsonObject.optString("errmsg");
                final String result = response1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the Runnable runs; skipping
                        // then avoids touching a dead view.
                        if (!isAdded()) {
                            return;
                        }
                        if (errcode == 0) {
                            try {
                                handleSuccess(result, requestCode);
                            } catch (Exception e) {
                                AppLog.warn(tag, e.getMessage());
                            }
                        } else if (40051 == errcode) {
                            onSessionExpired(App.loadAccount(context).getSessionid());
                        } else {
                            // The error dialog is queued first, then onBusinessError runs, and
                            // handleResponse passes the decoded JSON to onJsonError.
                            Message message = handler.obtainMessage(1000, errmsg);
                            message.arg1 = errcode;
                            message.sendToTarget();
                            try {
                                onBusinessError(requestCode);
                                handleResponse(result, requestCode);
                            } catch (Exception e) {
                                AppLog.warn(tag, e.getMessage());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                AppLog.warn(tag, e.getMessage());
                // Any failure in parsing or formatting ends here: a network_error toast plus
                // onApiError.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        onApiError(request, response, requestCode);
                    }
                });
            }
            if (showLoading) {
                dismissLoading();
            }
        }
    }

    /**
     * Api网关错误回调
     */
    public void onApiError(ApiRequest request, ApiResponse response, int requestCode) {
        // Default only closes the dialog; subclasses may add handling.
        dismissLoading();
    }

    /**
     * showLoading opens the dialog now; autoDismiss lets the reply close it. Volley errors call
     * onBusinessError, not onRequestFailed, and toast only when showLoading is true.
     */
    public void sendRequest(String serverUrl, String apiName, Map<String, String> params, int requestCode, boolean autoDismiss, boolean showLoading) {
        if ( showLoading) {
            showLoading(true);
        }
        apiSource = "ytkapi";
        // Each call replaces the field, so onDestroy cancels using the most recent callback.
        callback = new ResponseCallback(requestCode, autoDismiss);
        if (App.isOffline && serverUrl.contains(App.baseUrl)) {
            if (TextUtils.equals("ytkapi", apiSource)) {
                CloudApiClient.getInstance().sendRequest(tag, buildApiRequest(params, serverUrl), callback);
            }
        } else {
            VolleyHttpUtil.sendPostRequest(context, tag, serverUrl, apiName, params, callback, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.warn(null, error.getMessage());
                    dismissLoading();
                    onBusinessError(requestCode);
                    if (showLoading) {
                        showToast(R.string.network_error);
                    }
                }
            });
        }
    }

    public static String getApiSource(BaseFragmentNew baseFragment) {
        return baseFragment.apiSource;
    }

    private ApiRequest buildApiRequest(Map<String, String> params, String serverUrl) {
        // Turns the full URL into a gateway path. For example, App.baseUrl +
        // "/myStudyCenter/findMyCourseLists" becomes "/myStudyCenter/findMyCourseLists", and each
        // param becomes a form body field.
        serverUrl = serverUrl.replace(App.baseUrl, "");
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, serverUrl);
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            apiRequest.addParam(entry.getKey(), entry.getValue(), ParamPosition.BODY, false);
        }
        return apiRequest;
    }

    /***********************************      API网关接口请求处理结束      ***************************************/
    public String tag;

    public boolean onSessionExpired(String sessionid) {
        // Default ignores the expiry and returns false; subclasses override it to react.
        return false;
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // tag names this subclass for request tagging and logs. createTime starts the
        // page-duration clock read by logEvent.
        if (activity != null) {
            context = activity;
        }
        tag = this.getClass().getSimpleName();
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void showToast(int res) {
        // When context is still null, this call only fills it from getContext() and shows nothing.
        // Toasts are also suppressed while App.isRefreshing is set.
        if (null == context) {
            context = getContext();
        } else {
            if (!App.isRefreshing) {
                String msg = context.getString(res);
                if (!TextUtils.isEmpty(msg)) {
                    CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    public void showNetworkError() {
        // Requires the fragment to be attached because getString needs it.
        if (!App.isRefreshing && isAdded()) {
            CustomToast.makeToast(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessageRes(int msg) {
        if (isAdded()) {
            showMessage(getString(msg));
        }
    }

    public void showMessage(String msg) {
        // Empty text shows nothing. The single 确定 button has no callback.
        if (!TextUtils.isEmpty(msg)) {
            TextDialogBuilder.create(context)
                    .setTitleAndMessage(null, msg, Gravity.CENTER)
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    public void showMessageWithAction(String msg, BaseDialog.ButtonCallback callback) {
        if (!TextUtils.isEmpty(msg)) {
            TextDialogBuilder.create(context)
                    .setTitleAndMessage(null, msg, Gravity.CENTER)
                    .setPositiveButton("确定", callback)
                    .show();
        }
    }

    /**
     * If decoding fails, the raw string is parsed instead.
     */
    public void handleResponse(String response, int requestCode) throws Exception {
        dismissLoading();
        try {
            response = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        onJsonError(new JSONObject(response), requestCode);
    }

    public void handleError(int requestCode, int errcode, String errmsg) {
        Message message = handler.obtainMessage(1000, errmsg);
        message.arg1 = errcode;
        message.sendToTarget();
        onRequestFailed(requestCode);
    }

    public void handleSuccess(String response, int requestCode) throws Exception {
        handleSuccessWithData(response, requestCode, null);
    }

    public void handleSuccessWithData(String response, int requestCode, Object data) throws Exception {
        // URLDecoder turns "+" into a space, so a literal plus in the JSON text arrives as a
        // space. A decode failure is ignored, and the original text is parsed.
        try {
            response = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
        }
        AppLog.info( null, "response URLDecoder.decode:" + response );
        // With no data this goes through onJsonResponse. Its default forwards with null, so a
        // subclass can override either method.
        if (data == null) {
            onJsonResponse(new JSONObject(response), requestCode);
        } else {
            onJsonResponseWithData(new JSONObject(response), requestCode, data);
        }
    }

    public void onJsonResponse(JSONObject r, int requestCode) throws Exception {
        onJsonResponseWithData(r, requestCode, null);
    }

    public void onJsonResponseWithData(JSONObject r, int requestCode, Object data) throws Exception {

    }

    public void onJsonError(JSONObject r, int requestCode) {

    }

    public void showLoading(final boolean checkActive) {
        showLoadingDialog("", checkActive);
    }

    public void showLoadingDialog(String message, boolean checkActive) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.create(context);
        }
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        if (loadingDialog == null) return;
        // The dialog is shown only while attached to a live activity.
        if (isAdded() && getActivity() != null) {
            loadingDialog.show();
        }
        loadingDialog.setCancelable(true);
    }

    public void showLoadingMessage(String message) {
        showLoadingDialog(message, true);
    }

    public void showDialog(String title, String msg, String actionText, BaseDialog.ButtonCallback callback) {
        TextDialogBuilder.create(context)
                .setTitleAndMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(actionText, callback)
                .show();
    }

    public void showDialogWithTwoButtons(String title, String msg, String action1, BaseDialog.ButtonCallback callback1,
                                            String action2, BaseDialog.ButtonCallback callback2) {
        TextDialogBuilder.create(context)
                .setTitleAndMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(action1, callback1)
                .setNegativeButton(action2, callback2)
                .show();
    }


    /***********************************      用户日志收集开始      ***************************************/
    public long createTime;
    public long destroyTime;

    /**
     * Duration is whole seconds from attach to destroy; for example, 5400 ms gives 5. Entries
     * build up in the shared App.pendingLogs array, which is created when null.
     */
    public void logEvent(String type, String page, String module_name, String button_name, String link_name,
                            String position, String button_type, String result_type, String image, String content, String ext) {
        if (App.pendingLogs == null) {
            App.pendingLogs = new JSONArray();
        }
        long time = (destroyTime - createTime) / 1000;
        JSONObject json = LogUploader.buildLogEntry(context, type, page, tag, String.valueOf(time), module_name, button_name, link_name, position,
                button_type, result_type, image, content, ext, "");
        App.pendingLogs.put(json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must be set before logEvent, which reads it for the duration.
        destroyTime = System.currentTimeMillis();
        PrefsStore store = new PrefsStore( context,null,0 );
        // A missing isFirstOpen value counts as true, so no page view is logged then.
        if (!store.getBoolean( "isFirstOpen", true )){//不是第一次启动
            logEvent("INFO", "PageView", "", "", "", "", "", "", "", "", "");
        }

        /*************  请求资源回收  *************/
        dismissLoading();
        // Cancels through VolleyHttpUtil, keyed on the latest callback's hashCode.
        if (callback != null)//接口 资源回收
            VolleyHttpUtil.cancelRequests(callback.hashCode());
        // Passing null drops every pending Runnable and error message, so none reach a destroyed
        // fragment.
        if (handler != null)//handler 资源回收
            handler.removeCallbacksAndMessages(null);
    }



    /*常用封装 start */
    /**
     * 发起异步请求
     */
    public void requestData(String serverUrl, String apiName, Map<String, String> params, int requestCode) {
        // Always shows the loading dialog and lets the reply close it.
        requestDataWithLoading(serverUrl, apiName, params, requestCode, true);
    }
    /**
     * 网络请求
     */
    public void requestDataWithLoading(String serverUrl, String apiName, Map<String, String> params, int requestCode, boolean showLoading) {
        sendRequest(serverUrl, apiName, params, requestCode, true, showLoading);
    }
    /*常用封装 end */
}

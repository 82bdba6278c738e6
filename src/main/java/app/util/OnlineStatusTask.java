/*
 * Reports to the server every period that the current account is online in a course, using the
 * PeriodicTask timer. Each tick sends a form POST to /setonline with the session, uid, course id
 * and the status type given at construction, and it gets a fresh callback from createCallback().
 * Apart from JSON errors, the callback acts only on errcode 40057. For that code it posts a
 * confirm dialog that clears the stored login flags, opens the SMS login screen and finishes all
 * activities. setCourse() can pick the course; if it doesn't, the app-wide course is used.
 */
package app.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.net.CloudApiClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上线汇报
 */
public class OnlineStatusTask extends PeriodicTask {

    /**
     * Sent unchanged as the "type" form field of every report.
     */
    private String statusType;

    public OnlineStatusTask(BaseActivity activity, String type) {
        super(activity);
        this.statusType = type;
    }

    @Override
    protected ApiCallback createCallback() {
        // Replaces the inherited callback field each time, so the field always holds the callback
        // of the latest request.
        this.callback = new ApiCallback() {

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse response) {
                try {
                    // Dialogs below are posted through activity.messageHandler instead of being
                    // shown directly from this callback.
                    String result = CloudApiClient.readResponse(response, apiRequest);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("errcode");
                    // optInt yields 0 when errcode is absent, so such replies, like every code
                    // other than 40057, are ignored.
                    if (code == 40057) {
                        activity.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showConfirmDialog("您的账号在其他地方登录学习，您将被迫退出", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        // Both flags are written with commit(), which stores them
                                        // before the login screen starts and all activities
                                        // finish.
                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                                        preferences.edit().putBoolean("login_state", false).commit();
                                        preferences.edit().putBoolean("weixinlogin", false).commit();
                                        activity.startActivity(new Intent(activity, ShortMessageLoginActivity.class));
                                        App.finishAllActivities();
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessageRes(R.string.unknown_json);
                        }
                    });

                } catch (IOException e) {
                    // I/O errors while reading the response are only logged; the user sees nothing
                    // and the timer keeps running.
                    e.printStackTrace();
                }
            }

        };
        return this.callback;
    }

    private Course course;

    public void setCourse(Course value) {
        this.course = value;
    }

    @Override
    protected void onTick() {

        // 该账号不上报在线状态
        if (TextUtils.equals("462D049EB2338AFA", App.getAccount(activity).getUid())) {
            return;
        }

        // The fallback is stored in the field, so later ticks keep that course even if the
        // app-wide course changes.
        if (course == null) {
            course = App.getInstance().course;
        }

        // No report is sent without a course or when its course id is 0; the next tick checks
        // again.
        if (course == null || course.getCourseId() == 0) {
            return;
        }

        ApiRequest apiRequest2 = new ApiRequest(HttpMethod.POST_FORM, "/setonline");
        apiRequest2.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        apiRequest2.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        apiRequest2.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        apiRequest2.addParam("type", this.statusType, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest2, createCallback());
    }

}

/*
 * Submits a relearn request for a course once the account profile is complete. checkAndRelearn()
 * checks the name, phone and id card in that order. For the first empty one it shows a confirm
 * dialog whose button finishes the activity, and no request is sent. Only when all three are
 * filled does submitRelearn() post the form to /pc/myStudyCenter/relearn. The server's errmsg, or
 * a fixed failure text, is then posted to the activity's message handler.
 */
package app.util;

import android.text.TextUtils;
import android.view.View;

import com.prisavan.App;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import app.net.CloudApiClient;

import org.json.JSONObject;

public class RelearnCourse {

    private BaseActivity activity;

    public RelearnCourse(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkAndRelearn(final Course course) {
        // Each branch returns after its dialog, so one call shows at most one missing-field dialog
        // even when several fields are empty.
        if(TextUtils.isEmpty(App.getAccount(activity).getUsername())){
            activity.showConfirmDialog("您的个人信息中尚未填写姓名，请去完善个人信息", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    activity.finish();
                }
            });
            return;
        }else if(TextUtils.isEmpty(App.getAccount(activity).getTel())){
            activity.showConfirmDialog("您的个人信息中尚未填写手机号码，请去完善个人信息", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    activity.finish();
                }
            });
            return;
        }else if(TextUtils.isEmpty(App.getAccount(activity).getIdCard())){
            activity.showConfirmDialog("您的个人信息中尚未填写身份证号码，请去完善个人信息", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View view) {
                    activity.finish();
                }
            });
            return;
        }
        // Reached only when the name, phone and id card are all non-empty.
        submitRelearn(course);
    }

    private void submitRelearn(Course course) {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/pc/myStudyCenter/relearn");
        request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
        request.addParam("linkman", App.getAccount(activity).getUsername(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("idcard", App.getAccount(activity).getIdCard(), ParamPosition.BODY, false);
        request.addParam("tel", App.getAccount(activity).getTel(), ParamPosition.BODY, false);
        // The exam and course-type fields are sent present but blank.
        request.addParam("lastexamtime", "".toString(), ParamPosition.BODY, false);
        request.addParam("examarea", "", ParamPosition.BODY, false);
        request.addParam("ksac", "", ParamPosition.BODY, false);
        request.addParam("ksacpassword", "", ParamPosition.BODY, false);
        request.addParam("nextexamtime", "", ParamPosition.BODY, false);
        request.addParam("coursetype", "", ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                // Connection failures are logged and shown as a fixed retry message; nothing is
                // retried on its own.
                e.printStackTrace();
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showMessage("网络连接失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                try {
                    String result = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject json = new JSONObject(result);
                    // The errmsg is shown whatever the errcode, so success and rejection take the
                    // same path; optString gives an empty string if the key is missing.
                    final String message = json.optString("errmsg");
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage(message);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showMessage("请求失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }
}

/*
 * Fetches the student's head teacher for one course and shows the result in a dialog. loadTeacher
 * shows a loading indicator and posts the session id, uid and course id. A successful reply goes
 * to handleTeacherInfo, which hides the indicator and either opens TeacherWechatDialog or shows a
 * failure toast. Network errors hide the indicator and show the same toast.
 */
package app.util;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import app.ui.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的班主任信息
 */
public class TeacherLoader {
    public BaseApiActivity activity;
    public String courseId;

    public TeacherLoader(BaseApiActivity activity, String courseId) {
        this.activity = activity;
        this.courseId = courseId;
    }

    /**
     * Parses the server reply; only errcode 0 together with a teacherInfo object leads to the
     * dialog.
     */
    private void handleTeacherInfo(String json) {
        // Dismissed before parsing, so every outcome clears the loading indicator, including a
        // JSON error.
        activity.dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                // A success reply without teacherInfo makes this null; that case is reported like a
                // failed request.
                JSONObject teacherInfo = jsonObject.optJSONObject("teacherInfo");
                if (teacherInfo == null) {
                    CustomToast.makeToast(activity,
                            "获取班主任信息失败,请拨打客服热线", Toast.LENGTH_LONG).show();
                    return;
                }
                String headImg = teacherInfo.optString("headImg");
                String name = teacherInfo.optString("name");
                String wechatId = teacherInfo.optString("weixinhao");
                String qrUrl = teacherInfo.optString("qrcode");
                TeacherWechatDialog dialog = new TeacherWechatDialog(activity, wechatId, qrUrl);
                dialog.show();
            } else {
                CustomToast.makeToast(activity,
                        "获取班主任信息失败,请拨打客服热线", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the user sees no toast.
            e.printStackTrace();
        }
    }


    /**
     * Starts the request and returns at once; the result arrives later through the two listeners.
     */
    public void loadTeacher() {
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activity).getSessionid());
        map.put("uid", App.loadAccount(activity).getUid());
        map.put("courseId", courseId);
        // The error listener below dismisses this loading indicator on failure; a successful
        // response reaches handleTeacherInfo, which hides it.
        activity.showLoading(true);
        VolleyHttpUtil.sendPostRequest(activity, this.getClass().getSimpleName(), App.serverUrl + "/myStudyCenter/findMyTeacher",
                "【我的班主任】学习中心_我的班主任", map, response ->
                        handleTeacherInfo(response),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hides the indicator shown in loadTeacher before reporting the failure.
                        activity.dismissDialogs();
                        CustomToast.makeToast(activity,
                                "获取班主任信息失败,请拨打客服热线", Toast.LENGTH_LONG).show();
                    }
                });
    }
}

/*
 * Before a course class is opened, asks the server whether the signed-in user may enter. check
 * posts the account, course, category and order id to checkUserPower and reads the reply in the
 * callback. State 2 with a listener set calls onEnter; any other state goes to the inherited
 * handleCourseState. An error code shows the server's message in a dialog.
 */
package util;

import android.content.Context;
import android.widget.Toast;

import com.prisavan.App;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.CourseEntryHandler;
import app.util.VolleyHttpUtil;

/*
 * 【我的课程】卓优课程进入班级前的权限检查：有权限时回调 onEnter，其余状态走 CourseEntryHandler 的提示
 */
public class ZyCourseEntryHandler extends CourseEntryHandler {
    public OnEnterListener onEnterListener;

    public ZyCourseEntryHandler(Context context, String categoryId, String courseId, String courseName,
                                String commodityId, String orderGuid) {
        super(context, categoryId, courseId, courseName, null);
        setCommodityId(commodityId);
        setOrderGuid(orderGuid);
    }

    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
    }

    /**
     * 检查权限，state 为 2 时进入班级
     */
    public void check() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("categoryId", categoryId);
        // A missing order id is sent as an empty string.
        params.put("orderGuid", orderGuid == null ? "" : orderGuid);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/myStudyCenter/checkUserPower", "【卓优学习中心】检查用户权限", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A nonzero errcode stops here with the server's errmsg, and no state
                        // fields change.
                        if (jsonObject.optInt("errcode") != 0) {
                            showCourseStateDialog(jsonObject.optString("errmsg"), "-1", "确定", "", "", "");
                            return;
                        }
                        // optString with the current value as default keeps the earlier record id
                        // and mark when the reply lacks them.
                        recordId = jsonObject.optString("id", recordId);
                        cxMark = jsonObject.optString("CXMark", cxMark);
                        courseState = jsonObject.optString("state");
                        // With no listener set, even state 2 falls through to handleCourseState.
                        if ("2".equals(courseState) && onEnterListener != null) {
                            onEnterListener.onEnter();
                        } else {
                            handleCourseState(categoryId, courseId, courseName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CustomToast.makeToast(context, "数据异常,请稍后重试。", Toast.LENGTH_LONG).show();
                    }
                },
                error -> CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show());
    }

    public interface OnEnterListener {
        void onEnter();
    }
}

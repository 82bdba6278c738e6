/*
 * Fetches the live-class list for a course in one request and hands the parsed LiveList to a
 * callback. loadLiveList builds the post parameters from the stored ids and the saved account. The
 * response goes to parseResponse, and a network failure goes to onError. Failures are shown to the
 * user as toasts, and the callback is not called for them.
 */
package app.util;

import android.text.TextUtils;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.LiveList;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.CustomToast;

public class LiveListLoader {
    public BaseApiActivity activity;
    public String courseId;
    public String liveId;
    public String categoryId;
    public String tag = getClass().getSimpleName();

    public interface LiveListCallback {
        void onLoaded(LiveList model);
    }

    public LiveListLoader(BaseApiActivity activity, String courseId, String categoryId, String liveId) {
        this.activity = activity;
        this.courseId = courseId;
        this.categoryId = categoryId;
        this.liveId = liveId;
    }

    public void loadLiveList(final LiveListCallback listener) {
        String url = "/live/getlivelist";
        final Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        // Only an empty categoryId falls back to the selected category; a null one is put into the
        // parameters as null.
        params.put("categoryid", TextUtils.equals(categoryId, "")
                ? String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : categoryId);
        params.put("courseid", courseId);
        params.put("State", "1");
        params.put("liveid", liveId);
        // A single page of up to 1000 entries is requested, with no follow-up paging.
        params.put("pageindex", "1");
        params.put("pagesize", "1000");
        VolleyHttpUtil.sendPostRequest(activity, tag, App.baseUrl + url, "【直播】获取直播正式课列表",
                params, response -> parseResponse(listener, response), error -> onError(error));
    }

    private void parseResponse(LiveListCallback callback, String s) {
        JSONObject object = null;
        try {
            object = new JSONObject(s);
            int errcode = object.optInt("errcode");
            String errmsg = object.optString("errmsg");
            // optInt reads a missing errcode as 0, which is treated as success.
            if (errcode == 0) {
                // Gson maps the whole response object onto LiveList.
                LiveList model = new Gson().fromJson(object.toString(), LiveList.class);
                if (callback != null) {
                    callback.onLoaded(model);
                }
            } else {
                AppLog.logError(activity.getClass().getSimpleName(), "-----getEvaluation 错误信息：" + errmsg + "-------");
                CustomToast.makeToast(activity, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void onError(VolleyError error) {
        // The error's details are neither shown nor logged; every network failure gives the same
        // toast.
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Asks the server which video source serves a course module, then opens the player screen that
 * fits both that source and the content category. The constructor only stores its inputs;
 * requestModuleVideo posts the module and course id, and its response callback picks a branch by
 * category, then picks one of two player classes by the returned videosource value, 1 or 3. Each
 * of the three branches sends a different set of intent extras. Request errors show a short toast,
 * while unparsable responses are only printed.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.activities.TvActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVideoLauncher {
    /**
     * Each field is set once in the constructor and only read later; category selects the branch
     * and is also passed as the second argument of VolleyHttpUtil.sendPostRequest.
     */
    private String category;
    private String videoProductId;
    private String grade;
    private Context context;
    private String courseId;
    private String module;
    private String kpid;


    public ModuleVideoLauncher(Context mcontext, String courseId, String module, String kpid,String videoproductId,String grade, String category) {
        context = mcontext;
        this.courseId = courseId;
        this.module = module;
        this.category = category;
        this.videoProductId = videoproductId;
        this.kpid = kpid;
        this.grade = grade;

    }

    public void requestModuleVideo() {
        // TextUtils.isEmpty treats null and "" alike, so a missing course id or module means no
        // request is sent and no screen or message appears.
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(module)) {
            Map<String, String> map = new HashMap<>();
            map.put("module", module);
            map.put("courseid", courseId);
            VolleyHttpUtil.sendPostRequest(context, category, App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // optInt returns 0 when videosource is absent or not a number, and 0
                        // matches neither 1 nor 3, so in every branch nothing opens.
                        int videoSource = jo.optInt("videosource");
                        // Category is checked first, so a module of "14" with category 章节课 opens
                        // the chapter player, and reaches the last branch only for other
                        // categories.
                        if ("章节课".equals(category)) {
                            Class activity = null;
                            // Source 1 selects the plain player class and source 3 the
                            // BJY-prefixed one; the two checks are independent, but one value can
                            // match only one of them.
                            if (videoSource == 1) {
                                activity = ViewVideoAct.class;
                            }
                            if (videoSource == 3) {
                                activity = BJYViewVideoAct.class;
                            }
                            // When the source is neither 1 nor 3, no screen opens.
                            if (activity == null) {
                                return;
                            }
                            Intent intent = new Intent(context, activity);
                            intent.putExtra("kpid", kpid);
                            intent.putExtra("module", module);
                            intent.putExtra("courseId", courseId);
                            // The chapter screen gets a fixed title and the isUnit and isPushPage
                            // flags set to true, alongside kpid, module and course id.
                            intent.putExtra("title", "章节课");
                            intent.putExtra("isUnit", true);
                            intent.putExtra("isPushPage", true);
                            context.startActivity(intent);
                        } else if ("精讲课堂".equals(category)) {
                            Class activity = null;
                            if (videoSource == 1) {
                                activity = PlayIntensiveLectureVideoActivityNew.class;
                            }
                            if (videoSource == 3) {
                                activity = BJYPlayIntensiveLectureVideoActivityNew.class;
                            }
                            if (activity == null) {
                                return;
                            }
                            Intent in = new Intent(context, activity);
                            // This branch passes the product id and grade but no kpid.
                            in.putExtra("videoProductID", videoProductId);
                            in.putExtra("courseId", courseId);
                            in.putExtra("module", module);
                            in.putExtra("grade", grade);
                            context.startActivity(in);
                        } else if (TextUtils.equals("14", module) || "国家教材精讲".equals(category)) {
                            Class activity = null;
                            if (videoSource == 1) {
                                activity = TvActivity.class;
                            }
                            if (videoSource == 3) {
                                activity = BJYTvActivity.class;
                            }
                            if (activity == null) {
                                return;
                            }
                            Intent intent = new Intent(context, activity);
                            intent.putExtra("kpid", kpid);
                            intent.putExtra("module", module);
                            intent.putExtra("isClass", 1);
                            intent.putExtra("courseId", courseId);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A malformed response body is only logged; the user sees no message and
                        // no screen opens.
                        e.printStackTrace();
                    }
                }
            }, error -> showNetworkError(error));
        }
    }

    /**
     * Used for any request error; the error's details are dropped and only the fixed network_error
     * text is shown.
     */
    private void showNetworkError(VolleyError error) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}

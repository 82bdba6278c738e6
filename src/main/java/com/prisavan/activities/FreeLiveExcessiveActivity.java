/*
 * Shows a holding page for a free trial live lesson before it opens the right player. onCreate
 * reads the course id, term id and title from the intent and requests the free video list. The
 * first list entry's Id and Title feed a detail request. From the detail's livesource and its
 * "parameters" JSON, the page builds an intent for the live room or the replay room and starts it
 * after a 2000 ms delay. A non-zero errcode shows the server message in a dialog whose button
 * closes the page.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.BaseDialog;
import app.util.VolleyHttpUtil;

/**
 * 免费试听课直播过度页面
 */
public class FreeLiveExcessiveActivity extends BaseApiActivity {

    public String courseId;
    /**
     * Term id from the intent, sent as "termid" in the list request; listVideoId is the id that
     * comes back.
     */
    public String vid;
    public String videoTitle;
    /**
     * Id of the first list entry; the detail request sends it as "vid" and the launched room gets
     * it as "channelnumber".
     */
    public String listVideoId;

    /**
     * 处理新版免费试听视频列表信息
     */
    private void handleVideoListResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the first entry is used. An empty list, a non-zero errcode or bad JSON leaves
            // the page open with no further request.
            if (jsonObject.optInt("errcode") == 0 && jsonObject.has("list")) {
                JSONArray listArray = jsonObject.optJSONArray("list");
                if (listArray.length() > 0) {
                    JSONObject object = (JSONObject) listArray.get(0);
                    listVideoId = object.optString("Id");
                    // The title from the intent is kept when the entry has no "Title".
                    videoTitle = object.optString("Title", videoTitle);
                    requestVideoDetail();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求视频信息
     */
    public final void requestVideoDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("vid", listVideoId);
        params.put("courseid", courseId);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getFreeVideoDetail", "【免费试听】获取新版试听视频地址", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errcode") == 0) {
                        String videocode = jsonObject.optString("videocode");
                        String kejianurl = jsonObject.optString("kejianurl");
                        String source = jsonObject.optString("livesource");
                        Intent intent = null;
                        // Source "2" opens the live room and "3" opens the replay room. For any
                        // other value the intent stays null, and the page stays open with no jump.
                        if (TextUtils.equals("2", source)) { // 直播的跳转
                            intent = new Intent(context, LiveChatRoomActivity.class);
                            intent.putExtra("videocode", videocode)
                                    .putExtra("kejianurl", kejianurl);
                        } else if (TextUtils.equals("3", source)) { // 百家云回放
                            intent = new Intent(context, BJYReplayChatRoomActivity.class);
                            intent.putExtra("kejian", kejianurl);
                        }
                        if (intent == null) {
                            return;
                        }
                        String roomid = null;
                        String token = null;
                        String videoid = null;
                        String parameters = jsonObject.optString("parameters");
                        // If "parameters" is missing, optString gives an empty string and this
                        // constructor throws JSONException; the catch then swallows it, so no room
                        // opens.
                        JSONObject parasObject = new JSONObject(parameters);
                        if (parasObject.has("roomid")) {
                            roomid = parasObject.optString("roomid");
                        }
                        if (parasObject.has("token")) {
                            token = parasObject.optString("token");
                        }
                        if (parasObject.has("videoid")) {
                            videoid = parasObject.optString("videoid");
                        }
                        intent.putExtra("islisten", true);
                        // Keys absent from the parameters leave their extras null.
                        intent.putExtra("roomid", roomid);
                        intent.putExtra("token", token);
                        intent.putExtra("videoid", videoid);
                        intent.putExtra("channelnumber", listVideoId);
                        intent.putExtra("courseId", courseId);
                        // Opens the room as a free-trial viewer: module "99999", treated as
                        // bought, sharing off, and empty commodity, class-type and model title.
                        intent.putExtra("module", "99999");
                        intent.putExtra("isBuy", true);
                        intent.putExtra("commodityId", "");
                        intent.putExtra("banxing", "");
                        intent.putExtra("videoTitle", videoTitle);
                        intent.putExtra("audition", true);//代表免费试听
                        intent.putExtra("isShare", false);
                        intent.putExtra("modelTitle", "");

                        final Intent receiveIntent = intent;
                        // The room opens 2000 ms after the response. finish then removes this
                        // page, so Back from the room does not return here.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(receiveIntent);
                                finish();
                            }
                        }, 2000);

                    } else {
                        String errmsg = jsonObject.optString("errmsg");
                        // Any server error closes the page once the dialog button is pressed.
                        showConfirmDialog(errmsg, new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int index, View view) {
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * 读取Extras数据
     */
    public final void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        vid = intent.getStringExtra("vid");
        videoTitle = intent.getStringExtra("videoTitle");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening_live_excessive);
        // Extras must be read first, since the list request sends courseId and vid.
        readIntentExtras(getIntent());
        initCloseButton();
        //请求视频地址
        requestVideoList();
    }

    /**
     * 请求新版视频信息
     */
    public final void requestVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("termid", vid);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, response -> {
            handleVideoListResponse(response);
        }, error -> onVideoListError(error));
    }

    /**
     * 新版免费试听视频地址错误处理
     */
    private void onVideoListError(VolleyError error) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭按钮
     */
    public final void initCloseButton() {
        // The close icon behaves like the Back key.
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static String getListVideoId(FreeLiveExcessiveActivity activity) {
        return activity.listVideoId;
    }

    public static String getCourseId(FreeLiveExcessiveActivity activity) {
        return activity.courseId;
    }

    public static String getVideoTitle(FreeLiveExcessiveActivity activity) {
        return activity.videoTitle;
    }
}

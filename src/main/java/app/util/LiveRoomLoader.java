/*
 * Turns a live-class identifier into a started player screen. It posts the identifier to the
 * server with Volley, picks a target activity from the returned livesource and state fields, and
 * starts that activity for result on the host activity with requestCode. Constructors that take a
 * liveId fetch a public-class detail immediately through requestLiveDetail. Channel-number
 * constructors only store fields until requestVideoCode or reloadVideoCode fetches playback
 * parameters for openLiveRoom. Constructor fields are copied into the launch intents, and network
 * failures go through one shared error listener.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.AppointmentLiveActivity;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.baijiayun.activity.BJYLiveAct;
import com.prisavan.baijiayun.activity.BJYPseudoLiveActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomOtherActivity;
import com.prisavan.bean.LiveDetailsBean;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.cclive.activity.CCAppointmentLiveActivity;
import com.prisavan.cclive.activity.CCLiveChatRoomActivity;
import com.prisavan.cclive.activity.CCReplayChatRoomActivity;
import com.google.gson.Gson;

import app.ui.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

public class LiveRoomLoader {
    /**
     * Filled by whichever constructor was used; fields a constructor does not set stay null and
     * are passed as null extras.
     */
    public String channelNumber, courseName, module, courseId, commodityTitle, memberSystemId;
    public String categoryTitle, categoryId, termId; // 分类标题、分类Id
    /**
     * Passed on as isLivePreview by openLiveRoom.
     */
    public boolean livePreview = false;
    /**
     * Last requested definition: requestVideoCode overwrites it and reloadVideoCode sends it
     * again, starting from "ld".
     */
    public String definition = "ld";
    public BaseApiActivity activity;
    public LiveRoomErrorListener errorListener;
    public PlayCallback callback;
    public String liveId;
    public String attr;
    /**
     * Used as the Volley request tag and log tag; it is the runtime simple class name, so a
     * subclass reports its own name.
     */
    public String tag = getClass().getSimpleName();
    /**
     * Request code for every startActivityForResult here; it stays 0 unless the requestCode
     * constructor set it.
     */
    public int requestCode;

    public LiveRoomLoader(BaseApiActivity activity, String channelNumber,
                          String module, String courseId) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
    }

    // 传请求code
    public LiveRoomLoader(BaseApiActivity activity, String channelNumber,
                          String module, String courseId, int requestCode) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.requestCode = requestCode;
    }

    public LiveRoomLoader(BaseApiActivity activity, String channelNumber,
                          String module, String courseId, String courseName) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    public LiveRoomLoader(BaseApiActivity activity, String channelNumber,
                          String module, String courseId, String courseName, String commodityTitle, String memberSystemId, String categoryTitle, String categoryId, String termId) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
        this.commodityTitle = commodityTitle;
        this.memberSystemId = memberSystemId;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
        this.termId = termId;
    }

    /**
     * @param activity   activity
     * @param channelNumber  节点号
     * @param livePreview 是否看回放
     */
    public LiveRoomLoader(BaseApiActivity activity, String channelNumber, boolean livePreview) {
        // module and courseId stay null here, so openLiveRoom falls back to the server's livetype
        // for the module extra.
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.livePreview = livePreview;
    }

    /**
     * 请求直播详情
     *
     * @param activity activity
     * @param liveId   直播Id
     * @param attr     类型
     */
    public LiveRoomLoader(BaseApiActivity activity, String liveId, String attr) {
        this.activity = activity;
        this.liveId = liveId;
        this.attr = attr;
        // The request is sent from inside the constructor, so the activity must already be able to
        // show a loading dialog; no PlayCallback exists on this path.
        requestLiveDetail();
    }

    /**
     * 公开课相关构造
     *
     * @param activity activity
     * @param liveId   直播Id
     * @param type     状态文字，为“看回放”时不支持回放
     * @param attr     类型
     */
    public LiveRoomLoader(BaseApiActivity activity, String liveId, String type, String attr, PlayCallback callback) {
        this.activity = activity;
        this.liveId = liveId;
        // The callback is stored before any request starts, so handleLiveDetailResponse can report
        // to it.
        this.callback = callback;
        this.attr = attr;
        // A null type skips the replay-label check and fetches details as for any other label.
        if (type == null) {
            requestLiveDetail();
            return;
        }
        // The 看回放 label short-circuits: the callback gets false, a toast is shown, and no request
        // is sent.
        if (type.equals("看回放")) {
            if (this.callback != null) {
                this.callback.onPlayResult(false);
            }
            CustomToast.makeToast(activity, "暂不支持回放功能。", Toast.LENGTH_LONG).show();
        } else {
            requestLiveDetail();
        }
    }

    /**
     * 获取最后的播放位置
     *
     * @param context context
     * @param uiHandler message
     * @param courseId courseId
     * @param type 类型
     * @param code code
     */
    public static void requestLastPlayPosition(final Context context, final Handler uiHandler,
                                               String courseId, String type, String code) {
        // Static and keeps no loader state; on a network error only a toast appears, and uiHandler
        // receives no message.
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", type);
        params.put("courseid", courseId);
        params.put("code", code);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置", params,
                (String json) -> handleLastPlayPositionResponse(context, uiHandler, json),
                (VolleyError error) -> showNetworkError(context, error));
    }

    /**
     * 处理最后的播放位置
     *
     * @param context context
     * @param uiHandler uiHandler
     * @param json json
     */
    public static void handleLastPlayPositionResponse(Context context, Handler uiHandler, String json) {

        try {
            JSONObject obj = new JSONObject(json);
            // optInt yields 0 for a missing errcode, so a response without that field is treated
            // as success.
            int errorCode = obj.optInt("errcode");
            String errorMessage = obj.optString("errmsg");
            int lastPosition = 0;
            int unitId = 0;
            if (errorCode == 0) {
                lastPosition = obj.optInt("lastposition");
                unitId = obj.optInt("unitid");
            } else {
                AppLog.logError(context.getClass().getSimpleName(),
                        "-----getLastPlayPosition 错误信息：" + errorMessage + "-------");
            }
            // A message with what 4882 is sent on both success and server error; on error both
            // args stay 0, so the receiver gets position 0 and unit 0. Only a parse failure skips
            // the message and shows a toast instead.
            Message msg = uiHandler.obtainMessage(4882, lastPosition, unitId);
            msg.sendToTarget();

        } catch (Exception e) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 根据liveid 获取直播详情，以判断是否可以跳转，以及跳转去哪里
     */
    public final void requestLiveDetail() {
        // In debug builds the request is replaced by the try-login dialog, and any PlayCallback is
        // never called.
        if (App.isDebugBuild) {
            TryLoginDialog.showTryLoginDialog(activity);
            return;
        }
        // The loading dialog shown here is dismissed by handleLiveDetailResponse or by the shared
        // error listener.
        activity.showLoading(true);
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("avatar", App.loadAccount(activity).getIcon());
        params.put("name", App.loadAccount(activity).getNickname());
        params.put("liveId", liveId);
        // A null attr is sent as an empty string; liveId is sent as is.
        params.put("attr", attr == null ? "" : attr);
        VolleyHttpUtil.sendPostRequest(activity, tag,
                App.baseUrl + "/zypublicclass/getlivedetail",
                "【公开课】获取直播课程详情", params,
                (String json) -> handleLiveDetailResponse(json),
                getErrorListener());
    }

    /**
     * 处理 直播详情
     *
     * @param json json
     */
    private void handleLiveDetailResponse(String json) {
        // Dialogs are dismissed first so they close on every path below, including exceptions.
        activity.dismissDialogs();
        try {
            JSONObject obj = new JSONObject(json);
            int errorCode = obj.optInt("errcode");
            String errorMessage = obj.optString("errmsg");
            if (errorCode == 0) {
                Gson gson = new Gson();
                LiveDetailsBean liveDetailsBean = gson.fromJson(json, LiveDetailsBean.class);
                LiveDetailsBean.LiveDetails data = liveDetailsBean.getData();
                LiveDetailsBean.LiveDetails.Parameters liveDetailParameters = data.getParameters();
                // Branches are tried in order: fake live with liveType 1, then stateNum 1, then
                // livesource 3, then livesource 4. For example, fakeLiveType 0, stateNum 1 and
                // livesource 4 open CCAppointmentLiveActivity with isLive false; the same data
                // with stateNum 2 opens that screen with isLive true and the teacher icon.
                if (TextUtils.equals("1", data.getFakeLiveType()) && TextUtils.equals("1", data.getLiveType())) {
                    // A null livesource throws here and is handled by the catch below, which
                    // reports false and shows the unknown-error toast.
                    if (data.getLivesource().equals("3")) {
                        activity.startActivityForResult(new Intent(activity, BJYPseudoLiveActivity.class)
                                .putExtra("mainArea", data.getMainArea())
                                .putExtra("courseId", data.getYtkCourseid())
                                .putExtra("roomid", liveDetailParameters.getRoomid())
                                .putExtra("bjy_uid", liveDetailParameters.getUid())
                                .putExtra("bjyroomid", liveDetailParameters.getRoomid())
                                .putExtra("bjytoken", liveDetailParameters.getToken())
                                .putExtra("cover", data.getCover())
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", data.getCover())//添加分享需要的图片
                                .putExtra("channelnumber", data.getChannelnumber())
                                .putExtra("title", data.getTitle())
                                .putExtra("talkroomid", data.getTalkroomid())
                                .putExtra("startTime", data.getStartTimestamp())
                                .putExtra("endTime", data.getEndTimestamp())
                                .putExtra("currentDate", data.getCurrentDate())
                                .putExtra("isLive", false), requestCode);
                        if (this.callback != null) {
                            this.callback.onPlayResult(true);
                        }
                    } else {
                        // Fake live from any source other than 3 only shows a toast; the callback
                        // is not called.
                        Toast.makeText(activity, "功能未开放，敬请期待。", Toast.LENGTH_SHORT).show();
                    }
                } else if (data.getStateNum() == 1) {
                    if (data.getLivesource().equals("3")) {
                        activity.startActivityForResult(new Intent(activity, BJYReplayChatRoomOtherActivity.class)
                                .putExtra("mainArea", data.getMainArea())
                                .putExtra("courseId", data.getYtkCourseid())
                                .putExtra("roomid", liveDetailParameters.getRoomid())
                                .putExtra("sign", liveDetailParameters.getSign())
                                .putExtra("bjy_uid", liveDetailParameters.getBjy_uid())
                                .putExtra("bjyroomid", liveDetailParameters.getRoomid())
                                .putExtra("bjytoken", liveDetailParameters.getToken())
                                .putExtra("cover", data.getCover())
                                .putExtra("username", liveDetailParameters.getUsername())
                                .putExtra("avatar", liveDetailParameters.getAvatar())
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", data.getCover())//添加分享需要的图片
                                .putExtra("channelnumber", data.getChannelnumber())
                                .putExtra("module", data.getTeacherInfo().getModule())
                                .putExtra("title", data.getTitle())
                                .putExtra("starttime", data.getStarttime())
                                .putExtra("talkroomid", data.getTalkroomid())
                                .putExtra("livesource", data.getLivesource())
                                .putExtra("isLive", false), requestCode);
                        if (this.callback != null) {
                            this.callback.onPlayResult(true);
                        }
                    } else if (!data.getLivesource().equals("2") && data.getLivesource().equals("4")) {
//                   跳转cc直播
                        activity.startActivityForResult(new Intent(activity, CCAppointmentLiveActivity.class)
                                .putExtra("mainArea", data.getMainArea())
                                .putExtra("courseId", data.getYtkCourseid())
                                .putExtra("roomid", liveDetailParameters.getRoomid())
                                .putExtra("pwd", liveDetailParameters.getStudentcode())
                                .putExtra("cc_uid", liveDetailParameters.getCc_uid())
                                .putExtra("ccid", liveDetailParameters.getCc_userid())
                                .putExtra("recordId", liveDetailParameters.getRecordId())
                                .putExtra("cover", data.getCover())
                                .putExtra("liveType", data.getLiveType())
                                .putExtra("username", liveDetailParameters.getUsername())
                                .putExtra("avatar", liveDetailParameters.getAvatar())
                                .putExtra("liveId", liveId)
                                .putExtra("share_thum_img_mini", data.getCover())//添加分享需要的图片
                                .putExtra("channelnumber", data.getChannelnumber())
                                .putExtra("title", data.getTitle())
                                .putExtra("starttime", data.getStarttime())
                                .putExtra("talkroomid", data.getTalkroomid())
                                .putExtra("livesource", data.getLivesource())
                                .putExtra("isLive", false), requestCode);
                        if (this.callback != null) {
                            this.callback.onPlayResult(true);
                        }
                    }
                } else if (data.getLivesource().equals("3")) {
                    activity.startActivityForResult(new Intent(activity, AppointmentLiveActivity.class)
                            .putExtra("mainArea", data.getMainArea())
                            .putExtra("courseId", data.getYtkCourseid())
                            .putExtra("roomid", liveDetailParameters.getRoomid())
                            .putExtra("sign", liveDetailParameters.getSign())
                            .putExtra("bjy_uid", liveDetailParameters.getBjy_uid())
                            .putExtra("cover", data.getCover())
                            .putExtra("username", liveDetailParameters.getUsername())
                            .putExtra("avatar", liveDetailParameters.getAvatar())
                            .putExtra("liveId", liveId)
                            .putExtra("share_thum_img_mini", data.getCover())//添加分享需要的图片
                            .putExtra("channelnumber", data.getChannelnumber())
                            .putExtra("title", data.getTitle())
                            .putExtra("starttime", data.getStarttime())
                            .putExtra("talkroomid", data.getTalkroomid())
                            .putExtra("livesource", data.getLivesource())
                            .putExtra("isLive", true), requestCode);
                    if (this.callback != null) {
                        this.callback.onPlayResult(true);
                    }
                } else if (!data.getLivesource().equals("2") && data.getLivesource().equals("4")) {
//                   跳转cc直播
                    activity.startActivityForResult(new Intent(activity, CCAppointmentLiveActivity.class)
                            .putExtra("mainArea", data.getMainArea())
                            .putExtra("courseId", data.getYtkCourseid())
                            .putExtra("roomid", liveDetailParameters.getRoomid())
                            .putExtra("pwd", liveDetailParameters.getStudentcode())
                            .putExtra("cc_uid", liveDetailParameters.getCc_uid())
                            .putExtra("ccid", liveDetailParameters.getCc_userid())
                            .putExtra("cover", data.getCover())
                            .putExtra("liveType", data.getLiveType())
                            .putExtra("username", liveDetailParameters.getUsername())
                            .putExtra("avatar", liveDetailParameters.getAvatar())
                            .putExtra("teachericon", data.getTeacherInfo().getTeachericon())
                            .putExtra("liveId", liveId)
                            .putExtra("share_thum_img_mini", data.getCover())//添加分享需要的图片
                            .putExtra("channelnumber", data.getChannelnumber())
                            .putExtra("title", data.getTitle())
                            .putExtra("starttime", data.getStarttime())
                            .putExtra("talkroomid", data.getTalkroomid())
                            .putExtra("livesource", data.getLivesource())
                            .putExtra("isLive", true), requestCode);
                    if (this.callback != null) {
                        this.callback.onPlayResult(true);
                    }
                }
            } else {
                // A non-zero errcode shows the server's errmsg and reports false.
                activity.showErrorMessage(errorMessage);
                if (this.callback != null) {
                    this.callback.onPlayResult(false);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a JSON or Gson failure or a null field met while branching,
            // reports false and shows the unknown-error toast.
            if (this.callback != null) {
                this.callback.onPlayResult(false);
            }
            e.printStackTrace();
            activity.showToast(R.string.unknown_error);
        }
    }

    public LiveRoomErrorListener getErrorListener() {
        // Created once and reused for every request this loader sends.
        if (errorListener == null) {
            errorListener = new LiveRoomErrorListener();
        }
        return errorListener;
    }

    public void requestVideoCode(String definition) {
        // definition is stored before sending, so reloadVideoCode can repeat the same quality
        // later.
        this.definition = definition;
        activity.showLoading(true);
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", definition);
        VolleyHttpUtil.sendPostRequest(activity, tag,
                App.baseUrl + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", params,
                (String json) -> handleVideoCodeResponse(json),
                getErrorListener());
    }

    /**
     * 处理 直播地址
     *
     * @param json json
     */
    private void handleVideoCodeResponse(String json) {
        activity.dismissDialogs();
        try {
            JSONObject obj = new JSONObject(json);
            int errorCode = obj.optInt("errcode");
            String errorMessage = obj.optString("errmsg");
            if (errorCode == 0) {
                // The whole response body, not a sub-object, is parsed again by openLiveRoom.
                openLiveRoom(json);
            } else {
                activity.showErrorMessage(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast(R.string.unknown_error);
        }
    }

    /**
     * 处理 直播视频code，打开直播间
     *
     * @param json json
     */
    public void openLiveRoom(String json) {
        // Gson maps the top-level response onto LiveParametersV2 and returns null for an empty
        // body; the check below turns that into a logged error and a toast.
        Gson gson = new Gson();
        LiveParametersV2 liveParameters = gson.fromJson(json,
                LiveParametersV2.class);

        if (liveParameters == null) {
            AppLog.logError(tag, "\n ------liveParametersV2 is null---\n");
            activity.showToast(R.string.unknown_error);
            return;
        }

        // Dispatch by livesource: 2 does nothing, 1 requires a videocode, 3 and 4 choose a replay
        // or live screen by state, and any other value, including null, shows a toast.
        if ("2".equals(liveParameters.getLivesource())) {
            // livesource 为 2 时不做处理

        } else if ("1".equals(liveParameters.getLivesource())) {
            // 这里区分 code是否存在，没code 提示地址错误
            if (!TextUtils.isEmpty(liveParameters.getVideocode())) {
                // The module extra falls back to livetype when no module was given, and
                // liveParameters is passed on re-serialised as JSON. Unlike sources 3 and 4,
                // termId is not sent here.
                activity.startActivityForResult(new Intent(activity, LiveChatRoomActivity.class)
                        .putExtra("channelnumber", channelNumber)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("isLivePreview", livePreview)
                        .putExtra("module", TextUtils.isEmpty(module) ? liveParameters.getLivetype() : module)
                        .putExtra("liveParameters", new Gson().toJson(liveParameters))
                        .putExtra("categorytitle", categoryTitle)
                        .putExtra("categoryId", categoryId)
                        .putExtra("commoditytitle", commodityTitle)
                        .putExtra("memberSystemid", memberSystemId), requestCode);
            } else {
                CustomToast.makeToast(activity, "直播播放地址错误，请联系客服处理！", Toast.LENGTH_SHORT).show();
            }
        } else if ("3".equals(liveParameters.getLivesource())) {
            // state==vod 切换至回放
            Class targetClass = TextUtils.equals(liveParameters.getState(), "vod") ?
                    BJYReplayChatRoomActivity.class : BJYLiveAct.class;
            // A state of vod selects the replay screen; any other state selects the live screen.
            activity.startActivityForResult(new Intent(activity, targetClass)
                    .putExtra("channelnumber", channelNumber)
                    .putExtra("courseId", courseId)
                    .putExtra("courseName", courseName)
                    .putExtra("isLivePreview", livePreview)
                    .putExtra("module", TextUtils.isEmpty(module) ? liveParameters.getLivetype() : module)
                    .putExtra("liveParameters", new Gson().toJson(liveParameters))
                    .putExtra("categorytitle", categoryTitle)
                    .putExtra("categoryId", categoryId)
                    .putExtra("commoditytitle", commodityTitle)
                    .putExtra("memberSystemid", memberSystemId)
                    .putExtra("termId", termId), requestCode);
        } else if ("4".equals(liveParameters.getLivesource())) {
            // state==vod 切换至回放
            Class targetClass = TextUtils.equals(liveParameters.getState(), "vod") ?
                    CCReplayChatRoomActivity.class : CCLiveChatRoomActivity.class;
            // Same extras as source 3, sent to the CC replay or live screen.
            activity.startActivityForResult(new Intent(activity, targetClass)
                    .putExtra("channelnumber", channelNumber)
                    .putExtra("courseId", courseId)
                    .putExtra("courseName", courseName)
                    .putExtra("isLivePreview", livePreview)
                    .putExtra("module", TextUtils.isEmpty(module) ? liveParameters.getLivetype() : module)
                    .putExtra("liveParameters", new Gson().toJson(liveParameters))
                    .putExtra("categorytitle", categoryTitle)
                    .putExtra("categoryId", categoryId)
                    .putExtra("commoditytitle", commodityTitle)
                    .putExtra("memberSystemid", memberSystemId)
                    .putExtra("termId", termId), requestCode);
        } else {
            CustomToast.makeToast(activity, "直播正在完善中，请耐心等待！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static accessor the inner error listener uses to reach the outer loader's activity.
     */
    public static BaseApiActivity getActivity(LiveRoomLoader loader) {
        return loader.activity;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    /**
     * The VolleyError is not inspected; only a generic network-error toast is shown.
     */
    public static void showNetworkError(Context context, VolleyError error) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Repeats the video-code request with the last definition, which is "ld" if requestVideoCode
     * never ran.
     */
    public void reloadVideoCode() {
        requestVideoCode(definition);
    }

    /**
     * Non-static, so it holds its loader; it closes the loading dialog and shows a toast but does
     * not notify callback, so a PlayCallback gets no result on network failure.
     */
    public class LiveRoomErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            getActivity(LiveRoomLoader.this).dismissDialogs();
            getActivity(LiveRoomLoader.this).showToast(R.string.network_error);
        }

    }

    /**
     * Receives true right after a screen is started in the detail flow, and false for the 看回放
     * label, a server errcode or an exception. Some paths call neither.
     */
    public interface PlayCallback {
        void onPlayResult(boolean success);
    }

}

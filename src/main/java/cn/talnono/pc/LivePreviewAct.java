/*
 * Shows the live-lesson schedule for the course held in App.getInstance().course, and opens the
 * chosen lesson's preview material or its live or replay room. onCreate builds the list and sends
 * the schedule request; onJsonResult flattens the reply into Preview rows, sorts them and asks the
 * handler to refresh the adapter, which starts a once-a-second status update of the visible rows.
 * A row tap or its material button calls loadVideoCode, which stores the lesson details in
 * activity fields and sends a handler message. The handler then runs one of three room launchers,
 * chosen by the reply's livesource, reading those same fields, so the fields must be filled before
 * the message is sent.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.net.CloudApiClient;
import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunReplayChatRoomActivity;
import cn.talnono.domain.LiveCourse;
import cn.talnono.domain.Preview;
import com.prisavan.bean.ReplayCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.questionnew.LiveChatRoomAct;
import cn.talnono.questionnew.ReplayChatRoomAct;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.CircleNetworkImage;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import cn.talnono.zhanshi.activity.ZhanShiReplayChatRoomActivity;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePreviewAct extends BaseActivity {
    /**
     * Shares the previews list with the activity, so adding to previews and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private PreviewAdapter adapter;
    private ListView listView;
    /**
     * Backing list for the adapter; onJsonResult appends to it and never clears it.
     */
    private List<Preview> previews = new ArrayList<Preview>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * every message below runs there, including ones sent from network callbacks.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 2 refreshes the list, 5 opens preview material, 6, 7 and 8 open a
            // room for livesource 1, 2 and 3, and 9 reports a non-zero errcode.
            switch(msg.what){
                case 2:
                    refreshPreviews();
                    break;
                case 5:
                    showPreviewMaterial();
                    break;
                case 6:
                    enterChatRoom();
                    break;
                case 7:
                    enterZhanShiRoom();
                    break;
                case 8:
                    enterBaiJiaYunRoom();
                    break;
                case 9:
                    // errcode 40003 and 40004 both show a two-button dialog whose first button
                    // fetches the default commodity for MainAct.currentExam and whose second
                    // button only closes it; any other code shows errorMessage as a plain message.
                    if (errorCode == 40003) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which,View extra) {
                                // A new fetcher is built per click and given this activity as its
                                // context.
                                DefaultCommodityFetcher fetcher = new DefaultCommodityFetcher(LivePreviewAct.this);
                                fetcher.fetchDefaultCommodity(MainAct.currentExam.getId());
                            }
                        },"暂不购买",new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which,View extra) {

                            }
                        });
                    } else if (errorCode == 40004) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which,View extra) {
                                DefaultCommodityFetcher fetcher = new DefaultCommodityFetcher(LivePreviewAct.this);
                                fetcher.fetchDefaultCommodity(MainAct.currentExam.getId());
                            }
                        },"暂不升级",new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which,View extra) {

                            }
                        });
                    } else {
                        showMessage(errorMessage);
                    }
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_preview);
        initViews();
        // The schedule request is sent right after the views exist, so the adapter is ready when
        // onJsonResult adds rows.
        loadLiveList();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(handler != null){
            // Drops the pending refreshTask as well as any queued messages, which stops the
            // once-a-second loop and keeps late network replies from opening rooms after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void loadLiveList() {
        // Without a current course there is nothing to ask for, and the list stays empty and shows
        // its empty view.
        if (App.getInstance().course == null)
            return;
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getlivelistBycourseid");
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("type", "2", ParamPosition.BODY, false);
        // The code 1 passed here is what onJsonResult matches to recognise this reply.
        requestApiWithCode(request, "javaapi", 1);
    }

    private void initViews() {
        findViewById(R.id.title_bar_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = ((ListView)findViewById(R.id.live_preview_listview));
        adapter = new PreviewAdapter(appContext,previews);
        listView.setAdapter(adapter);
        // The empty view stays visible while previews is empty, which covers both the wait for the
        // reply and a reply with no lessons.
        listView.setEmptyView(findViewById(R.id.relayout_live));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                // Row taps ask for mode 1 of loadVideoCode, which enters the live or replay room
                // rather than the preview material.
                Preview preview = (Preview)parent.getItemAtPosition(position);
                channelNumber=preview.getChannelnumber();
                chatRoomId = preview.getChatroomid();
                loadVideoCode(1, preview);
            }
        });
    }

    /**
     * Fields below hold the reply of the most recent loadVideoCode call; the enter methods and
     * showPreviewMaterial read them after the handler message arrives, so a second tap before the
     * first reply returns overwrites them.
     */
    private String channelNumber;
    private String chatRoomId;
    private String state;
    private String videoCode;
    private String title;
    private String startTime;
    private String endTime;
    private String date;
    /**
     * livesource from the reply: 1 uses the chat room path with an flv stream, 2 the ZhanShi path
     * and 3 the BaiJiaYun path.
     */
    private int liveSource;
    private String flvStreamUrl;
    private String coverUrl;
    private String courseware;
    private String previewMaterial;
    private String serviceType;
    private String channelNumberZs;
    private String domain;
    private String sdkId;
    private String replaySdkId;
    private String replayNumber;
    private String studentToken;
    private String studentClientToken;
    private String studentUid;
    private String bjyRoomId;
    private String bjyToken;
    private String bjyUid;

    /**
     * Set from errcode on every reply; message 9 reads it to choose between the two dialogs and a
     * plain message.
     */
    private int errorCode;
    private String errorMessage;

    // flag 0 opens the preview material, flag 1 enters the live or replay room
    private void loadVideoCode(final int flag, final Preview preview) {
        // Asks for the lesson's video details by channel number, user id and session id.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");
        request.addParam("channelnumber", preview.getChannelnumber(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                dismissLoading();
                try {
                    String s = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject obj = new JSONObject(s);
                    // Clears the shared fields before parsing so values from an earlier lesson do
                    // not reach this lesson's screen when a key is missing.
                    state = "";
                    videoCode = "";
                    title = "";
                    flvStreamUrl = "";
                    startTime = "";
                    endTime = "";
                    date = "";
                    courseware = "";

                    errorMessage = "";
                    previewMaterial = "";

                    // optInt returns 0 when errcode is absent, so a reply without errcode is
                    // treated as success.
                    errorCode = obj.optInt("errcode");
                    if (errorCode == 0) {
                        channelNumber = preview.getChannelnumber();
                        chatRoomId = preview.getChatroomid();
                        state = obj.optString("state");
                        liveSource = obj.optInt("livesource");
                        // Each literal %20 in videocode becomes a space; for example a%20b becomes
                        // a b.
                        videoCode = obj.optString("videocode").replaceAll("%20", " ");
                        title = obj.optString("title");
                        startTime = obj.optString("starttime");
                        endTime = obj.optString("endtime");
                        date = obj.optString("date");
                        courseware = obj.optString("kejian");
                        previewMaterial = obj.optString("xin_yuxiziliao");
                        // The kejiancover image is preferred, and cover is used only when
                        // kejiancover is empty.
                        String kejiancover = obj.optString("kejiancover");
                        String cover = obj.optString("cover");
                        coverUrl = kejiancover;
                        if(TextUtils.isEmpty(coverUrl)){
                            coverUrl = cover;
                        }
                        switch (flag) {
                            case 0:
                                handler.sendEmptyMessage(5);
                                break;
                            case 1:
                                // A livesource other than 1, 2 or 3 sends no message, so nothing
                                // opens for that lesson.
                                if (liveSource == 1) {
                                    // parameters is a JSON string nested inside the reply; if it
                                    // is absent, optString gives an empty string, the JSONObject
                                    // constructor throws, the catch below swallows it and no room
                                    // opens.
                                    JSONObject parameters = new JSONObject(obj.optString("parameters").toString());
                                    flvStreamUrl = parameters.optString("livestream_flv_od");
                                    handler.sendEmptyMessage(6);
                                } else if (liveSource == 2) {
                                    JSONObject parameters = new JSONObject(obj.optString("parameters").toString());
                                    serviceType = parameters.optString("serviceType");
                                    channelNumberZs = parameters.optString("number");
                                    replayNumber = parameters.optString("replaynumber");
                                    sdkId = parameters.optString("sdkid");
                                    replaySdkId = parameters.optString("replaysdkid");
                                    domain = parameters.optString("domain");
                                    studentToken = parameters.optString("studentToken");
                                    studentClientToken = parameters.optString("studentClientToken");
                                    studentUid = parameters.optString("uid");
                                    handler.sendEmptyMessage(7);
                                } else if (liveSource == 3) {
                                    JSONObject parameters = new JSONObject(obj.optString("parameters").toString());
                                    bjyRoomId = parameters.optString("room_id");
                                    bjyUid = parameters.optString("bjy_uid");
                                    bjyToken = parameters.optString("token");
                                    handler.sendEmptyMessage(8);
                                }
                                break;
                        }
                    } else {
                        // The server's errmsg is kept for the handler, which shows it in a dialog
                        // or as a plain message.
                        errorMessage = obj.optString("errmsg");
                        handler.sendEmptyMessage(9);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onJsonResult(JSONObject root, int code) {
        super.onJsonResult(root, code);
        // Code 1 is the schedule reply requested in loadLiveList; other codes are left to the base
        // class.
        if (code == 1) {
            List<Preview> all = new ArrayList<Preview>();
            // The root teacher object is a fallback for groups that lack their own teacher icon or
            // name.
            JSONObject teacher = root.optJSONObject("teacher");
            String teacherIcon = null;
            String teacherName = null;
            if (teacher != null) {
                teacherIcon = teacher.optString("icon");
                teacherName = teacher.optString("truename");
            }
            // The reply nests lessons in two levels: each entry of list is a group with a teacher,
            // and its second array holds the lessons that become rows.
            JSONArray arrayList = root.optJSONArray("list");
            if (arrayList != null && arrayList.length() != 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    JSONObject obj = arrayList.optJSONObject(i);
                    String icon = obj.optString("teachericon");
                    String truename = obj.optString("teacher");
                    JSONArray array = obj.optJSONArray("second");
                    if (array != null && array.length() != 0) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj2 = array.optJSONObject(j);
                            Preview info = new Preview();
                            // The group's own teacher is used only when both its icon and name are
                            // present; if either is empty, both come from the root teacher, which
                            // may be null if the root has none.
                            if (TextUtils.isEmpty(icon) || TextUtils.isEmpty(truename)) {
                                info.setIcon(teacherIcon);
                                info.setTruename(teacherName);
                            } else {
                                info.setIcon(icon);
                                info.setTruename(truename);
                            }
                            info.setTitle(obj2.optString("title"));
                            info.setChannelnumber(obj2.optString("channelnumber"));
                            info.setChatroomid(obj2.optString("chatroomid"));
                            info.setChatroomtitle(obj2.optString("chatroomtitle"));
                            info.setDate(obj2.optString("date"));
                            info.setStarttime(obj2.optString("starttime"));
                            info.setEndtime(obj2.optString("endtime"));
                            info.setState(obj2.optString("state"));
                            all.add(info);
                        }
                    }
                }
            }
            // Sorting uses Preview's own ordering, and only this batch is sorted before it is
            // appended to rows already in previews.
            Collections.sort(all);
            previews.addAll(all);
            // The adapter refresh is done through the handler so the list changes on the handler's
            // thread.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Redraws the list and, when it has rows, starts refreshTask one second later; refreshTask
     * then keeps rescheduling itself.
     */
    public void refreshPreviews() {
        adapter.notifyDataSetChanged();
        if(previews.size() > 0){
            handler.postDelayed(refreshTask, 1000);
        }
    }

    // Updates the state and countdown of the visible rows every second
    Runnable refreshTask = new Runnable(){
        @Override
        public void run() {
            // Only rows currently on screen are updated; list positions are turned into child
            // indexes by subtracting the first visible position.
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // getLastVisiblePosition is negative when no rows are laid out, so the loop is skipped
            // and only the reschedule runs.
            if(last >= 0){
                for(int i = first; i <= last; i++){
                    View view = listView.getChildAt(i - first);
                    if(view != null){
                        // The holder comes from the tag set in getView, so the row is updated in
                        // place without a full rebind.
                        PreviewAdapter.ViewHolder holder = (PreviewAdapter.ViewHolder)view.getTag();
                        adapter.updateStatus(i,holder);
                    }
                }
            }
            // Reschedules itself unconditionally; the loop ends only when onDestroy removes the
            // handler's callbacks.
            handler.postDelayed(this, 1000);
        }
    };

    private void showPreviewMaterial() {
        // An empty xin_yuxiziliao value means the lesson has no material, and only a message is
        // shown.
        if (TextUtils.isEmpty(previewMaterial)) {
            showMessage("当前视频暂无直播预习资料");
            return;
        } else {
            startActivity(new Intent(LivePreviewAct.this, PreviewMaterialLiveAct.class)
                    .putExtra("xin_yuxiziliao", previewMaterial)
                    .putExtra("title", title)
                    .putExtra("ChannelNumber", channelNumber)
                    .putExtra("isLivePreview", true));
        }
    }

    /**
     * Chooses between the replay and live chat rooms for livesource 1 using the state from the
     * last loadVideoCode reply.
     */
    private void enterChatRoom() {
        // Only the exact state vod goes to replay; every other state, empty included, goes to the
        // live room.
        if (TextUtils.equals("vod", state)) {
            ReplayCourse replayinfo = new ReplayCourse();
            replayinfo.setTitle(title);
            replayinfo.setChannelnumber(channelNumber);
            replayinfo.setVideocode(videoCode);
            replayinfo.setStarttime(startTime);
            replayinfo.setEndtime(endTime);
            replayinfo.setDate(date);
            replayinfo.setChatroomid(chatRoomId);
            replayinfo.setKejian(courseware);
            replayinfo.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, ReplayChatRoomAct.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", true);
            intent.putExtra("data", replayinfo);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            intent.putExtra("course", App.getInstance().course);
            startActivity(intent);
        } else {
            LiveCourse livecourseinfo = new LiveCourse();
            // The flv stream is attached only when state is live, so a lesson not yet started
            // enters the live room without a stream.
            if (TextUtils.equals("live", state)) {
                livecourseinfo.setLivestream_flv(flvStreamUrl);
            }
            livecourseinfo.setTitle(title);
            livecourseinfo.setChannelnumber(channelNumber);
            livecourseinfo.setChatroomtitle(title);
            livecourseinfo.setStarttime(startTime);
            livecourseinfo.setEndtime(endTime);
            livecourseinfo.setDate(date);
            livecourseinfo.setChatroomid(chatRoomId);
            livecourseinfo.setKejian(courseware);
            livecourseinfo.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, LiveChatRoomAct.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", false);
            intent.putExtra("data", livecourseinfo);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            intent.putExtra("course", App.getInstance().course);
            intent.putExtra("isLivePreview", true);
            startActivity(intent);
        }
    }

    /**
     * Same vod split as enterChatRoom, with the ZhanShi parameters from the reply's parameters
     * object added as extras.
     */
    private void enterZhanShiRoom() {
        if (TextUtils.equals("vod", state)) {
            ReplayCourse replayinfo = new ReplayCourse();
            replayinfo.setTitle(title);
            replayinfo.setChannelnumber(channelNumber);
            replayinfo.setVideocode(videoCode);
            replayinfo.setStarttime(startTime);
            replayinfo.setEndtime(endTime);
            replayinfo.setDate(date);
            replayinfo.setChatroomid(chatRoomId);
            replayinfo.setKejian(courseware);
            replayinfo.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, ZhanShiReplayChatRoomActivity.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", true);
            intent.putExtra("data", replayinfo);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            intent.putExtra("course", App.getInstance().course);
            intent.putExtra("serviceType", serviceType);
            intent.putExtra("domain", domain);
            // The replay path sends replaynumber and replaysdkid, while the live path below sends
            // number and sdkid under their own keys.
            intent.putExtra("replaynumber", replayNumber);
            intent.putExtra("replaysdkid", replaySdkId);
            intent.putExtra("studentClientToken", studentClientToken);
            intent.putExtra("studentToken", studentToken);
            intent.putExtra("uid", studentUid);
            startActivity(intent);
        } else {
            LiveCourse livecourseinfo = new LiveCourse();
            livecourseinfo.setTitle(title);
            livecourseinfo.setChannelnumber(channelNumber);
            livecourseinfo.setChatroomtitle(title);
            livecourseinfo.setStarttime(startTime);
            livecourseinfo.setEndtime(endTime);
            livecourseinfo.setDate(date);
            livecourseinfo.setChatroomid(chatRoomId);
            livecourseinfo.setKejian(courseware);
            livecourseinfo.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, ZhanShiLiveChatRoomActivity.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", false);
            intent.putExtra("data", livecourseinfo);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            intent.putExtra("course", App.getInstance().course);
            intent.putExtra("serviceType", serviceType);
            intent.putExtra("domain", domain);
            intent.putExtra("number", channelNumberZs);
            intent.putExtra("sdkid", sdkId);
            intent.putExtra("studentClientToken", studentClientToken);
            intent.putExtra("studentToken", studentToken);
            intent.putExtra("uid", studentUid);
            intent.putExtra("isLivePreview", true);
            startActivity(intent);
        }
    }

    /**
     * Same vod split for livesource 3; the room id and token come from the reply's parameters
     * object.
     */
    private void enterBaiJiaYunRoom() {
        if (TextUtils.equals("vod", state)) {
            ReplayCourse replayinfo = new ReplayCourse();
            replayinfo.setTitle(title);
            replayinfo.setChannelnumber(channelNumber);
            replayinfo.setVideocode(videoCode);
            replayinfo.setStarttime(startTime);
            replayinfo.setEndtime(endTime);
            replayinfo.setDate(date);
            replayinfo.setChatroomid(chatRoomId);
            replayinfo.setKejian(courseware);
            replayinfo.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, BaiJiaYunReplayChatRoomActivity.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", true);
            intent.putExtra("data", replayinfo);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("fromLiveHomeAct", true);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            intent.putExtra("course", App.getInstance().course);
            // For replay the BaiJiaYun room id is sent as videoid together with the token, while
            // the live path sends room_id and the bjy uid.
            intent.putExtra("videoid", bjyRoomId);
            intent.putExtra("token", bjyToken);
            startActivity(intent);
        } else {
            LiveCourse livecourseinfo = new LiveCourse();
            livecourseinfo.setTitle(title);
            livecourseinfo.setChannelnumber(channelNumber);
            livecourseinfo.setChatroomtitle(title);
            livecourseinfo.setStarttime(startTime);
            livecourseinfo.setEndtime(endTime);
            livecourseinfo.setDate(date);
            livecourseinfo.setChatroomid(chatRoomId);
            livecourseinfo.setKejian(courseware);
            livecourseinfo.setVideocover(coverUrl);
            Intent intent = new Intent(appContext, BaiJiaYunLiveChatRoomActivity.class);
            intent.putExtra("LearnType", "26");
            intent.putExtra("isReplay", false);
            intent.putExtra("data", livecourseinfo);
            intent.putExtra("fromPublicCourse", false);
            intent.putExtra("categoryid", MainAct.currentExam.getId());
            intent.putExtra("course", App.getInstance().course);
            intent.putExtra("room_id", bjyRoomId);
            intent.putExtra("uid", bjyUid);
            intent.putExtra("isLivePreview", true);
            startActivity(intent);
        }
    }


    /**
     * Inner class so it can read previews and call the activity's loadVideoCode and resources.
     */
    public class PreviewAdapter extends ArrayAdapter<Preview> {

        class ViewHolder {
            CircleNetworkImage avatar;
            TextView dateText;
            TextView timeText;
            TextView titleText;
            TextView teacherText;
            TextView stateText;
            TextView timerText;
            TextView materialButton;
        }
        /**
         * Layout id 0 is passed because getView inflates its own row layout and never uses the
         * base adapter's view creation.
         */
        public PreviewAdapter(Context context, List<Preview> objects) {
            super(context, 0, objects);
        }

        /**
         * Sets the state and countdown labels of one row from the Preview's timer hint, and is
         * called both from getView and once a second from refreshTask.
         */
        public void updateStatus(int position, ViewHolder holder){
            Preview info = getItem(position);
            String timerHintDateLately = info.getTimerHintDateLately();
            // The hint is 1 for a lesson in progress, 0 for a replay, and otherwise the countdown
            // text shown after the countdown label.
            if(timerHintDateLately != null){
                holder.stateText.setVisibility(View.VISIBLE);
                if(timerHintDateLately.equals("1")){
                    holder.stateText.setText("直播中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
                    holder.timerText.setVisibility(View.GONE);
                }else if(timerHintDateLately.equals("0")){
                    holder.stateText.setText("回放中");
                    holder.stateText.setTextColor(getResources().getColor(R.color.g999999));
                    holder.timerText.setVisibility(View.GONE);
                }else{
                    // If the start date cannot be parsed, startDateMills stays 0, diff is negative
                    // and the row is treated as starting within a day.
                    long startDateMills = 0;
                    try {
                        startDateMills = info.getStartDate().getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // For example, a start three hours away gives diff = 10,800,000 ms, which is
                    // under 86,400,000, so the row shows the soon label with a blue timer.
                    long diff = startDateMills - System.currentTimeMillis();
                    // less than one day left, or the first row
                    if (diff < 86400000L || position == 0) {
                        holder.stateText.setText("即将开始");
                        holder.stateText.setTextColor(getResources().getColor(R.color.g3880e6));
                        // The first row always gets the soon label, but its timer stays grey when
                        // the start is a day or more away, for example two days, which gives diff
                        // = 172,800,000.
                        if (diff < 86400000L) {
                            holder.timerText.setTextColor(getResources().getColor(R.color.g3880e6));
                        } else {
                            holder.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                        }
                    } else {
                        holder.stateText.setText("未开始");
                        holder.stateText.setTextColor(getResources().getColor(R.color.g999999));
                        holder.timerText.setTextColor(getResources().getColor(R.color.gb3b3b3));
                    }

                    // The countdown text is set on every pass, so the value the Preview returns at
                    // each tick is what the row shows.
                    holder.timerText.setVisibility(View.VISIBLE);
                    holder.timerText.setText("倒计时 " + timerHintDateLately);
                }
            }else{
                // Both labels are hidden here; the branches above show the state label again
                // when a recycled row is bound to a lesson with a hint.
                holder.stateText.setVisibility(View.GONE);
                holder.timerText.setVisibility(View.GONE);
            }
        }

        /**
         * Builds or reuses a row, sets its padding, labels and image, and binds the material
         * button to this row's lesson.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated with its views cached in a ViewHolder tag; recycled rows reuse
            // the tag, so every field set below must be set on every call to avoid showing an
            // earlier lesson's data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_livepreviewact_listview_live, null);
                holder.avatar = (CircleNetworkImage)convertView.findViewById(R.id.item_live_teacher_icon);
                holder.dateText = (TextView)convertView.findViewById(R.id.date_text);
                holder.timeText = (TextView)convertView.findViewById(R.id.time_text);
                holder.teacherText = (TextView)convertView.findViewById(R.id.techer_name);
                holder.titleText = (TextView)convertView.findViewById(R.id.title);
                holder.stateText = (TextView)convertView.findViewById(R.id.state_text);
                holder.timerText = (TextView)convertView.findViewById(R.id.live_timer);
                holder.materialButton = (TextView) convertView.findViewById(R.id.view_the_preview_material);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first row gets a larger top padding and the last row a larger bottom padding; in
            // a list of one row, only the first-row case applies, and the values are raw pixels.
            if (position == 0)
                convertView.setPadding(26, 18, 26, 9);
            else if (position == previews.size() - 1)
                convertView.setPadding(26, 9, 26, 18);
            else
                convertView.setPadding(26, 9, 26, 9);

            updateStatus(position, holder);

            // Final so the click listener below uses this row's lesson even after the view is
            // recycled and rebound.
            final Preview info = getItem(position);
            Date time = null;
            // A new formatter is made on each bind.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The date is expected as yyyy-MM-dd. If parsing fails, time stays null and
                // the raw date text is shown instead.
                time = format.parse(info.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When parsing failed, the calendar holds the current time, but its fields are not
            // shown because the raw text is used instead.
            Calendar c = Calendar.getInstance();
            if (time != null) c.setTime(time);
            int dd = c.get(Calendar.DATE);
            // Calendar months start at 0, hence the +1; for example month 3 and day 7 are
            // zero-padded to 03 and 07 and shown as 03月07日.
            int mm = c.get(Calendar.MONTH) + 1;
            String vstrDay = String.valueOf(dd);
            String vstrMonth = String.valueOf(mm);
            if (dd < 10) {
                vstrDay = "0" + vstrDay;
            }
            if (mm < 10) {
                vstrMonth = "0" + vstrMonth;
            }
            holder.dateText.setText(time == null ? info.getDate() : vstrMonth + "月" + vstrDay + "日");
            holder.timeText.setText(info.getStarttime() + "-" + info.getEndtime());
            // The teacher icon is loaded through the shared App.imageLoader.
            holder.avatar.setImageUrl(info.getIcon(), App.imageLoader);
            holder.titleText.setText(info.getTitle());
            holder.teacherText.setText(info.getTruename());
            // The listener is replaced on every bind so a recycled row opens material for its
            // current lesson; it calls loadVideoCode in mode 0.
            holder.materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    channelNumber = info.getChannelnumber();
                    chatRoomId = info.getChatroomid();
                    loadVideoCode(0, info);
                }
            });
            return convertView;
        }
    }
}

/*
 * Shows a live class's details and guides the user into its live room or replay. onCreate binds
 * the views, reads liveId, liveState and attr from the launching Intent, and requests the details
 * with action index 1578802. onJsonSuccess fills the fields and views from that reply.
 * handleLiveState then chooses, using createType, hasBuy, isPay and stateNum, between opening the
 * room through LiveRoomLoader, showing the no-replay panel, or calling refreshLiveStatus.
 * refreshLiveStatus starts countdownTask, which runs on messageHandler once a second and counts
 * down the shared days, hours, minutes and seconds fields; at zero it books the class if needed
 * and opens the room. Booking uses action index 1578803, and onRestart checks the timing again
 * from the stored liveInfo.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.fragments.LiveDetailsPresentationFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DialDialog;
import app.util.LiveRoomLoader;
import app.util.MiniProgramLauncher;

import app.ui.BaseDialog.ButtonCallback;
import app.ui.CustomToast;

/**
 * 直播课程详情页面，可预约及进入直播
 */
public class LiveDetailsActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView tvTitle; // 显示活动标题
    public TextView tvDate;// 显示直播日期
    public TextView tvLiveTitle;//显示直播标题
    public TextView tvSubscribeNumber;//显示预约人数
    public NetworkImageView liveImage;//直播封面
    public TextView tvState;//显示直播状态
    public TextView tvDay;
    public TextView tvHours;
    public TextView tvMinute;
    public TextView tvSecond;
    public TextView tvConsult;//有疑问，请咨询老师
    public LinearLayout subscribeBtnLayout;//底部预约按钮布局
    public TextView tvSubscribe;//底部预约按钮文字
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout countDownLayout;
    public LinearLayout subscribeLayout;

    /**
     * These countdown parts are shared by startCountdown, which sets them from a millisecond
     * difference, tickCountdown, which decrements them, and countdownTask, which displays them and
     * stops when all four are zero.
     */
    public long days;
    public long hours;
    public long minutes;
    public long seconds;
    public String liveId;//直播课程ID
    public String liveState;//直播状态
    public String attr;//直播间参数
    /**
     * The class counts as booked once this becomes "1". Booking requests are only sent while it
     * equals "0".
     */
    public String isSubscribe;//是否已经预约直播（0 未预约 1已预约）
    /**
     * onJsonSuccess overwrites the server value with "1" once endTimestamp has passed.
     */
    public String stateNum;//直播状态  -1未开始 0直播中 1已结束  2视频剪辑中
    public String weixinOffAcc; // 小程序账号，非空时点击可打开小程序
    public String createType; // 直播创建类型
    public String isPay; // 支付状态
    public String hasBuy; // 是否已购买
    public String salerQrcode; // 老师微信二维码
    public String salerWeixin; // 老师微信号
    public int subscribeNumber; // 预约人数
    public int subNum; // 额外计入的预约人数
    /**
     * This stays null until the first detail reply arrives, which is why onRestart checks it. The
     * deep link in onClick and refreshLiveStatus read from it.
     */
    public JSONObject liveInfo; // 保存从API获取的直播数据
    /**
     * Only showReplayUnavailable assigns this. onClick reads it for the id_tv_to_bkw button.
     */
    public boolean weixinMode; // 点击按钮时是否去添加老师微信
    public int fakeLiveType; // 为1时进入直播间不传直播状态
    /**
     * This is only ever set to true, so it stays true across later refreshes of the same page.
     */
    public boolean ended; // 根据结束时间戳判断直播已结束
    //    进入直播间的动态读秒任务
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The count is decremented before it is displayed, so the first tick, one second after
            // startCountdown, already shows one second less.
            tickCountdown();

            updateCountdownViews(days, hours, minutes, seconds);

            // All four parts at zero means the target time has been reached. Only in this branch
            // does the task stop posting itself again.
            if (seconds == 0 && minutes == 0
                    && hours == 0 && days == 0) {
                // A user who has not booked is booked automatically before the room opens.
                if ("0".equals(isSubscribe)) {
                    subscribeLive();
                }

                // An ended fake live shows a dialog instead of loading the room. Both of its
                // buttons close the page.
                if (ended && fakeLiveType == 1) {
                    showTwoButtonAlertCancelable("提示",
                            "直播已结束。",
                            "确定", new ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View view) {
                                    finish();
                                }
                            }, "取消", new ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View view) {
                                    finish();
                                }
                            }, false);
                } else {
                    // When fakeLiveType is 1, null is passed in place of the Intent's live state.
                    // A successful load closes this page; a failure shows a toast and the page
                    // stays open.
                    new LiveRoomLoader(LiveDetailsActivity.this, liveId, fakeLiveType == 1 ? null : liveState, attr, new LiveRoomLoader.PlayCallback() {
                        @Override
                        public void onPlayResult(boolean succ) {
                            if (succ) {
                                finish();
                            } else {
                                CustomToast.makeToast(context, "打开直播间失败，请重新进入。", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            } else {
                // Otherwise the task posts itself again one second later. startCountdown removes
                // any pending copy first, so only one chain ticks at a time.
                messageHandler.postDelayed(this, 1000);
            }
        }
    };

    //判断给定时间是否早于或等于当前时间
    public final boolean isBeforeOrNow(String notationTime) {
        // This stays false when either string fails to parse, so a malformed time counts as still
        // in the future.
        boolean isBefore = false;
        // Both the current time from AppUtils.nowDateTime and the argument must follow this
        // pattern. Precision is whole seconds, so a time in the same second as now counts as now.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date now = sdf.parse(AppUtils.nowDateTime());
            Date nota = sdf.parse(notationTime);
            if (nota.getTime() < now.getTime()) {
                isBefore = true;
            } else if (nota.getTime() == now.getTime()) {
                isBefore = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBefore;
    }

    /**
     * Subtracts one second and borrows from the larger units, so 1 day 00:00:00 becomes 0 days
     * 23:59:59. Going below all zeros would make days -1, so every field is clamped back to zero,
     * which countdownTask treats as finished.
     */
    public final void tickCountdown() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int actionIndex) {
        // The pull-to-refresh spinner is stopped for every reply; the action index given to
        // requestApiWithIndex then chooses the branch.
        swipeRefresh.setRefreshing(false);
        switch (actionIndex) {
            // 获取直播详情
            case 1578802:
                try {
                    JSONObject jsonData = json.getJSONObject("data");
                    isSubscribe = jsonData.optString("isSubscribe");
                    stateNum = jsonData.optString("stateNum");
                    // optLong returns 0 when endTimestamp is missing, and the check below treats 0
                    // as already ended.
                    long endMillis = jsonData.optLong("endTimestamp");
                    // Once the end timestamp is reached, the server's stateNum is replaced by "1",
                    // so the rest of the page treats the live as ended whatever the server said.
                    if (System.currentTimeMillis() - endMillis >= 0) {
                        stateNum = "1";
                        ended = true;
                    }
                    //设置直播状态-1未开始 0直播中 1已结束  2视频剪辑中
                    if (TextUtils.equals("-1", stateNum)) {
                        tvState.setText("直播未开始");
                    } else if (TextUtils.equals("0", stateNum)) {
                        tvState.setText("直播中");
                    } else if (TextUtils.equals("1", stateNum)) {
                        tvState.setText("直播已结束");
                    } else if (TextUtils.equals("2", stateNum)) {
                        tvState.setText("视频剪辑中");
                    }
                    weixinOffAcc = jsonData.optString("weixinOffAcc");

                    createType = jsonData.optString("createType");
                    isPay = jsonData.optString("is_pay");
                    hasBuy = jsonData.optString("hasBuy");
                    salerQrcode = jsonData.optString("salerQrcode");
                    salerWeixin = jsonData.optString("salerWexin");

                    // optInt gives 0 when the key is absent, so only an explicit 1 changes how the
                    // room is entered.
                    fakeLiveType = jsonData.optInt("fakeLiveType");
                    // This is stored before handleLiveState runs, because enterLiveRoom passes it
                    // on to refreshLiveStatus.
                    liveInfo = jsonData;
                    //设置标题直播 对应字段：title
                    tvTitle.setText(jsonData.optString("title"));
                    //直播标题 对应字段：title
                    tvLiveTitle.setText(jsonData.optString("title").trim());
                    //预约人数 对应字段：subscribeNumber+subNum人预约
                    subscribeNumber = jsonData.optInt("subscribeNumber");
                    subNum = jsonData.optInt("subNum");
                    // subscribeNumber + subNum is added as two ints before the text is joined. For
                    // example, 10 and 5 give "15人预约".
                    tvSubscribeNumber.setText(subscribeNumber + subNum + "人预约");
                    //直播封面 对应字段：cover
                    liveImage.setImageUrl(jsonData.optString("cover"), App.imageLoader);
                    // 直播日期 对应字段：starttime
                    showLiveDate(jsonData);

                    LiveDetailsPresentationFragment presentationFragment = new LiveDetailsPresentationFragment(
                            jsonData.optString("details"));
                    // replace keeps a single details fragment in the container when a
                    // pull-to-refresh loads the page again.
                    getSupportFragmentManager().beginTransaction().replace(R.id.live_details_fram, presentationFragment).commit();
                    // 是否已经预约直播，对应字段：isSubscribe
                    if ("0".equals(jsonData.optString("isSubscribe"))) {
                        // 是否预约当前直播（0 未预约 1已预约）
                        tvSubscribe.setText("立即预约");
                        subscribeBtnLayout.setBackground(getDrawable(R.drawable.shape_live_details_subscribe_btn));
                        tvSubscribe.setCompoundDrawables(null, null, null, null);
                    } else {
                        tvSubscribe.setText("已预约");
                        subscribeBtnLayout.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                        // setCompoundDrawables draws a drawable at the bounds it already has, so
                        // the icon's intrinsic minimum size is set first.
                        Drawable rightDrawable = getResources().getDrawable(R.mipmap.queding);
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                        tvSubscribe.setCompoundDrawables(rightDrawable, null, null, null);
                        tvSubscribe.setCompoundDrawablePadding(20);
                    }
                    // This runs last because the decision reads stateNum, ended and fakeLiveType
                    // from the fields filled above.
                    handleLiveState(createType, hasBuy, isPay);
                } catch (JSONException e) {
                    // Only getJSONObject can throw here, when "data" is absent. In that case no
                    // field is updated and no state decision is made.
                    e.printStackTrace();
                }
                break;
            // 预约直播
            case 1578803:
                {
                    // 立即预约 按钮文字更改为已预约 更改按钮颜色
                    tvSubscribe.setText("已预约");
                    // The booking reply is not parsed. Reaching this branch is enough to switch
                    // the button to its booked look.
                    subscribeBtnLayout.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                    Drawable rightDrawable = getResources().getDrawable(R.mipmap.queding);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    tvSubscribe.setCompoundDrawables(rightDrawable, null, null, null);
                    tvSubscribe.setCompoundDrawablePadding(20);
                    // The booking is recorded locally, so the countdown, refreshLiveStatus and the
                    // button stop sending further booking requests.
                    isSubscribe = "1";
                    App.isWechatRegistered = true;
                }
                break;
        }
    }

    /**
     * Expects starttime and endtime in the yyyy-MM-dd HH:mm:ss layout. Characters 0–10 are the
     * date and 11–16 the HH:mm part. A string shorter than 16 characters makes substring throw.
     */
    public final void showLiveDate(JSONObject jsonData) {
        String liveStartTime = jsonData.optString("starttime");
        String liveEndTime = jsonData.optString("endtime");

        // 获取开始日期
        String dateStr = liveStartTime.substring(0, 10);
        String startTime = liveStartTime.substring(11, 16);
        // 获取结束时间
        String endTime = liveEndTime.substring(11, 16);

        // 直播时间显示
        String timeResult = null;
        //进行格式化
        SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdfFrom.parse(dateStr);
            SimpleDateFormat timeAfterSdf = new SimpleDateFormat("yyyy年MM月dd日");
            //转化为新时间格式
            timeResult = timeAfterSdf.format(date);
            // Drops the five-character year prefix (four digits plus 年), so only the MM月dd日 part
            // remains.
            timeResult = timeResult.substring(5);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 直播时间处理，并显示
        tvDate.setText("直播时间: " + timeResult + " " + startTime + "—" + endTime);
    }

    // 补零
    public final String padTwoDigits(long value) {
        // Values of 10 and above are returned as text unchanged. Smaller ones get a leading zero,
        // so 7 shows as "07".
        if (value >= 10) {
            return value + "";
        }
        return "0" + value;
    }

    public final void requestLiveDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("market", App.channelName);
        map.put("uid", App.loadAccount(context).getUid());
        // onJsonSuccess recognises the reply by the action index 1578802. The uid comes from the
        // account stored by App.
        requestApiWithIndex(App.apiBaseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", map, 1578802);
    }

    /**
     * Compares starttime and endtime with the current time. Before the start it counts down to the
     * start. While the live runs, someone who has not bought it is booked and sent into the room,
     * and someone who has bought it gets the no-replay panel. After the end it changes nothing.
     */
    public final void refreshLiveStatus(JSONObject liveInfo) {

        String liveStartTime = liveInfo.optString("starttime");
        String liveEndTime = liveInfo.optString("endtime");
        // This stays 0 when no countdown should run: a missing start time, a bought live in
        // progress, or a live whose start and end have both passed.
        long difference = 0;
        if (TextUtils.isEmpty(liveStartTime)) {
            CustomToast.makeToast(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        } else if (!isBeforeOrNow(liveStartTime)) {
            // 距离直播开始日期
            difference = AppUtils.durationMillis(AppUtils.nowDateTime(), liveStartTime);
            // Before the start, the countdown and booking area take the place of the state label.
            countDownLayout.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.VISIBLE);
            tvState.setVisibility(View.GONE);
        } else if (!isBeforeOrNow(liveEndTime)) {
            // 距离直播结束日期
            if (!TextUtils.equals("1", hasBuy)) {
                // While the live runs, a countdown toward the end time is also started at the
                // bottom of this method, even though the room is opened right away.
                difference = AppUtils.durationMillis(AppUtils.nowDateTime(), liveEndTime);
                if ("0".equals(isSubscribe)) {
                    subscribeLive();
                }

                if (ended && fakeLiveType == 1) {
                    showTwoButtonAlertCancelable("提示",
                            "直播已结束。",
                            "确定", new ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View view) {
                                    finish();
                                }
                            }, "取消", new ButtonCallback() {

                                @Override
                                public void onButtonClick(int which, View view) {
                                    finish();
                                }
                            }, false);
                } else {
                    new LiveRoomLoader(LiveDetailsActivity.this, liveId, fakeLiveType == 1 ? null : liveState, attr, new LiveRoomLoader.PlayCallback() {
                        @Override
                        public void onPlayResult(boolean succ) {
                            if (succ) {
                                finish();
                            } else {
                                CustomToast.makeToast(context, "打开直播间失败，请重新进入。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } else {
                // A buyer of a live in progress gets the no-replay panel with false, so its button
                // opens the other app rather than the teacher's WeChat.
                showReplayUnavailable(false);
            }
        }
        // Any non-zero difference, whether to the start or to the end, starts or restarts the
        // one-second countdown.
        if (difference != 0) {
            startCountdown(difference);
        }
    }

    public final void readIntentExtras() {
        if (getIntent() != null) {
            // getStringExtra returns null for an absent extra. liveState and attr are passed to
            // LiveRoomLoader unchanged.
            liveId = getIntent().getStringExtra("liveId");
            liveState = getIntent().getStringExtra("liveState");
            attr = getIntent().getStringExtra("attr");
        }
    }

    /**
     * Views and listeners are bound before the Intent is read and the details are requested.
     * requestLiveDetails needs liveId, and its reply writes into these views.
     */
    public final void bindViews() {
        // 主屏幕标题
        tvTitle = findViewById(R.id.id_title);
        // 直播日期
        tvDate = findViewById(R.id.live_details_date);
        // 直播标题
        tvLiveTitle = findViewById(R.id.live_details_title);
        // 预约人数
        tvSubscribeNumber = findViewById(R.id.live_details_subscribe_number);
        // 直播封面
        liveImage = findViewById(R.id.live_details_image);
        tvDay = findViewById(R.id.live_details_day);
        tvHours = findViewById(R.id.live_details_hours);
        tvMinute = findViewById(R.id.live_details_minute);
        tvSecond = findViewById(R.id.live_details_second);
        // 有疑问，请联系老师
        tvConsult = findViewById(R.id.live_details_consult);
        // 立即预约 - 底部布局
        subscribeBtnLayout = findViewById(R.id.live_details_subscribe_btn);
        // 立即预约 - 底部文字
        tvSubscribe = findViewById(R.id.live_details_subscribe_tv);
        swipeRefresh = findViewById(R.id.swipe_live);
//        显示状态
        tvState = findViewById(R.id.id_tv_state);
//        倒计时显示
        countDownLayout = findViewById(R.id.count_down_layout);
//        预约显示
        subscribeLayout = findViewById(R.id.live_details_subscribe_layout);

//        下拉颜色
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // The full detail request runs again, so the state decision in onJsonSuccess may open the
        // room again. Every reply, failure or error stops the spinner.
        swipeRefresh.setOnRefreshListener(() -> reloadLiveDetails());
//        点击事件
        subscribeBtnLayout.setOnClickListener(this);
        tvConsult.setOnClickListener(this);


        readIntentExtras();
        requestLiveDetails();
    }

    // 检测包名是否安装
    public final boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that is the only way the result becomes false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // 下拉刷新
    public final void reloadLiveDetails() {
        // Nothing is cleared first. The new reply overwrites the fields and views in place.
        requestLiveDetails();
    }

    @Override
    public void onClick(View v) {
        // id_tv_to_bkw only gets this listener inside showReplayUnavailable, which also sets
        // weixinMode.
        switch (v.getId()) {
            case R.id.id_tv_to_bkw:
                if (weixinMode) {
                    // A null WeChat id is passed on as an empty string.
                    HeadmasterActivity.copyWechatAndLaunch(context, salerWeixin == null ? "" : salerWeixin);
                } else {
                    // When that app is installed, a ytk deep link opens it with the course,
                    // category and channel ids read from liveInfo. Otherwise its store page opens
                    // in a viewer.
                    if (isPackageInstalled("com.bkclassroom")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                                "ytk://com.bkclassroom/enter?courseId=" +
                                        liveInfo.optString("ytkCourseid") +
                                        "&categoryId=" + liveInfo.optString("categoryId") +
                                        "&channelNumber=" + liveInfo.optString("liveclassid")));
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://android.myapp.com/myapp/detail.htm?apkName=com.bkclassroom");
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }
                break;
            //预约直播 or 已预约
            case R.id.live_details_subscribe_btn:
                // The booking request is sent and the dialog shown at once. The count is raised by
                // one locally before the reply, while isSubscribe changes only when the 1578803
                // reply succeeds.
                if ("0".equals(isSubscribe)) {
                    subscribeLive();
                    showReservationDialog();
                    // For example, 10 booked plus 5 extra shows "16人预约" after the tap.
                    int subNumber = subscribeNumber + subNum + 1;
                    tvSubscribeNumber.setText(subNumber + "人预约");
                } else {
                    showReservationDialog();
                }
                break;
            //咨询老师
            case R.id.live_details_consult:
                DialDialog.showDialog(LiveDetailsActivity.this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because every findViewById there looks inside
        // it.
        setContentView(R.layout.act_live_details);
        bindViews();
    }

    // 预约弹窗
    public final void showReservationDialog() {
        // Inflates a new dialog on every call. It closes through its close button or a touch
        // outside it.
        View view = View.inflate(this.context, R.layout.home_reservation_dialog, null);
//        已预约弹窗
        Dialog dialog = new Dialog(this.context, R.style.dialog_style);
//        关闭弹窗
        view.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
//        点击进入小程序
        view.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mini-program opens only when the detail reply gave a non-empty account;
                // otherwise the tap does nothing.
                if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                    MiniProgramLauncher.launchMiniProgram(LiveDetailsActivity.this, weixinOffAcc, null);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);//点击外面区域可关闭
        // The window attributes are changed after show. They pin the dialog to the bottom and
        // stretch it to the full display width.
        dialog.show();
//        底部显示
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;//设置对话框底部显示
            WindowManager m = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            // Display.getWidth gives the display width in pixels, so the dialog spans the screen
            // edge to edge.
            params.width = d.getWidth();
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 详情尚未加载成功时没有可刷新的数据
        if (liveInfo != null) {
            // The countdown is recomputed on return, because time passed while the page was
            // stopped. startCountdown replaces any pending tick instead of adding a second one.
            refreshLiveStatus(liveInfo);
        }
    }

    public final void showReplayUnavailable(boolean weixinAble) {
        // weixinAble decides what the panel's button does in onClick: true copies the teacher's
        // WeChat id, false opens the other app or its store page.
        weixinMode = weixinAble;
        tvState.setVisibility(View.VISIBLE);
        countDownLayout.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.GONE);
        // The button gets its click listener here, only once the panel is shown.
        findViewById(R.id.id_tv_to_bkw).setOnClickListener(this);
        findViewById(R.id.live_title_and_date_layout).setVisibility(View.GONE);
        findViewById(R.id.live_details_fram).setVisibility(View.GONE);

        findViewById(R.id.id_ll_to_bkw).setVisibility(View.VISIBLE);
        NetworkImageView ivWx = findViewById(R.id.niv_wx);
        TextView toBkw = findViewById(R.id.id_tv_to_bkw);
        toBkw.setText("去添加老师微信");
        // The teacher's QR code comes from salerQrcode in the last detail reply.
        ivWx.setImageUrl(salerQrcode, App.imageLoader);
        ivWx.setVisibility(View.VISIBLE);
        findViewById(R.id.id_tv_tip_content_second).setVisibility(View.GONE);
        TextView tipTitle = findViewById(R.id.id_tv_tip_title);
        TextView tipContent = findViewById(R.id.id_tv_tip_content);
        tipTitle.setText("本直播不支持回放");
        tipContent.setText("如果要回放请购买付费课程");
    }

    // 进入直播底层实现方法
    public final void enterLiveRoom() {
        // Only stateNum "1" (ended, including when forced by endTimestamp) opens the replay
        // directly. Every other state goes through refreshLiveStatus, which decides by the clock.
        if (TextUtils.equals("1", stateNum)) {
            if (ended && fakeLiveType == 1) {
                showTwoButtonAlertCancelable("提示",
                        "直播已结束。",
                        "确定", new ButtonCallback() {

                            @Override
                            public void onButtonClick(int which, View view) {
                                finish();
                            }
                        }, "取消", new ButtonCallback() {

                            @Override
                            public void onButtonClick(int which, View view) {
                                finish();
                            }
                        }, false);
            } else {
                new LiveRoomLoader(LiveDetailsActivity.this, liveId, fakeLiveType == 1 ? null : liveState, attr, new LiveRoomLoader.PlayCallback() {
                    @Override
                    public void onPlayResult(boolean succ) {
                        if (succ) {
                            finish();
                        } else {
                            CustomToast.makeToast(context, "打开回放视频失败，请重新重新进入。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            // liveInfo is non-null here because onJsonSuccess stores it before calling
            // handleLiveState.
            refreshLiveStatus(liveInfo);
        }
    }

    /**
     * createType "0" or "1" always goes to enterLiveRoom. For "2", an ended live shows the
     * no-replay panel in WeChat mode when hasBuy is "1", or when hasBuy is "0" and isPay is "1" or
     * "2". hasBuy "0" with isPay "0" goes to enterLiveRoom, and any other combination changes
     * nothing.
     */
    public final void handleLiveState(String createType, String hasBuy, String isPay) {

        if (TextUtils.equals("1", createType) || TextUtils.equals("0", createType)) {
            enterLiveRoom();
        } else if (TextUtils.equals("2", createType)) {
            if (TextUtils.equals("0", hasBuy)) {
                if (TextUtils.equals("0", isPay)) {
                    enterLiveRoom();
                } else if (TextUtils.equals("2", isPay)) {
                    if (TextUtils.equals("1", stateNum)) {
                        showReplayUnavailable(true);
                    } else {
                        enterLiveRoom();
                    }
                } else if (TextUtils.equals("1", isPay)) {
                    if (TextUtils.equals("1", stateNum)) {
                        showReplayUnavailable(true);
                    } else {
                        enterLiveRoom();
                    }
                }
            } else if (TextUtils.equals("1", hasBuy)) {
                if (TextUtils.equals("1", stateNum)) {
                    showReplayUnavailable(true);
                } else {
                    enterLiveRoom();
                }
            }
        }
    }

//    计算时间
    public final void startCountdown(long difference) {
        // The difference is split into days, hours, minutes and seconds, and the sub-second
        // remainder is dropped. For example, 90,061,000 ms gives 1 day, then 3,661 s left makes 1
        // hour, 61 s makes 1 minute, and 1 second remains.
        days = difference / (1000 * 60 * 60 * 24);
        hours = (difference / 1000 - days * 24 * 60 * 60) / 3600;
        minutes = (difference / 1000 - days * 24 * 60 * 60 - hours * 3600) / 60;
        seconds = difference / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;
        updateCountdownViews(days, hours, minutes, seconds);
        if (messageHandler != null) {
            // Pending ticks are removed first, so only one countdown chain runs when this is
            // called again from a refresh or from onRestart.
            messageHandler.removeCallbacks(countdownTask);
            messageHandler.postDelayed(countdownTask, 1000);
        }
    }

    public final void updateCountdownViews(long day, long hours, long minutes, long seconds) {
        // The parameters shadow the fields of the same names; the fields are passed in as
        // arguments.
        tvDay.setText(padTwoDigits(day));
        tvHours.setText(padTwoDigits(hours));
        tvMinute.setText(padTwoDigits(minutes));
        tvSecond.setText(padTwoDigits(seconds));
    }

    //预约直播
    public final void subscribeLive() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("liveId", liveId);
        map.put("mobile", App.loadAccount(context).getTel());
        // The reply reaches onJsonSuccess as 1578803. A failure only stops the spinner, so
        // isSubscribe stays "0" and a later tap or countdown tries again.
        requestApiWithIndex(App.apiBaseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", map, 1578803);
    }

    @Override
    public void onRequestFailed(int actionIndex) {
        // Any failed request, for details or for booking, only stops the spinner. The page keeps
        // the data it had.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRequestError(int actionIndex) {
        // Errors are handled the same way as failures: the spinner stops and nothing else changes.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

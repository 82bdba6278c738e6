/*
 * Plays one course video through either the BJY player or an ExoVideoView and reports viewing to
 * the server. onCreate reads ids from the Intent, builds the views and the player, then requests
 * the evaluation detail and the video address over Volley. The address reply stores errorCode and
 * videoSource, which playVideo reads when play is tapped to pick an engine or to show an
 * agreement, purchase or error prompt. Two TimerTasks report study ticks and play position, and
 * both choose the engine by useExoSource. A star bar submits a one-time rating after a confirm
 * dialog, and lock and fullscreen events move the video between the inline and full-screen
 * layouts.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.prisavan.App;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.baijiayun.view.BJYVideoView;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import cn.talnono.view.FullRatingBar;
import com.prisavan.view.RoundAnyImageView;

import cn.talnono.R;
import app.player.ExoPlayerActivity;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.NetworkUtils2;
import app.util.PlayPositionReporter;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;

/**
 * Implements the BJY controller's scale, network and lock callbacks, the ExoVideoView callbacks
 * and the rating bar listener, so this activity receives all player and rating events itself.
 */
public class BKWplayActivity extends ExoPlayerActivity implements View.OnClickListener, BJYVideoMediaController.OnScaleChangeListener,
        BJYVideoMediaController.OnNetworkChangeListener, BJYVideoMediaController.OnLockChangeListener, ExoVideoView.VideoListener, FullRatingBar.OnRatingChangeListener{
    /**
     * Filled from Intent extras by readIntentExtras. vodId, moduleId and courseId go with the
     * requests and reports, and coverUrl is loaded into the cover image.
     */
    public String moduleId, title, vodId, coverUrl, courseId;
    public TextView titleView;
    public FrameLayout videoLayout; // baijiayun player 父 layout
    /**
     * Set from the cover image width on the first playVideo call and reused afterwards whenever
     * the video layouts are sized or restored from full screen.
     */
    public int videoWidth = 0; // 视频窗口宽度
    public RelativeLayout playLayout, fullLayout; // playLayout 用于 播放之前的视图，fullLayout 用于 横屏之后的视图
    public ImageView playButton, evaluationIcon;
    public RoundAnyImageView coverImage;
    public ExoVideoView exoVideoView; // 视频播放view
    public BJYVideoView bjyVideoView;
    public BJYVideoMediaController bjyController;
    public IBJYVideoPlayer player;

    /**
     * errorCode stays 0 until the address reply replaces it, and both playVideo and onRatingChange
     * branch on it: 0 allows playing and rating, 10003 and 40036 open the agreement and purchase
     * prompts, and anything else shows errorMessage.
     */
    public int errorCode, videoSource = 0;// 视频源：1、exo视频库；3、百家云视频库
    public String errorMessage, videoCode, videoId, token;
    /**
     * isLocked mirrors the BJY controller lock and isEvaluated blocks a second rating.
     * useExoSource selects which engine the timers and back handling consult, and isPlaying tracks
     * only the ExoVideoView state.
     */
    public boolean isLocked = false, isEvaluated = false, useExoSource = false, isPlaying = false;// 用于判断是否播放 ，使用 exo 源播放视频
    public String commodityId;
    public FullRatingBar correctRate;
    public StudyLogger studyRecorder;
    public PlayPositionReporter watchRecorder;
    /**
     * Last position read by the progress task. It is -1 until the first tick, and only positive
     * values are reported.
     */
    public long playPosition = -1;
    /**
     * Runs on the timer's thread, so it only posts message 2 to messageHandler; handleOtherMessage
     * then reads the position and reports it. A java.util.TimerTask can be scheduled only once, so
     * each activity instance carries its own task objects.
     */
    public TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {
            messageHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * Reports one study-log tick only while the active engine is playing. For the ExoVideoView
     * that is the isPlaying flag set in onPlaybackStateChanged, and for the BJY player it is the
     * player's own isPlaying. Ticks with an empty vodId are skipped.
     */
    public TimerTask studyTask = new TimerTask() {

        @Override
        public void run() {
            // 上传学习日志
            if (useExoSource) {
                if (!TextUtils.isEmpty(vodId) && isPlaying) {
                    studyRecorder.reportWatchVod(vodId, moduleId);
                }
            } else {
                if (player != null && !TextUtils.isEmpty(vodId) && player.isPlaying()) {
                    studyRecorder.reportWatchVod(vodId, moduleId);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. readIntentExtras fills title, coverUrl and the ids that
        // initViews and both requests use, and initViews must look up the views before initPlayer
        // binds the player to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkw_play);
        readIntentExtras(getIntent());// 取参数
        initViews();// 初始化控件
        initPlayer();// 初始化播放器

        loadEvaluationDetail();//获取视频评价详情

        // The two requests run independently and neither handler waits for the other. playVideo
        // acts only on what handleVideoInfo has stored by the time the play button is tapped.
        loadVideoAddress();// 获取视频播放地址

        // 记录学习日志
        studyRecorder = new StudyLogger(context);
        // 启动定时器，上传学习日志
        studyRecorder.startTimer(studyTask);
        studyRecorder.setCourseId(courseId);

        // 初始化视频进度上报方法
        watchRecorder = new PlayPositionReporter(context);

        // 启动定时器，上传进度
        watchRecorder.startTimer(progressTask);
    }

    /**
     * Handles the reply to submitEvaluation. On errcode 0 the evaluated icon is shown. Otherwise
     * the isEvaluated = true set in the confirm dialog is undone, and the bar is cleared and made
     * clickable so the user can rate again. A body that is not JSON only prints the stack trace
     * and leaves the bar unclickable.
     */
    private void handleEvaluateResult(String response) {
        dismissDialogs();
        try {
            JSONObject jso = new JSONObject(response);
            int errcode = jso.optInt("errcode");
            String errmsg = jso.optString("errmsg");
            if (errcode == 0) {
                CustomToast.makeToast(context, "评价成功!", Toast.LENGTH_SHORT).show();
                evaluationIcon.setVisibility(View.VISIBLE);
            } else {
                showErrorMessage(errmsg);
                isEvaluated = false;
                correctRate.setStar(0);
                correctRate.setClickable(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取视频播放地址返回结果
    private void handleVideoInfo(String response) {
        // Stores the address reply for playVideo. errorCode and errorMessage are kept even on
        // failure, so the play button and rating bar can show the matching prompt later.
        dismissDialogs();
        try {
            JSONObject jso = new JSONObject(response);
            errorCode = jso.optInt("errcode");
            errorMessage = jso.optString("errmsg");
            if (errorCode == 0) {
                // Source 3 carries a nested JSON string under parameters, holding vid and token
                // for the BJY player. Source 1 carries a videocode for the ExoVideoView. Any other
                // source leaves the ids untouched, and playVideo then starts neither engine.
                videoSource = jso.optInt("videosource");
                if (videoSource == 3) {// 百家云视频
                    useExoSource = false;
                    JSONObject param = null;
                    try {
                        // If parameters is not valid JSON, param stays null and videoId and token
                        // keep their previous values. While they are still null, playVideo does
                        // not call playOnlineVideo.
                        param = new JSONObject(jso.optString("parameters").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (param != null) {
                        videoId = param.optString("vid");
                        token = param.optString("token");
                    }
                } else if (videoSource == 1) {// exo 视频
                    useExoSource = true;
                    videoCode = jso.optString("videocode");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取视频评价详情
    private void handleEvaluationDetail(String response) {
        // Restores an earlier rating. When isEvaluation is "1", the bar is locked and set from the
        // third score in xing, so the user cannot rate twice. Any other value only clears
        // isEvaluated.
        dismissDialogs();
        JSONObject jso = null;
        try {
            jso = new JSONObject(response);
            int errcode = jso.optInt("errcode");
            String errmsg = jso.optString("errmsg");
            if (errcode == 0) {
                if ("1".equals(jso.optString("isEvaluation"))) {
                    isEvaluated = true;
                    evaluationIcon.setVisibility(View.VISIBLE);
                    correctRate.setClickable(false);
                    // A doubled third score below 1, for example 0.4 doubled to 0.8, matches no
                    // band and leaves the bar as it was.
                    String totalStar = jso.optString("xing");
                    if (!TextUtils.isEmpty(totalStar)) {
                        totalStar.split(",");
                        totalStar.split(",");
                        totalStar.split(",");
                        String[] videoScore = totalStar.split(",");
                        // The third comma-separated value of "xing" is doubled and banded into
                        // stars: 2.5 becomes 5, which falls in [5,7) and shows 3 stars; anything
                        // above 10 is capped at 5 stars.
                        if (Float.parseFloat(videoScore[2]) * 2 >= 1 && Float.parseFloat(videoScore[2]) * 2 < 3) {
                            correctRate.setStar(1);
                        } else if (Float.parseFloat(videoScore[2]) * 2 >= 3 && Float.parseFloat(videoScore[2]) * 2 < 5) {
                            correctRate.setStar(2);
                        } else if (Float.parseFloat(videoScore[2]) * 2 >= 5 && Float.parseFloat(videoScore[2]) * 2 < 7) {
                            correctRate.setStar(3);
                        } else if (Float.parseFloat(videoScore[2]) * 2 >= 7 && Float.parseFloat(videoScore[2]) * 2 < 9) {
                            correctRate.setStar(4);
                        } else if (Float.parseFloat(videoScore[2]) * 2 >= 9 && Float.parseFloat(videoScore[2]) * 2 <= 10) {
                            correctRate.setStar(5);
                        } else if (Float.parseFloat(videoScore[2]) * 2 > 10) {
                            correctRate.setStar(5);
                        }
                    }
                } else {
                    isEvaluated = false;
                }
            } else {
                showErrorMessage(errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tells the user; errorCode keeps its previous value. With no earlier reply, playVideo
     * still takes the 0 branch and hides the cover, but with videoSource still 0 it starts neither
     * engine.
     */
    private void handleVideoInfoError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * Applies the same rollback as a failed errcode in handleEvaluateResult, so the bar becomes
     * usable again after a network error.
     */
    private void handleEvaluateError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
        isEvaluated = false;
        correctRate.setStar(0);
        correctRate.setClickable(true);
    }

    /**
     * isEvaluated is left unchanged, so the user can still rate when the detail could not be
     * loaded.
     */
    private void handleEvaluationDetailError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    @Override
    public void handleOtherMessage(Message message) {
        // Message 2 comes from progressTask. The ExoVideoView position is divided by 1000 before
        // it is sent, so 95500 becomes "95", while the BJY position is sent as read. The Exo
        // branch also requires isPlaying and the BJY branch does not. Other message codes go to
        // the superclass.
        switch (message.what) {
            case 2:
                // 上传进度
                if (useExoSource) {
                    playPosition = exoVideoView.getCurrentPosition();
                    if (!TextUtils.isEmpty(vodId) && playPosition > 0 && isPlaying) {
                        watchRecorder.reportLivePosition(vodId, playPosition / 1000 + "", moduleId, "", "", courseId, "");
                    }
                } else {
                    if (player != null) {
                        playPosition = player.getCurrentPosition();
                        if (!TextUtils.isEmpty(vodId) && playPosition > 0) {
                            watchRecorder.reportLivePosition(vodId, playPosition + "", moduleId, "", "", courseId, "");
                        }
                    }
                }
                break;
            default:
                super.handleOtherMessage(message);
                break;
        }
    }

    /**
     * Sends the confirmed rating. xing carries four fixed 5s with the chosen star count as the
     * fifth value, so a 4-star rating sends "5,5,5,5,4". The reply goes to handleEvaluateResult or
     * handleEvaluateError.
     */
    public final void submitEvaluation(int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());// 授权码
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseid", courseId);//课程id
        params.put("module", moduleId);//章节id
        params.put("advise", "");
        params.put("clientype", "androidapp");
        params.put("type", "1");//默认为1
        params.put("xing", "5,5,5,5," + position);
        params.put("vod_id", vodId);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/knowPoint/evaluationKnowPointVideo", "【章节课】评价视频", params, response -> handleEvaluateResult(response), error -> handleEvaluateError(error));
    }

    /**
     * Must run after initPlayer has built player. The time listener drives the controller's
     * progress views and the status listener drives its visible state.
     */
    public final void bindPlayerListeners() {
        player.addOnPlayingTimeChangeListener((time, duration) -> updateProgress(time, duration));
        player.addOnPlayerStatusChangeListener(status -> onPlayerStatusChanged(status));
    }

    /**
     * The controller's seekPosition and duration fields receive the values multiplied by 1000, so
     * 90 becomes 90000. The seek bar max and progress and both labels use them unscaled, so the
     * bar's range equals the duration itself.
     */
    private void updateProgress(int currentTime, int duration) {
        // 更新控制器中的时长与托动条等控件
        bjyController.seekPosition = currentTime * 1000;
        bjyController.duration = duration * 1000;
        bjyController.progressSeekBar.setMax(duration);
        bjyController.progressSeekBar.setProgress(currentTime);
        bjyController.currentTimeText.setText(formatTime(currentTime));
        bjyController.totalTimeText.setText(formatTime(duration));
    }

    /**
     * Splits a second count into hours, minutes and seconds, each padded to at least two digits.
     * For 3725: 3725 / 3600 = 1, 3725 % 3600 = 125, 125 / 60 = 2 and 125 % 60 = 5, giving
     * "01:02:05". Hours above 99 print more than two digits.
     */
    public final String formatTime(int currentTime) {
        return String.format("%02d", currentTime / 3600) + ":" + String.format("%02d", (currentTime % 3600) / 60) + ":" + String.format("%02d", (currentTime % 3600) % 60);
    }

    /**
     * Maps BJY status changes onto controller views. On STATE_PREPARED, a controller already
     * marked completed is paused and shown in its paused state instead of playing again; otherwise
     * the first-play button and replay cover are hidden. On completion the player is paused and
     * the replay layout replaces the controls. Statuses not listed change nothing.
     */
    private void onPlayerStatusChanged(PlayerStatus status) {
        switch (status) {
            case STATE_INITIALIZED:// 初始化视图
                bjyController.controllerLayout.setVisibility(View.VISIBLE);
                bjyController.loadingLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_PREPARED:// 視頻准备好：根据是否播放完成进行相应的操作
                if (bjyController.isCompleted) {//如果已播放完毕，player需要执行pause并显示播放完成状态
                    player.pause();
                    bjyController.playState = 1;
                    bjyController.playFirstButton.setVisibility(View.GONE);
                    bjyController.showPausedState();
                } else {
                    bjyController.playFirstButton.setVisibility(View.GONE);
                    bjyController.replayCoverImage.setVisibility(View.GONE);
                }
                bjyController.loadingLayout.setVisibility(View.GONE);
                break;
            case STATE_PAUSED:// 播放暂停
                bjyController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                break;
            case STATE_STARTED:// 开始或继续播放
                bjyController.loadingLayout.setVisibility(View.GONE);
                bjyController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                break;
            case STATE_PLAYBACK_COMPLETED:// 播放完成
                player.pause();
                //隐藏控件层显示播放完成状态
                bjyController.replayLayout.setVisibility(View.VISIBLE);
                bjyController.controllerLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the server for the playable address of vodId in "ld" definition. courseId, moduleId
     * (sent as type), the client IP and the channel name go with it. handleVideoInfo or
     * handleVideoInfoError takes the reply.
     */
    public final void loadVideoAddress() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());//已登录用户的ID
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", moduleId);
        params.put("vid", vodId);
        params.put("ip", NetworkUtils2.getIpAddress());// 客户端的ip地址
        params.put("definition", "ld");// 标清ld
        params.put("market", App.channelName);// 渠道号
        setLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/video/getvideocode", "【动态视频】获取视频地址", params, response -> handleVideoInfo(response), error -> handleVideoInfoError(error));
    }

    // 获取视频评价详情
    public final void loadEvaluationDetail() {
        // Asks whether this user already rated vodId in this course and module; liveId is sent
        // empty. handleEvaluationDetail then locks the rating bar or leaves it usable.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);//课程id
        params.put("module", moduleId);//章节id
        params.put("liveId", "");//直播id（没有传空）
        params.put("vid", vodId);
        setLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/knowPoint/getEvaluationDetail", "获取视频评价详情", params, response -> handleEvaluationDetail(response), error -> handleEvaluationDetailError(error));
    }

    /**
     * Reads the launch extras. A missing extra leaves its field null.
     */
    public final void readIntentExtras(Intent intent) {
        moduleId = intent.getStringExtra("moduleid");
        title = intent.getStringExtra("title");
        vodId = intent.getStringExtra("vid");
        coverUrl = intent.getStringExtra("cover");
        courseId = intent.getStringExtra("courseid");

        // Used only to open CommodityDetailActivity from the purchase prompts.
        commodityId = intent.getStringExtra("commodityId");
    }

    /**
     * Looks up the views and wires the listeners. It reads title and coverUrl, so readIntentExtras
     * must run first. The cover and play button start visible, and playVideo hides them.
     */
    public final void initViews() {
        findViewById(R.id.goback).setOnClickListener(this); // 返回

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        playLayout = findViewById(R.id.play_relayout);
        coverImage = findViewById(R.id.course_detail_shiping_cover);
        playButton = findViewById(R.id.play_video);//播放按钮
        playButton.setOnClickListener(this);

        videoLayout = findViewById(R.id.fragment_video_layout);//视频层
        bjyVideoView = findViewById(R.id.activity_new_video_fl);
        bjyController = findViewById(R.id.fragment_video_alivc_controller);

        exoVideoView = findViewById(R.id.exo_video_player);
        exoVideoView.setDefinition(true);// 设置视频清晰度模式
        exoVideoView.setVideoListener(this);

        evaluationIcon = findViewById(R.id.is_evaluation_iv);

        correctRate = findViewById(R.id.evaluation_start);
        correctRate.setOnRatingChangeListener(this);
        correctRate.setOnRateChangeListener(this);

        fullLayout = findViewById(R.id.full_layout);//全屏层

        playButton.setVisibility(View.VISIBLE);//播放按钮显示
        coverImage.setVisibility(View.VISIBLE);//封面显示

        // Glide shows the default course image while loading and when coverUrl is missing or fails
        // to load.
        Glide.with(context).load(coverUrl).placeholder(R.mipmap.course_detail_default).error(R.mipmap.course_detail_default).into(coverImage);
    }

    /**
     * Builds the BJY player tied to this activity's lifecycle, with looping and background audio
     * off, break-point play on and SD as the only preferred definition. It then binds the player
     * to bjyVideoView and hands it to the controller. initViews must have run first.
     */
    public final void initPlayer() {
        bjyVideoView.setBackgroundResource(R.color.black);
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)//是否支持单视频循环播放
                .setSupportBackgroundAudio(false)//是否支持后台音乐播放
                .setSupportBreakPointPlay(true)//是否开启断点播放
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition.SD);
                }})//设置期望的清晰度
                .setLifecycle(getLifecycle())//注入生命周期
                .setContext(this)//注入Activity
                .build();
        //绑定播放器与播放View
        bjyVideoView.bindPlayer(player, AspectRatio.AspectRatio_MATCH_PARENT, 0);

        bjyController.setOnScaleChangeListener(this);//添加屏幕放大缩小监听器
        bjyController.setNetWorkChangeListener(this);//添加网络监听监听
        bjyController.setOnLockChangeListener(this);//添加锁屏监听监听
        bjyController.setParentLayout(videoLayout);//添加播放View外层父级布局，控制器业务逻辑操作时会使用父级布局

        bjyController.setPlayer(player);//设置播放器
        bindPlayerListeners();
        player.supportLooping(false);
    }

    /**
     * Runs when the play button is tapped and acts on the stored address reply. On success it
     * hides the cover, fixes the video width and sizes the chosen engine: 16:9 for BJY and 4:3 for
     * the ExoVideoView, so a 720-pixel cover gives 405 or 540 pixels of height. Codes 10003 and
     * 40036 offer the agreement or purchase screen and finish this activity if accepted. Any other
     * code shows errorMessage.
     */
    public final void playVideo() {
        if (errorCode == 0) {
            playButton.setVisibility(View.GONE);// 隐藏播放按钮
            coverImage.setVisibility(View.GONE);
            // 设置视频显示层的宽度
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            // The cover must already be laid out. Its width is read once and kept in videoWidth
            // for the later full-screen restores.
            if (videoWidth == 0) {
                videoWidth = coverImage.getWidth();
                videoLayoutParams.width = videoWidth;
            } else {
                videoLayoutParams.width = videoWidth;
            }

            // 播放百家云视频
            if (videoSource == 3) {
                useExoSource = false;
                videoLayoutParams.height = videoLayoutParams.width * 9 / 16;
                videoLayout.setLayoutParams(videoLayoutParams);
                videoLayout.setVisibility(View.VISIBLE);// 显示视频层
                // If the reply lacked vid or token, the video layout is shown but nothing is
                // loaded.
                if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(token)) {
                    playOnlineVideo(videoId, token);
                }
            } else if (videoSource == 1) {// exo视频播放
                useExoSource = true;
                videoLayoutParams.height = videoLayoutParams.width * 3 / 4;
                exoVideoView.setLayoutParams(videoLayoutParams);
                exoVideoView.setVisibility(View.VISIBLE);
                playExoVideo(videoCode);
            }


        } else if (errorCode == 10003) {
            showTwoButtonAlertCancelable("温馨提示", "您还未签署相关协议，\n请签署后再来学习。", "去签署",
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId));
                            finish();
                        }
                    }, "取 消", null, true);
        } else if (errorCode == 40036) {
            showTwoButtonAlertCancelable("提示", "你还未购买此课程哦，去购买", "确定",
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {
                            startActivity(new Intent(context, CommodityDetailActivity.class).putExtra("commodityId", commodityId));
                            finish();
                        }
                    }, "取 消", null, true);
        } else {
            showErrorMessage(errorMessage);
        }
    }

    /**
     * The video id must parse as a long. A non-numeric id or a setup failure is caught and
     * printed, which leaves the player unloaded.
     */
    public final void playOnlineVideo(String videoId, String token) {
        try {
            player.setupOnlineVideoWithId(Long.parseLong(videoId), token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the back arrow and the play button are registered with this listener in initViews.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback: // 返回
                onBackPressed();
                break;
            case R.id.play_video:// 播放
                playVideo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (useExoSource) {
            if (exoVideoView.getIsLock()) {
                // 屏幕被锁定时，无法退出播放界面
                return;
            }
            if (exoVideoView != null && exoVideoView.isLandscapeMode()) {
                exoVideoView.setFullscreenEnabled(false);
                return;
            } else {
                super.onBackPressed();
            }
        } else {
            if (isLocked) {
                return;
            }
            if (player != null && bjyController.isFullscreenMode()) {
                bjyController.setFullscreen(false);
                return;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the BJY player, stops both recorder timers and drops any queued message 2, so
        // no position report runs after the player is gone.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (studyRecorder != null) {
            studyRecorder.cancelTimer();
        }
        if (watchRecorder != null) {
            watchRecorder.cancelTask();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        // Only the BJY player is paused here.
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        // Re-enables either recorder if it was disabled, so reporting resumes when the screen
        // returns. The timers themselves were started once in onCreate.
        super.onResume();
        if (null != studyRecorder && !studyRecorder.getEnabled()) {
            studyRecorder.setEnabled(Boolean.TRUE);
        }
        if (null != watchRecorder && !watchRecorder.getEnabled()) {
            watchRecorder.setEnabled(Boolean.TRUE);
        }
    }

    @Override
    public void onScaleChange(boolean isFull) {
        if (isFull) {
            playLayout.removeView(videoLayout);
            fullLayout.addView(videoLayout);
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            fullLayout.removeView(videoLayout);
            playLayout.addView(videoLayout);
            fullLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            layoutParams.width = videoWidth;
            layoutParams.height = videoWidth * 9 / 16;
            videoLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onNetworkChanged(boolean isMobileNet) {

    }

    @Override
    public void onLockChange(boolean isLock) {
        // Stored for onBackPressed, which ignores back while the BJY controller is locked.
        isLocked = isLock;
    }

    @Override
    public ExoVideoView getVideoView() {
        return exoVideoView;
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
        if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            playLayout.removeView(exoVideoView);
            fullLayout.addView(exoVideoView);
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            fullLayout.removeView(exoVideoView);
            playLayout.addView(exoVideoView);
            fullLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            layoutParams.width = videoWidth;
            layoutParams.height = videoWidth * 3 / 4;
            exoVideoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        isPlaying = (playbackState == ExoVideoView.PlaybackState.PLAYING);
    }

    /**
     * Starts the ExoVideoView on the code from the address reply; the second argument is passed
     * empty.
     */
    public final void playExoVideo(String videoCode) {
        exoVideoView.playUrl(videoCode, "");
    }

    @Override
    public void onRatingChange(float rating) {
        if (rating == 0) {
            return;
        } else {
            if (this.errorCode == 0) {// 可观看视频
                if (!isEvaluated) {
                    showTwoButtonAlertCancelable("提示", "请确认是否给出该评价？", "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {
                            // isEvaluated is set before the request so a later pick cannot open
                            // another dialog. handleEvaluateResult and handleEvaluateError undo it
                            // on failure.
                            isEvaluated = true;
                            correctRate.setClickable(false);

                            submitEvaluation((int) rating);//提交视频评价结果
                        }
                    }, "取消", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {
                            isEvaluated = false;
                            correctRate.setStar(0);
                            correctRate.setClickable(true);
                        }
                    }, true);
                }
            } else if (this.errorCode == 10003) {
                showTwoButtonAlertCancelable("温馨提示", "您还未签署相关协议，\n请签署后再来学习。", "去签署",
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View v) {
                                context.startActivity(new Intent(context, SignAnAgreementActivity
                                        .class).putExtra("courseId", courseId));
                                finish();
                            }
                        }, "取 消", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View v) {
                                isEvaluated = false;
                                correctRate.setStar(0);
                                correctRate.setClickable(true);
                            }
                        }, true);
            } else if (this.errorCode == 40036) {
                showTwoButtonAlertCancelable("提示", "你还未购买此课程哦，去购买", "确定",
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View v) {
                                startActivity(new Intent(context, CommodityDetailActivity.class).putExtra("commodityId", commodityId));
                                finish();
                            }
                        }, "取 消", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int id, View v) {
                                isEvaluated = false;
                                correctRate.setStar(0);
                                correctRate.setClickable(true);
                            }
                        }, true);
            } else {
                showErrorMessage(this.errorMessage);
            }
        }
    }
}

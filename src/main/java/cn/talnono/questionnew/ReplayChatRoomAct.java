/*
 * Plays a recorded live lesson and replays its chat log in step with playback. When a network is
 * available, launch parses the intent, asks the server for the last playback position, then builds
 * the chat list, the chat/handout tabs and the player, in that order. A main-thread Handler
 * (uiHandler) takes results from network callbacks and turns them into UI work by message code.
 * Once the chat log is parsed into allChatLogs, a 1.5-second loop copies into visibleChatLogs
 * every message stamped no later than lesson start plus 15 minutes plus the current playback time.
 * Timer-driven reporters run only while resumed, onDestroy stops all helpers and clears the
 * Handler queue, and back navigation may pass through an evaluation dialog depending on flags set
 * by the evaluation-status request.
 */
package cn.talnono.questionnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import cn.talnono.domain.ChatLog;
import com.prisavan.bean.Course;
import com.prisavan.bean.ReplayCourse;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconEditText;
import app.filter.SoftKeyboardHelper;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.emojiUtil.EmojiconsFragment;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.tvnew.PdfFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.MyLinearLayout;
import cn.talnono.vitamio.VitamioBaseActivity;
import cn.talnono.vitamio.VitamioMediaController;
import cn.talnono.vitamio.VitamioVideoView;
import app.util.CourseCacheHelper;
import app.util.NetworkUtils2;
import app.util.OnlineStatusTask;
import app.util.PlayPositionReporter;
import app.util.ReminderTask;
import app.util.StudyLogger;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ChatLogAdapter;
import app.config.AppConfigs;
import app.emoji.Emojicon;
import app.net.CloudApiClient;

/**
 * 回放课直播聊天室
 */
public class ReplayChatRoomAct extends VitamioBaseActivity implements VitamioVideoView.DownloadListener2,
        VitamioVideoView.OnScaleChangeListener, VitamioVideoView.NetworkChangeListener, VitamioVideoView.ShareListener,
        EmojiconsFragment.OnEmojiconClickListener, DownloadManager2.OfflineCacheListener,
        EmojiconGridFragment.OnEmojiconBackspaceListener {
    private SharedPreferences prefs; // 缓存表情
    private EmojiconsFragment emojiFragment; // 表情键盘
    private SoftKeyboardHelper emojiPopup; // emoji弹出器

    private String channelNumber; // 频道号

    private String startTime; // 直播开始时间
    private String endTime; // 直播结束时间
    private String date; // 日期
    private String pdfUrl; // 讲义地址

    private long playPosition; // 当前播放位置
    private long baseTime; // 直播开始时间戳
    private long windowEndTime; // 频道消息窗口结束时间戳
    private SimpleDateFormat dateFormat; // 日期解析器

    private ListView chatListView; // 聊天列表
    private EmojiconEditText inputEditText; // 输入框
    private ChatLogAdapter chatAdapter; // 消息适配器
    private ChatLog currentChatLog; // 当前聊天记录

    private ImageView emojiButton; // 表情按钮
    private ImageView sendButton; // 发送按钮
    private EmojiconTextView emptyView; // 空布局

    private StudyLogger chatPoller; // 观看记录上报
    private ReminderTask courseSyncer; // 课程同步器
    private OnlineStatusTask lessonSyncer; // 在线状态同步
    private PlayPositionReporter progressReporter; // 上报直播进度

    private VitamioVideoView videoView; // 主播放器

    private boolean fromPublicCourse; // 是否是开放课程
    private boolean leaveAllowed = true; // 是否允许离开
    private boolean evaluationNeeded = true; // 是否需要评论

    private MyLinearLayout rootLayout;
    private JSONObject courseJson = null; // 课程的json, 用于下载
    private VitamioMediaController mediaController; // 控制器
    private ImageView referButton;

    private String learnType; // 播放类型

    private View chatIndicator; // 聊天指示
    private View handoutsIndicator; // 讲义指示
    private TextView chatTab; // 聊天标签
    private TextView handoutsTab; // 讲义标签
    private LinearLayout chatPanel; // 聊天面板
    private FrameLayout handoutsPanel; // 讲义面板
    private View tabLine; // 标签 和 相关内容的分隔线
    private View replyLayout; // 留言布局
    private View bottomLayout; // 底部布局
    private View videoLayout; // 视频容器

    private Course course; // 本地课程对象
    private ReplayCourse replayCourse; // 直播课对象
    private boolean softKeyboardOpen;

    private PdfFragment handoutsFragment; // 讲义

    /*
     * 停止活动线程
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the setFitsSystemWindows(true) applied in onCreate.
        rootLayout.setFitsSystemWindows(false);

        // Each helper is null-checked because the sync tasks exist only for replays with a video
        // code, and the two timers only once initPlayer has run. An activity opened without data
        // or without a network reaches this point with all of them null.
        if (lessonSyncer != null) {
            lessonSyncer.stop();
        }

        if (courseSyncer != null) {
            courseSyncer.stop();
        }

        if (chatPoller != null) {
            chatPoller.cancelTimer();
        }

        if (progressReporter != null) {
            progressReporter.cancelTask();
        }

        // Removing every queued message and runnable stops the self-reposting syncChatRunnable
        // loop and the delayed overlay runnables from initPlayer, which would otherwise keep
        // firing after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_room);

        rootLayout = (MyLinearLayout) findViewById(R.id.act_chat_room_linearlayout);
        rootLayout.setFitsSystemWindows(true);
        MainAct.isRefreshing = false;
        // One parser serves both the lesson start built in scheduleChatSync and every chat
        // addtime, so both must use this exact pattern.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 时间解析器

        // Without a connection nothing else is set up: checkNetwork shows its dialog, and the
        // views, player and tasks stay uninitialised because onCreate does not retry.
        if (checkNetwork()) {
            parseIntent(getIntent());
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // On Lollipop and later, content is laid out behind non-translucent system bars and the
        // status bar colour is painted here; earlier versions keep the base class styling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388ef2"));
            getWindow().getDecorView().setBackgroundResource(R.drawable.app_status_bar_shape);
        }
    }

    /*
     * 检测网络
     */
    private boolean checkNetwork() {
        // Returns true only when a network is available. Otherwise it shows a two-button dialog
        // and returns false while the dialog is still open: confirm opens the system Settings
        // screen, and cancel finishes this activity.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            return true;
        } else {
            showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int id, View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int id, View v) {
                    finish();
                }
            });
        }
        return false;
    }

    /*
     * 初始化视频播放器
     */
    private void initVideoView() {
        // Wires the player to its controller and registers this activity as its network,
        // fullscreen, share and download listener. This runs last in the initChatViews → initTabs
        // chain, so the chat and tab views exist before any playback starts.
        videoLayout = findViewById(R.id.act_chat_room_video_layout);
        bottomLayout = findViewById(R.id.act_chat_room_bottom_layout);
        videoView = (VitamioVideoView) findViewById(R.id.act_chat_room_alivc_video_view);
        mediaController = (VitamioMediaController) findViewById(R.id.act_chat_room_alivc_controller);
        videoView.setMediaController(mediaController); // 控制器
        videoView.setNetWorkChangeListener(this); // 网络切换回调
        videoView.setOnScaleChangeListener(this); // 全屏监听
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this); // 下载监听
        videoView.setParentLayout(videoLayout);
        videoView.setPlayfinishprompt("视频播放完成 \n点击重新播放"); // 提示信息
        videoView.setLiving(false); // 是否是直播
        videoView.setType(learnType);
        // With a video code, player setup (message 0) and the evaluation-status request (message
        // 3) are queued on uiHandler, so they run after this chain returns. Without one, only the
        // cover and the replay-ended state are shown, no timers are created and the chat log is
        // never requested.
        if (!TextUtils.isEmpty(replayCourse.getVideocode())) {
            uiHandler.sendEmptyMessage(0); // 初始化播放地址
            uiHandler.sendEmptyMessage(3); // 加载评价状态
        } else {
            mediaController.setVideocover(replayCourse.getVideocover());
            mediaController.showReplayEnded();
        }
        mediaController.setReplayChatRoomAct(true);
    }

    /*
     * 解析intent
     */
    private void parseIntent(Intent intent) {
        // 解析json
        String jsonContent = intent.getStringExtra("jsonCourse"); // 课程json
        // A missing or malformed jsonCourse leaves courseJson null; it is only passed on to the
        // download helper.
        if (jsonContent != null) {
            try {
                courseJson = new JSONObject(jsonContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        course = (Course) intent.getSerializableExtra("course");
        // A missing course is replaced by an empty one named 聊天室, so later getCourseId and
        // getCourseName calls have an object to read.
        if (course == null) {
            course = new Course();
            course.setCourseName("聊天室");
        }

        replayCourse = (ReplayCourse) intent.getSerializableExtra("data");
        // Without replay data, setup stops here: no views are bound and no tasks exist. Back
        // navigation then falls through to the default because videoView and emojiPopup stay null.
        if (replayCourse == null) {
            return;
        }

        channelNumber = replayCourse.getChannelnumber();
        startTime = replayCourse.getStarttime();
        endTime = replayCourse.getEndtime();
        date = replayCourse.getDate();
        pdfUrl = replayCourse.getKejian();
        learnType = intent.getStringExtra("LearnType");
        fromPublicCourse = intent.getBooleanExtra("fromPublicCourse", false); // 是否是开放课程
        // Sync tasks are created only for replays that actually have a video. The reminder task is
        // also skipped for public courses, and onResume starts it only when learnType is "26".
        if (!TextUtils.isEmpty(replayCourse.getVideocode())) {
            if (!fromPublicCourse) { // 如果不是开放课程, 则开启上课提醒服务
                courseSyncer = new ReminderTask(this, learnType);
                courseSyncer.setCourse(course);
            }
            lessonSyncer = new OnlineStatusTask(this, learnType); // 开启在线状态同步服务
        }

        // A playable replay first fetches its last position so the player can resume there, and
        // the chat views are built from that request's callbacks. A video-less replay builds them
        // straight away.
        if (!TextUtils.isEmpty(replayCourse.getVideocode())) {
            requestPlayPosition(replayCourse.getChannelnumber());
        } else {
            initChatViews();
        }
    }

    /*
     * 初始化聊天布局
     */
    private void initChatViews() {
        chatPanel = (LinearLayout) findViewById(R.id.chatroom_linear);
        chatListView = (ListView) findViewById(R.id.listView_act_chat_room);
        emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatListView.setEmptyView(emptyView); // 设置空时提示
        // The adapter is given visibleChatLogs, the list that syncChatRunnable clears and refills
        // before each notifyDataSetChanged.
        chatAdapter = new ChatLogAdapter(appContext, visibleChatLogs);
        chatListView.setAdapter(chatAdapter);

        inputEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (prefs != null) {
            inputEditText.setUseSystemDefault(prefs.getBoolean("useSystemDefault", false));
        }

        sendButton = (ImageView) findViewById(R.id.btnSend_act_chat_room);
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        replyLayout = findViewById(R.id.act_chat_room_reply_layout);

        // The helper switches the emoji panel against the soft keyboard for inputEditText, with
        // emojiButton as the toggle; the listener below swaps the button icon to match the panel
        // state.
        emojiPopup = SoftKeyboardHelper.create(this)
                .setPanel(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setContentView(findViewById(R.id.act_chat_room_container))
                .bindEditText(inputEditText)
                .bindToggleView(emojiButton);
        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View v, boolean isShowing) {
                if (isShowing) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        // Replays accept no messages: sending only shows a toast and clears the input, and nothing
        // is sent to the server.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomToast.makeToast(ReplayChatRoomAct.this, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                inputEditText.getText().clear(); // 清空
            }
        });

        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View v, boolean isSystemEmoji) {
                if (inputEditText != null) {
                    inputEditText.setUseSystemDefault(isSystemEmoji);
                    // Setting the same text again makes the field redraw its emojis in the newly
                    // chosen style. The caret is then moved back to the end, since setText puts it
                    // at the start.
                    inputEditText.setText(inputEditText.getText() + "");
                    inputEditText.setSelection(inputEditText.getText().length()); // 设置光标在最末尾
                }
            }
        });

        referButton = (ImageView) findViewById(R.id.btn_referm);
        referButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ReplayChatRoomAct.this, ConsultAct.class)
                        .putExtra("fromLiveHomeAct", true));
            }
        });

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Auto-scroll is requested only while the last row is on screen. For example,
                // first 10, visible 5 and total 15 sets the flag, so a user who scrolled up to
                // read older messages is not pulled back down. The flag is static and shared by
                // every instance of this activity.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                    shouldScrollToEnd = true;
                } else {
                    shouldScrollToEnd = false;
                }
            }
        });

        // Tabs and then the player are set up from here, so this call must stay after every chat
        // view lookup above.
        initTabs();
    }

    /*
     * 初始化标签和视频播放器
     */
    private void initTabs() {
        tabLine = findViewById(R.id.view_line);
        chatTab = (TextView) findViewById(R.id.text_chatroom);
        handoutsTab = (TextView) findViewById(R.id.text_handouts);
        chatIndicator = findViewById(R.id.view_chatroom);
        handoutsIndicator = findViewById(R.id.view_handouts);
        handoutsPanel = (FrameLayout) findViewById(R.id.chatroom_frame);
        // Shows the chat panel and recolours the tabs; the handout fragment is hidden together
        // with its panel rather than removed.
        chatTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chatPanel.setVisibility(View.VISIBLE);
                handoutsPanel.setVisibility(View.GONE);
                chatTab.setTextColor(getResources().getColor(R.color.g3880e6));
                handoutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                chatIndicator.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                handoutsIndicator.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
            }
        });

        handoutsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chatPanel.setVisibility(View.GONE);
                handoutsPanel.setVisibility(View.VISIBLE);
                chatTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsTab.setTextColor(getResources().getColor(R.color.g3880e6));
                chatIndicator.setBackgroundColor(getResources().getColor(R.color.app_Page_background_f5f5f5));
                handoutsIndicator.setBackgroundColor(getResources().getColor(R.color.g3880e6));
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The PDF fragment is created on the first visit with the handout URL and the
                // replay title, and later visits only show it, so one instance is reused.
                if (handoutsFragment == null) {
                    handoutsFragment = new PdfFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pdfurl", pdfUrl);
                    bundle.putString("pdftitle", replayCourse.getTitle());
                    handoutsFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, handoutsFragment);
                } else {
                    transaction.show(handoutsFragment);
                }
                // commitAllowingStateLoss lets the transaction proceed even after the activity
                // state has been saved, at the cost of the change not surviving a restore.
                transaction.commitAllowingStateLoss();
            }
        });
        initVideoView();
    }

    /*
     * 启用轮询服务
     */
    @Override
    public void onResume() {
        super.onResume();
        // Turns back on the two reporters that onPause disabled by toggling their enabled flag;
        // their timers were created once in initPlayer and are not restarted here.
        if (chatPoller != null && !chatPoller.getEnabled()) {
            chatPoller.setEnabled(true); // 开启观看记录上报
        }

        if (progressReporter != null && !progressReporter.getEnabled()) {
            progressReporter.setEnabled(true);
        }

        // The reminder task is started only for learnType "26", while onPause stops it for any
        // type.
        if (TextUtils.equals(learnType, "26")) {
            if (courseSyncer != null) {
                courseSyncer.start();
            }
        }

        if (lessonSyncer != null) {
            lessonSyncer.start();
        }
        // videoView is null until initVideoView runs, for example while the no-network dialog is
        // open.
        if (videoView != null) {
            videoView.onLifeCycle(1); // 唤醒
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: reporting, reminders and online-status sync all pause whenever the
        // activity leaves the foreground.
        if (chatPoller != null && chatPoller.getEnabled()) {
            chatPoller.setEnabled(false); // 关闭观看记录上报
        }

        if (progressReporter != null && progressReporter.getEnabled()) {
            progressReporter.setEnabled(false);
        }

        if (courseSyncer != null) {
            courseSyncer.stop(); // 在离开页面后关闭课程提醒
        }

        if (lessonSyncer != null) {
            lessonSyncer.stop(); // 在离开页面后关闭在线状态同步
        }
        if (videoView != null) {
            videoView.onLifeCycle(0);
        }
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen hides everything below the player, including an open emoji panel. Returning
        // to the small player restores the bottom and reply areas but leaves the emoji panel
        // closed.
        if (isFullscreen) { // 小屏变大屏
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }

            if (replyLayout != null) {
                replyLayout.setVisibility(View.GONE);
            }

            if (emojiPopup != null) { // 表情框
                emojiPopup.panel.setVisibility(View.GONE);
            }
        } else {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            if (replyLayout != null) {
                replyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to the shared BaseActivity.tencentApi when it exists,
        // before this activity looks at the request code.
        if (BaseActivity.tencentApi != null) {
            BaseActivity.tencentApi.onActivityResult(requestCode, resultCode, data);
        }
        // For request code 1, any result other than RESULT_OK closes the loading indicator and
        // ends this activity.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("content");
            } else {
                dismissLoading();
                finish();
            }
        }
    }

    /*
     * 处理返回键
     */
    @Override
    public void onBackPressed() {
        // Back first leaves the always-landscape fullscreen mode. When the chat views were never
        // built (emojiPopup null), it goes straight to the default handling.
        if (videoView != null && videoView.isAlwaysLandscape()) {
            videoView.setFullscreen(false);
        } else if (emojiPopup != null) {
            // While the emoji panel is open, back only closes it.
            if (emojiPopup.panel.isShown()) {
                emojiPopup.panel.setVisibility(View.GONE);
            } else { // 表情框没打开
                // The evaluation dialog appears when either flag is false, and evaluationNeeded
                // becomes false when loadEvaluationStatus gets errcode 0. Both dialog buttons set
                // the flags back to true and call onBackPressed again, which then takes the
                // release-and-exit branch.
                if (!leaveAllowed || !evaluationNeeded) { // 不允许离开或不需要评论
                    showEvaluateDialog();
                } else {
                    // The player is released before the default back handling finishes the
                    // activity.
                    videoView.release(true);
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /*
     * 显示评论框
     */
    private void showEvaluateDialog() {
        // The dialog is stretched to full width, with a transparent, padding-free window, so the
        // inflated layout supplies all visible styling.
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // requestWindowFeature has to come before setContentView, which is called at the end of
        // this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are reset before onBackPressed so that the nested call exits the
                // activity instead of showing this dialog again.
                leaveAllowed = true;
                evaluationNeeded = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveAllowed = true;
                evaluationNeeded = true;
                // The evaluation screen is started first, and this activity then backs out through
                // onBackPressed so it is not left underneath.
                startActivity(new Intent(ReplayChatRoomAct.this, VideoEvaluationAct.class)
                        .putExtra("LearnType", learnType)
                        .putExtra("islive", "1")
                        .putExtra("courseid", course.getCourseId())
                        .putExtra("channelnumber", replayCourse.getChannelnumber())
                        .putExtra("isLiving", false));
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji input is ignored until initChatViews has bound both the edit text and the emoji
        // fragment.
        if (inputEditText != null && emojiFragment != null) {
            emojiFragment.input(inputEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEditText != null && emojiFragment != null) {
            emojiFragment.backspace(inputEditText);
        }
    }

    @Override
    public void onNetworkChanged(boolean isWifi) {
        // Stores the Wi-Fi flag reported by the player in softKeyboardOpen.
        softKeyboardOpen = isWifi;
    }

    @Override
    public void onDownloadRequested(boolean autoSwitch) {
        try {
            // Passes the course JSON (null when the intent had none or it failed to parse), the
            // player's download URL and title, the channel and the course name to the cache
            // helper. Any exception is printed and the download is dropped.
            CourseCacheHelper.downloadCourse(courseJson, (BaseActivity) appContext, autoSwitch, videoView.getTag().getDownloadUrl(),
                    videoView.getTitle(), channelNumber, course.getCourseName(), learnType, "直播正式课", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getShareContent() {
        try {
            // learnType "26" builds a four-entry share: detail-page link, a title from category
            // and course name, the video title, and the cover drawable's resource id as text.
            // Other types build a link, a title and a fixed description. String.valueOf turns null
            // names into "null" before URL encoding.
            if (learnType.equals("26")) {
                String categoryName = getIntent().getStringExtra("categoryname");
                // Falls back to the title of MainAct.currentExam when the intent carries no
                // category name.
                if (categoryName == null) {
                    categoryName = MainAct.currentExam.getTitle();
                }
                String[] shareContent = new String[4];
                shareContent[0] = "http://www.livecourse.example/live/h5liveDetailsView?cid=" + course.getCourseId() + "&channelnumber=" + replayCourse.getChannelnumber()
                        + "&roomid=" + replayCourse.getChatroomid() + "&coursename=" + URLEncoder.encode(String.valueOf(course.getCourseName()), "utf-8") + "&livetitle=" + URLEncoder.encode(String.valueOf(videoView.getTitle()), "utf-8") + "&categoryname=" + URLEncoder.encode(String.valueOf(categoryName), "utf-8");
                shareContent[1] = "直播回放|" + categoryName + "《" + course.getCourseName() + "》极速通关";
                shareContent[2] = videoView.getTitle();
                shareContent[3] = String.valueOf(R.drawable.live_cover);
                return shareContent;
            } else {
                String[] shareContent = new String[3];
                shareContent[0] = "http://www.livecourse.example/weixin/chatroom?roomid=" + replayCourse.getChatroomid() + "&channelnumber=" + replayCourse.getChannelnumber() + "&url="
                        + URLEncoder.encode(String.valueOf(videoView.getUrl()), "utf-8") + "&title=" + URLEncoder.encode(String.valueOf(videoView.getTitle()), "utf-8");
                shareContent[1] = "直播回放-" + videoView.getTitle();
                shareContent[2] = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
                return shareContent;
            }
        } catch (Exception e) {
            // Any failure, for example a null learnType or player title, makes the method return
            // null instead of partial content.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public VitamioVideoView getVideoView() {
        // Returns the player, which is null until initVideoView has run.
        return videoView;
    }

    /*
     * 观看记录上报任务
     */
    private TimerTask chatLogTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer started by chatPoller.startTimer in initPlayer. Each tick reports
            // viewing of this channel, and the tick is skipped while the channel or the learn type
            // is empty.
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(learnType)) {
                chatPoller.reportWatchVod(channelNumber, learnType);
            }
        }
    };

    /*
     * 初始化进度上报, 用于知道用户看到了直播的哪一秒
     */
    private TimerTask playPositionTask = new TimerTask() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            // Converts the player position from milliseconds to whole seconds, for example 2500 ms
            // to 2, and keeps the last positive value. Nothing is reported until at least one full
            // second has played, because currentSecond starts at -1 and 0–999 ms gives 0.
            if (videoView.getCurrentPosition() > 0) {
                currentSecond = videoView.getCurrentPosition() / 1000;
            }
            if (!TextUtils.isEmpty(channelNumber) && currentSecond >= 1) {
                progressReporter.reportLivePosition(channelNumber, String.valueOf(currentSecond), learnType, "", videoView.getTitle(),
                        String.valueOf(course.getCourseId()), null);
            }
        }
    };

    /*
     * 获取聊天记录
     */
    private void requestChatLog() {
        // Asks for every chat message of the channel between the lesson's start and end, each sent
        // as date plus the HH:mm time plus ":00" (19:30 becomes "<date> 19:30:00"). The reply is
        // handled in onJsonResult under the same request id 13.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getchatlog");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("begintime", date + " " + startTime + ":00", ParamPosition.BODY, false);
        request.addParam("endtime", date + " " + endTime + ":00", ParamPosition.BODY, false);
        request.addParam("channelnumber", channelNumber, ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 13);
    }

    /**
     * Last whole second computed by playPositionTask; -1 until playback first passes the
     * one-second mark.
     */
    private long currentSecond = -1; // 当前播放的秒数
    /**
     * Filled from the server reply in onJsonResult; entries are only ever added, never removed.
     */
    private ArrayList<ChatLog> allChatLogs = new ArrayList<>(); // 所有的聊天记录
    /**
     * Subset of allChatLogs shown in the list, rebuilt on every sync tick while playing.
     */
    private ArrayList<ChatLog> visibleChatLogs = new ArrayList<>(); // 窗口中的聊天记录

    /**
     * Static, so its value is shared by every instance of this activity.
     */
    public static boolean shouldScrollToEnd = true;

    /**
     * Resume point from the server, in seconds (initPlayer multiplies by 1000). It stays 0 when
     * the request fails or returns a non-zero errcode, so playback starts from the beginning.
     */
    long lastPlayPosition = 0;

    /*
     * 查询上次观看直播位置
     */
    public void requestPlayPosition(final String channelnumber) {
        if (course == null) {
            return;
        }
        // Sends the channel, user, course id and learn type. View work from the callbacks is
        // handed to uiHandler rather than done inside them.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getlastplayposition");
        request.addParam("code", channelnumber, ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        request.addParam("type", learnType, ParamPosition.BODY, false);

        app.net.CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                uiHandler.sendEmptyMessage(1); // 取不到上次位置时从头播放
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse apiResponse) {
                try {
                    String response = app.net.CloudApiClient.readResponse(apiResponse, request);
                    JSONObject jsonObject = new JSONObject(response);
                    // A successful reply (errcode 0) resumes from the stored position. On
                    // failure, or a non-zero errcode, the chat views, tabs and player are built
                    // all the same and play from the start (message 1).
                    if (jsonObject.optInt("errcode") == 0) {
                        lastPlayPosition = jsonObject.optLong("lastposition");

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(replayCourse.getVideocode())) {
                                    requestChatLog(); // 加载聊天记录
                                }
                                initChatViews();
                            }
                        });
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created together with the activity on the main thread, so every message and posted runnable
     * runs there. Codes: 0 sets up the player, 1 loads the chat and builds the views without a
     * resume point, 2 starts chat syncing once the log is parsed, and 3 loads the evaluation
     * status.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initPlayer();
                    break;
                case 1: // 上次观看位置取不到
                    requestChatLog(); // 加载聊天记录
                    initChatViews();
                    break;
                case 2:
                    try {
                        scheduleChatSync(); // 同步聊天记录
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    loadEvaluationStatus();
                    break;
            }
        }
    };

    /*
     * 初始化播放器
     */
    private void initPlayer() {
        if (videoView != null) {
            if (replayCourse != null) {
                // Server seconds become player milliseconds, so a stored 125 resumes at 125000 ms.
                videoView.setVideoLastPostion(lastPlayPosition * 1000);
                // With a resume point, the controller's nextEpisodeLayout is shown 3 s after setup
                // and hidden 3 s later. Both delays are uiHandler runnables, which onDestroy
                // clears.
                if (lastPlayPosition != 0) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaController.nextEpisodeLayout.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mediaController.nextEpisodeLayout.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }, 3000);
                }

                if (!TextUtils.isEmpty(replayCourse.getVideocode())) {
                    videoView.openWithTitle(replayCourse.getVideocode(), replayCourse.getTitle());
                }
                videoView.setChannelNumber(channelNumber);
                // The null checks keep each timer to one instance if player setup runs more than
                // once.
                if (chatPoller == null) {
                    chatPoller = new StudyLogger(this);
                    chatPoller.setCourseId(String.valueOf(course.getCourseId()));
                    chatPoller.startTimer(chatLogTask); // 启动观看记录上报
                }

                if (progressReporter == null) {
                    progressReporter = new PlayPositionReporter(appContext);
                    progressReporter.setCourse(course);
                    progressReporter.startTimer(playPositionTask);
                }
            }

            // Sync scheduling is also attempted here, not only after the chat log arrives; it
            // starts the loop only if the log is already loaded.
            try {
                scheduleChatSync();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 解析历史记录成功
     */
    @Override
    protected void onJsonResult(JSONObject json, int requestId) {
        super.onJsonResult(json, requestId);
        JSONArray jsonArray;
        // Request 13 is the chat log. Each entry becomes a ChatLog appended to allChatLogs in
        // server order.
        if (requestId == 13) { // 聊天记录
            jsonArray = json.optJSONArray("chatloglist");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    currentChatLog = new ChatLog();
                    currentChatLog.setId(object.optInt("id"));
                    String nickName = object.optString("nickname");
                    try {
                        // A nickname that fails to decode is kept as received.
                        nickName = URLDecoder.decode(nickName, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    currentChatLog.setNickname(nickName.trim());
                    // Every ".0" is stripped so the timestamp fits dateFormat, e.g. "<date>
                    // 19:31:05.0" becomes "<date> 19:31:05".
                    String addtime = object.optString("addtime").replace(".0", "");
                    String chatcontent = object.optString("chatcontent").trim();

                    currentChatLog.setAddtime(addtime);
                    currentChatLog.setChatcontent(chatcontent);
                    currentChatLog.setIcourl(object.optString("icourl")); // 设置头像
                    allChatLogs.add(currentChatLog);
                }
            }

            // Message 2 is sent even for an empty or missing list, but scheduleChatSync then
            // starts nothing.
            uiHandler.sendEmptyMessage(2);
        }
    }

    private boolean needInitialScroll = true;

    /*
     * 同步聊天记录到聊天窗口
     */
    public void scheduleChatSync() throws ParseException {
        // baseTime is the lesson start in epoch milliseconds. windowEndTime adds 15 × 60 × 1000 =
        // 900000 ms, so at playback position 0 the messages of the first quarter hour are already
        // visible.
        baseTime = dateFormat.parse(date + " " + startTime + ":00").getTime();
        windowEndTime = baseTime + 15 * 60 * 1000; // 最开始要显示的消息的截止时间戳
        // The loop starts 5 s later, and only when the player exists and the log has entries. A
        // malformed date or start time throws ParseException to the caller, which prints it.
        if (videoView != null && allChatLogs.size() > 0) {
            uiHandler.postDelayed(syncChatRunnable, 5000);
        }
    }

    Runnable syncChatRunnable = new Runnable() {
        @Override
        public void run() {
            // Each playing tick keeps messages stamped at most windowEndTime plus the playback
            // position, e.g. start 19:30:00 with 60000 ms played gives a cutoff of 19:46:00.
            // Seeking backwards lowers the cutoff, so the list shrinks again on the next tick.
            if (videoView.isPlaying()) {
                playPosition = videoView.getCurrentPosition();
                ArrayList<ChatLog> showedDatas = new ArrayList<>();
                for (int i = 0; i < allChatLogs.size(); i++) {
                    String addTime = allChatLogs.get(i).getAddtime();
                    long dateLong = 0;
                    try {
                        // An unparseable addtime leaves dateLong at 0, which is earlier than any
                        // cutoff, so such a message is always shown.
                        dateLong = dateFormat.parse(addTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (dateLong <= playPosition + windowEndTime) {
                        showedDatas.add(allChatLogs.get(i));
                    }
                }
                visibleChatLogs.clear();
                visibleChatLogs.addAll(showedDatas);
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                    if (shouldScrollToEnd) {
                        // Jumps to the newest row only when the user was already at the bottom,
                        // then clears the flag until the scroll listener sets it again. The first
                        // playing tick with an adapter also jumps once through needInitialScroll.
                        chatListView.setSelection(visibleChatLogs.size());
                        shouldScrollToEnd = false;
                    }
                    if (needInitialScroll) {
                        chatListView.setSelection(visibleChatLogs.size());
                        needInitialScroll = false;
                    }
                }
            }
            // Reposts itself every 1.5 s whether or not the video is playing; only the
            // removeCallbacksAndMessages call in onDestroy ends the loop.
            uiHandler.postDelayed(this, 1500);
        }
    };

    /*
     * 加载评论状态
     */
    private void loadEvaluationStatus() {
        // Queries whether this user has evaluated the live lesson for this channel; the result
        // decides whether onBackPressed shows the evaluation dialog.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "1", ParamPosition.BODY, false);
        request.addParam("channelnumber", replayCourse.getChannelnumber(), ParamPosition.BODY, false);
        app.net.CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request, ApiResponse apiResponse) {
                dismissLoading(); // 关闭加载框
                try {
                    String response = app.net.CloudApiClient.readResponse(apiResponse, request);
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.optInt("errcode");
                    // errcode 0 clears evaluationNeeded, so back then shows the evaluation dialog;
                    // any other code sets both flags true. A parse error or network failure leaves
                    // the flags unchanged, and both start as true.
                    if (errorCode == 0) { // 已评价
                        evaluationNeeded = false;
                    } else {
                        leaveAllowed = true; // 不限制
                        evaluationNeeded = true; // 有权限评论
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onCacheStateChanged(boolean z) {
    }
}

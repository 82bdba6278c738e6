/*
 * Runs a live course room that combines a video player, a countdown to the scheduled start, a
 * group chat on the messaging SDK and a handout viewer. onCreate checks the network, reads the
 * intent, asks the server for a nickname and queues message 0 on uiHandler. That message drives
 * playLive, which either ticks a one-second countdown or opens the stream. When the nickname
 * arrives, loginChatRoom fetches a chat token, logs in and sends message 1, whose handler joins
 * the group, loads history and starts listening for new messages. Server replies come back on
 * callbacks that pass UI work through uiHandler, and leaving a started room may first require an
 * evaluation dialog, depending on checkEvaluation.
 */
package cn.talnono.questionnew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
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
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.ask.VideoEvaluationAct;
import cn.talnono.domain.ChatBoxes;
import com.prisavan.bean.Course;
import cn.talnono.domain.LiveCourse;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconEditText;
import app.filter.SoftKeyboardHelper;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.emojiUtil.EmojiconsFragment;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.main.TextEditAct;
import cn.talnono.offline.DownloadManager2;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.tvnew.PdfFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.MyLinearLayout;
import cn.talnono.vitamio.VitamioBaseActivity;
import cn.talnono.vitamio.VitamioMediaController;
import cn.talnono.vitamio.VitamioVideoView;

import chat.LiveChatAdapter;
import app.config.AppConfigs;
import app.emoji.Emojicon;
import app.net.CloudApiClient;
import app.util.AppKiller;
import app.util.CourseCacheHelper;
import app.util.Logger;
import app.util.NetworkUtils2;
import app.util.OnlineStatusTask;
import app.util.ReminderTask;
import app.util.StudyLogger;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMProfileSystemElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the emoji, download, network, scale and share callbacks of the player and the
 * messaging listener, so this activity receives all of them directly.
 */
public class LiveChatRoomAct extends VitamioBaseActivity implements EmojiconsFragment.OnEmojiconClickListener, EmojiconGridFragment
        .OnEmojiconBackspaceListener,
        DownloadManager2.OfflineCacheListener, VitamioVideoView.DownloadListener2, VitamioVideoView.NetworkChangeListener,
        VitamioVideoView.OnScaleChangeListener,
        VitamioVideoView.ShareListener, TIMMessageListener {
    /**
     * Passed to the player, the helpers, sharing and downloads. The value "26" turns on the lesson
     * reminder in onResume and the four-item share content.
     */
    private String learnType;
    /**
     * Only forwarded: to ConsultAct, and to the commodity fetcher when the video-code request
     * fails with 40003 or 40004.
     */
    private String categoryId;
    private VitamioVideoView videoView;
    private EmojiconsFragment fragment;
    /**
     * Its panel is read by onBackPressed, which does nothing more while the panel is shown, and by
     * onScaleChange, which hides it in fullscreen.
     */
    private SoftKeyboardHelper emojiPopup;
    private VitamioMediaController controller;
    private View videoLayout;
    private View bottomLayout;

    private ImageView emojiButton;
    private EmojiconEditText inputEdit;
    private ImageView sendButton;
    private ListView chatListView;
    /**
     * Static, so the list is shared by instances of this activity; onDestroy clears it, so
     * entering the room again does not append the history a second time.
     */
    public static List<TIMMessage> chatMessages = new ArrayList<>();
    private LiveChatAdapter chatAdapter;
    /**
     * Written only by onNetworkChanged, with the player's mobile-network flag.
     */
    private boolean emojiSystemDefault;
    /**
     * Set from the isLivePreview extra. When true, onCreate starts a StudyLogger with exitTask
     * before the stream opens.
     */
    private boolean livePreview;
    /**
     * Copied from liveCourse in readIntent. enterTask and exitTask report nothing while it is
     * empty, and it is sent with chat posts and downloads.
     */
    private String channelNumber;
    private String inputText;
    /**
     * Filled by fetchNickname on a zero errcode. While it is empty, loginChatRoom sends the user
     * to the nickname editor instead of logging in.
     */
    private String nickname;
    private SharedPreferences prefs;
    /**
     * Holds the reporting timer. In preview mode it is created with exitTask, and playLive
     * replaces it with one running enterTask. onResume and onPause enable and disable it.
     */
    private StudyLogger chatSession;
    private boolean fromPublicCourse;
    private Course course;
    /**
     * Read from the data extra before anything else. Most methods use it without a null check;
     * only playLive and onBackPressed test it.
     */
    private LiveCourse liveCourse;
    /**
     * Null for public courses. It is started in onResume only when learnType is "26", but it is
     * stopped on every pause and on destroy.
     */
    private ReminderTask lessonHelper;
    private OnlineStatusTask onlineStatusTask;
    /**
     * Parsed once from the course date and start time. It stays null when parsing fails.
     */
    private Date startDate;
    /**
     * Set to true once playLive opens the stream. Until then, back exits without the evaluation
     * check.
     */
    private boolean started;
    /**
     * Milliseconds until startDate. It stays 0 when the date can't be parsed, so playLive then
     * opens the stream at once. Any value above 1000 keeps the countdown running.
     */
    private long countdownMillis;
    private ImageView referButton;
    private View replyLayout;

    private TextView chatRoomTab;
    private TextView handoutsTab;
    private View lineView;
    private View chatRoomView;
    private View handoutsView;
    private LinearLayout chatLinear;
    private FrameLayout chatFrame;
    /**
     * Set from the video-code reply and stored on liveCourse. It is reset to empty before each
     * reply is parsed.
     */
    private String flvUrl;
    /**
     * Address of the handout PDF. It is first taken from liveCourse and later replaced by the
     * video-code reply.
     */
    private String kejianUrl;
    private MyLinearLayout rootLayout;
    /**
     * Written by fetchVideoCode and read by the what-8 branch of uiHandler, which uses it to
     * choose the purchase dialog, the upgrade dialog or a plain message.
     */
    private int errorCode;
    private String errorMessage;
    /**
     * Together with ismakeevaluate, decides in onBackPressed whether a started room exits directly
     * (both true) or first shows the evaluation dialog.
     */
    private boolean canExit = true;
    /**
     * Cleared by checkEvaluation when the server answers errcode 0. Both buttons of the evaluation
     * dialog set it back to true before calling back again.
     */
    private boolean ismakeevaluate = true;
    /**
     * Created on the first click on the handouts tab and reused afterwards.
     */
    private PdfFragment pfd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_room);
        rootLayout = (MyLinearLayout) findViewById(R.id.act_chat_room_linearlayout);
        rootLayout.setFitsSystemWindows(true);
        MainAct.isRefreshing = false;//进入直播间取消刷新
        // Read before the network check because readIntent and initVideoView both dereference it.
        liveCourse = (LiveCourse) getIntent().getSerializableExtra("data");
        // Without a network, only the dialog is shown and nothing else is set up. The dialog's
        // cancel button finishes the activity.
        if (checkNetwork()) {
            readIntent(getIntent());
            fetchNickname();
            // initVideoView queues message 0 before parseStartDate runs. The handler only
            // processes it after onCreate returns, so playLive sees the parsed countdown.
            initVideoView();
            parseStartDate();
            // Preview mode starts reporting at once with exitTask. playLive later swaps this
            // logger for one running enterTask when the stream opens.
            if (livePreview && chatSession == null) {
                chatSession = new StudyLogger(this);
                chatSession.setCourseId(String.valueOf(course.getCourseId()));
                chatSession.startTimer(exitTask);
            }
        }
    }

    /**
     * Posts the uid to /getnickname. On errcode 0 it stores the nickname and posts loginChatRoom
     * to the UI handler. Any other errcode or a failure only prints the error, and the chat is
     * never logged in.
     */
    private void fetchNickname() {
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getnickname");
        apiRequest.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("errcode") == 0) {
                        nickname = jsonObject.optString("nickname");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loginChatRoom();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On API 21 and later, clears the translucent bar flags, lays content out behind the status
     * and navigation bars, lets the window draw the bar backgrounds, paints the status bar a fixed
     * blue and gives the decor view a background drawable.
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388ef2"));
            window.getDecorView().setBackgroundResource(R.drawable.app_status_bar_shape);
        }
    }

    /**
     * Returns false after showing a dialog when no network is available. Confirm opens the system
     * settings without closing this activity; cancel finishes it.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string
                            .app_confirm),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int action, View v) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int action, View v) {
                            finish();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wires the player to its controller and to this activity's listeners and marks it as live. It
     * then sends message 0 so the handler starts the play-or-countdown logic.
     */
    private void initVideoView() {
        videoLayout = findViewById(R.id.act_chat_room_video_layout);
        bottomLayout = findViewById(R.id.act_chat_room_bottom_layout);
        videoView = (VitamioVideoView) findViewById(R.id.act_chat_room_alivc_video_view);
        controller = (VitamioMediaController) findViewById(R.id.act_chat_room_alivc_controller);
        // The cover image is shown by the controller while the stream has not opened.
        controller.setVideocover(liveCourse.getVideocover());
        videoView.setMediaController(controller);
        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        videoView.setParentLayout(videoLayout);
        videoView.setLiving(true);
        videoView.setType(learnType);
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Copies the intent extras into fields and builds the views. A missing course gets a
     * placeholder with a fixed name, so later getCourseName and getCourseId calls have an object.
     * An empty live address shows a dialog that finishes the activity and returns early, so the
     * views, the reminder and the status task are never set up in that case.
     */
    private void readIntent(Intent intent) {
        livePreview = intent.getBooleanExtra("isLivePreview", false);
        categoryId = intent.getStringExtra("categoryid");
        course = (Course) intent.getSerializableExtra("course");
        if (course == null) {
            course = new Course();
            course.setCourseName("聊天室");
        }
        if (TextUtils.isEmpty(liveCourse.getLiveAddress())) {
            showConfirmDialog("播放地址为空", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int action, View v) {
                    LiveChatRoomAct.this.finish();
                }
            });
            return;
        }
        kejianUrl = liveCourse.getKejian();
        learnType = intent.getStringExtra("LearnType");
        fromPublicCourse = intent.getBooleanExtra("fromPublicCourse", false);
        // Public courses get no lesson reminder, while the online-status task is created for every
        // course.
        if (!fromPublicCourse) {
            lessonHelper = new ReminderTask(this, learnType);
            lessonHelper.setCourse(course);
        }
        onlineStatusTask = new OnlineStatusTask(this, learnType);
        channelNumber = liveCourse.getChannelnumber();
        initViews();
    }

    /**
     * Sets up two tabs that switch between the chat list and the handout frame, swapping the text
     * and underline colors of the tabs.
     */
    private void initTabs() {
        lineView = findViewById(R.id.view_line);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handoutsTab = (TextView) findViewById(R.id.text_handouts);
        chatRoomView = findViewById(R.id.view_chatroom);
        handoutsView = findViewById(R.id.view_handouts);
        chatFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        chatRoomTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatLinear.setVisibility(View.VISIBLE);
                chatFrame.setVisibility(View.GONE);
                chatRoomTab.setTextColor(LiveChatRoomAct.this.getResources().getColor(R.color.g3880e6));
                handoutsTab.setTextColor(LiveChatRoomAct.this.getResources().getColor(R.color.gb3b3b3));
                chatRoomView.setBackgroundColor(LiveChatRoomAct.this.getResources().getColor(R.color.g3880e6));
                handoutsView.setBackgroundColor(LiveChatRoomAct.this.getResources().getColor(R.color.app_Page_background_f5f5f5));
            }
        });

        handoutsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatLinear.setVisibility(View.GONE);
                chatFrame.setVisibility(View.VISIBLE);
                chatRoomTab.setTextColor(LiveChatRoomAct.this.getResources().getColor(R.color.gb3b3b3));
                handoutsTab.setTextColor(LiveChatRoomAct.this.getResources().getColor(R.color.g3880e6));
                chatRoomView.setBackgroundColor(LiveChatRoomAct.this.getResources().getColor(R.color.app_Page_background_f5f5f5));
                handoutsView.setBackgroundColor(LiveChatRoomAct.this.getResources().getColor(R.color.g3880e6));
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // The handout fragment is built only once, with the kejianUrl current at that
                // moment. Later clicks only show it again, so a kejianUrl changed afterwards by
                // fetchVideoCode does not reach an existing fragment.
                if (pfd == null) {
                    pfd = new PdfFragment();
                    Bundle bdl = new Bundle();
                    bdl.putString("pdfurl", kejianUrl);
                    bdl.putString("pdftitle", liveCourse.getTitle());
                    pfd.setArguments(bdl);
                    transaction.add(R.id.chatroom_frame, pfd);
                } else {
                    transaction.show(pfd);
                }
                // commitAllowingStateLoss lets the transaction go through even after the
                // activity's state has been saved, instead of throwing.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Runs on the UI thread through message 1 after a successful login. It builds the adapter,
     * asks to join the group named by the chat room id and loads history when the join succeeds.
     * On error code 10013 it also loads history; any other code makes it try to create a ChatRoom
     * group with that id and only log the outcome. It then registers for new messages and attaches
     * the adapter to the list.
     */
    private void joinChatRoom() {
        prefs = appContext.getSharedPreferences("RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new LiveChatAdapter(appContext);
        chatAdapter.setUseSystemDefault(prefs.getBoolean("useSystemDefault", false));
        TIMGroupManager.getInstance().applyJoinGroup(liveCourse.getChatroomid(), "", new TIMCallBack() {
            @Override
            public void onError(int code, String s) {
                Logger.warn("LiveChatRoomAct", "applyJoinGroup onError code: " + code + " msg: " + s);
                Logger.warn("LiveChatRoomAct", "聊天室chatroomid: " + liveCourse.getChatroomid());
                if (code != 10013) {
                    List<String> members = new ArrayList<>();
                    TIMGroupManager.getInstance().createGroup("ChatRoom", members, liveCourse.getTitle(), liveCourse
                                    .getChatroomid(),
                            new TIMValueCallBack<String>() {
                                @Override
                                public void onSuccess(String str) {
                                    onGroupCreated(str);
                                }

                                @Override
                                public void onError(int code, String s) {
                                    Logger.warn("LiveChatRoomAct", "createGroup onError code: " + code + " msg: " + s);
                                }

                                public void onGroupCreated(String groupID) {
                                    Logger.warn("LiveChatRoomAct", "createGroup onSuccess");
                                }
                            });
                } else {
                    loadHistory(null);
                }
            }

            @Override
            public void onSuccess() {
                Logger.warn("LiveChatRoomAct", "applyJoinGroup onSuccess");
                loadHistory(null);
            }
        });
        // The listener stays registered until onDestroy removes it.
        TIMManager.getInstance().addMessageListener(this);
        chatListView.setAdapter(chatAdapter);
        if (null != chatAdapter) {
            // This observer jumps to the last row on every data change, whatever autoScroll says.
            // For example, with 12 rows it selects row 11.
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.warn("LiveChatRoomAct", "registerDataSetObserver onChanged");
                    // Each time the data changes, the list jumps to the last item.
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                }
            });
        }
        // Both callbacks are empty, so a forced offline or an expired signature is not acted on in
        // this activity.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
            }
        });
    }

    /**
     * Asks the cached group conversation for up to 200 messages before the given one; null starts
     * from the newest. Each loaded message goes into the static chatMessages and, once converted,
     * into the adapter. The list is refreshed only when the adapter has rows, and the selection
     * moves to the index equal to the number loaded.
     */
    public void loadHistory(TIMMessage message) {
        getConversation3().getMessage(200, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                onMessagesLoaded(msgs);
            }

            @Override
            public void onError(int code, String desc) {
                Logger.warn("LiveChatRoomAct", "get message failed. code: " + code + " errmsg: " + desc);
            }

            public void onMessagesLoaded(List<TIMMessage> timMessages) {
                // Nothing is loaded while the adapter doesn't exist yet.
                if (chatAdapter != null) {
                    for (TIMMessage message : timMessages) {
                        chatMessages.add(message);
                        chatAdapter.insertBox(convertMessage(message), false);
                    }
                    if (chatAdapter.getCount() != 0) {
                        chatAdapter.notifyDataSetChanged();
                        chatListView.setSelection(timMessages.size());
                    }
                }
            }
        });
    }

    /**
     * Finds the chat widgets, attaches their listeners and then sets up the tabs. The empty view
     * stands in for the list until the adapter has rows.
     */
    private void initViews() {
        chatLinear = (LinearLayout) findViewById(R.id.chatroom_linear);
        chatListView = (ListView) findViewById(R.id.listView_act_chat_room);
        emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatListView.setEmptyView(emptyView);
        inputEdit = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (prefs != null) {
            inputEdit.setUseSystemDefault(prefs.getBoolean("useSystemDefault", false));
        }
        sendButton = (ImageView) findViewById(R.id.btnSend_act_chat_room);
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        replyLayout = findViewById(R.id.act_chat_room_reply_layout);
        // The helper switches between the soft keyboard and the emoji panel, bound to the input
        // field and to the emoji button.
        emojiPopup = SoftKeyboardHelper.create(this).setPanel(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setContentView(findViewById(R.id.act_chat_room_container)).bindEditText(inputEdit).bindToggleView(emojiButton);
        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View v, boolean popup) {
                if (popup) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is blank after trimming is dropped without sending a request.
                inputText = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    sendChatMessage(inputText);
                }
            }
        });

        fragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        fragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View v, boolean singular) {
                // Switching emoji rendering sets the text to itself so existing emoji redraw in
                // the new style, then moves the cursor to the end.
                if (chatAdapter != null) {
                    chatAdapter.setUseSystemDefault(singular);
                }
                if (inputEdit != null) {
                    inputEdit.setUseSystemDefault(singular);
                    inputEdit.setText(inputEdit.getText() + "");
                    inputEdit.setSelection(inputEdit.getText().length());
                }
            }
        });
        referButton = (ImageView) findViewById(R.id.btn_referm);
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out of messaging, starts ConsultAct with the same course extras, then
                // releases the player and finishes.
                TIMManager.getInstance().logout();
                startActivity(new Intent(LiveChatRoomAct.this, ConsultAct.class)
                        .putExtra("isReplay", false)
                        .putExtra("categoryid", categoryId)
                        .putExtra("course", course)
                        .putExtra("LearnType", learnType)
                        .putExtra("fromActivity", "Aliyun")
                        .putExtra("fromPublicCourse", fromPublicCourse)
                        .putExtra("data", liveCourse));
                videoView.release(true);
                finish();
            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // autoScroll is true only while the last row is visible. For example, 20 rows with
                // 5 shown from row 15 gives 15 + 5 = 20, so it is true. Once the user scrolls up
                // it becomes false, and scrollToBottom then leaves the position alone.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });
        initTabs();
    }

    private EmojiconTextView emptyView;
    /**
     * Static, so it is shared by all instances. It is read by scrollToBottom.
     */
    public static boolean autoScroll = true;

    /**
     * Created lazily by getConversation3 and reused for loading history and for matching the peer
     * of incoming messages.
     */
    private TIMConversation conversation;

    /**
     * Returns the group conversation for the course's chat room id, creating it on first use.
     */
    private TIMConversation getConversation3() {
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, liveCourse.getChatroomid());
        }
        return conversation;
    }

    /**
     * Keeps only group messages whose peer equals this room's id and whose sender is not the
     * logged-in uid; the user's own sends are shown by appendLocalMessage instead. Every call
     * refreshes the adapter, cancels any pending scrollToBottom and posts it again 150 ms later,
     * so a burst of batches scrolls only once.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            TIMConversation conv = msg.getConversation();
            if (TextUtils.equals(getConversation3().getPeer(), conv.getPeer()) && msg.getConversation().getType() ==
                    TIMConversationType.Group) {
                Logger.warn("LiveChatRoomAct", " onNewMessages 接收: " + msg.getConversation().getPeer());
                //接收群组消息
                if (!TextUtils.equals(msg.getSenderProfile().getIdentifier(), App.loadAccount(appContext).getUid())) {
                    chatMessages.add(msg);
                    chatAdapter.insertBox(convertMessage(msg), false);
                }
            } else {
                Logger.warn("LiveChatRoomAct", "addMessageListener onNewMessages : " + msg.getConversation().getPeer());
            }
        }
        chatAdapter.notifyDataSetChanged();
        chatListView.removeCallbacks(scrollToBottom);
        chatListView.postDelayed(scrollToBottom, 150L);
        return false;
    }

    /**
     * Re-enables the reporting timer, restarts the status task and passes 1 to the player.
     * lessonHelper runs only when learnType is "26".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chatSession != null && !chatSession.getEnabled()) {
            chatSession.setEnabled(true);
        }
        if (TextUtils.equals(learnType, "26") && lessonHelper != null) {
            lessonHelper.start();
        }
        if (onlineStatusTask != null) {
            onlineStatusTask.start();
        }
        if (videoView != null) {
            videoView.onLifeCycle(1);
        }
    }

    /**
     * Mirror of onResume: disables reporting, stops both tasks and passes 0 to the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (chatSession != null && chatSession.getEnabled()) {
            chatSession.setEnabled(false);
        }
        if (lessonHelper != null) {
            lessonHelper.stop();
        }
        if (onlineStatusTask != null) {
            onlineStatusTask.stop();
        }
        if (videoView != null) {
            videoView.onLifeCycle(0);
        }
    }

    /**
     * Tears down timers and listeners. Clearing the static chatMessages keeps the next visit from
     * adding history onto the old list. Removing all handler callbacks stops the one-second
     * countdown loop and any posted login or dialog work once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout.setFitsSystemWindows(false);
        if (onlineStatusTask != null) {
            onlineStatusTask.stop();
        }
        if (lessonHelper != null) {
            lessonHelper.stop();
        }
        if (chatSession != null) {
            chatSession.cancelTimer();
        }
        TIMManager.getInstance().removeMessageListener(this);
        chatMessages.clear();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fullscreen hides the bottom area, the reply bar and the emoji panel. Leaving fullscreen
     * restores only the bottom area and the reply bar, so the panel stays hidden until it is
     * toggled again.
     */
    @Override
    public void onScaleChange(boolean fullScreen) {
        if (fullScreen) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (replyLayout != null) {
                replyLayout.setVisibility(View.GONE);
            }
            if (emojiPopup != null) {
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

    /**
     * Forwards every result to the shared share API first. Request 1 comes from the nickname
     * editor: OK saves the new name through editNickname, and anything else closes the room, since
     * loginChatRoom never logs in with an empty nickname.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BaseActivity.tencentApi != null) {
            BaseActivity.tencentApi.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String nickname = data.getStringExtra("content");
                editNickname(nickname);
            } else {
                dismissLoading();
                finish();
            }
        }
    }

    /**
     * Counts login retries. It is only incremented, so over the activity's lifetime at most four
     * retries follow the first failure.
     */
    private int reconnectCount = 0;

    /**
     * With no nickname, opens the editor for request 1 and stops there. Otherwise it requests a
     * chat token with the session id and uid and logs in to the messaging SDK with it. On success
     * it pushes the nickname and avatar to the profile and sends message 1, so joinChatRoom runs
     * on the UI thread. A zero errcode with an empty token ends quietly once the loading dialog
     * closes; a non-zero errcode shows errmsg.
     */
    private void loginChatRoom() {
        try {
            String nickname = this.nickname;
            if (TextUtils.isEmpty(nickname)) {
                startActivityForResult(new Intent(this, TextEditAct.class).putExtra("title", "编辑昵称").putExtra("hint", nickname),
                        1);
            } else {
                showLoadingDialog("正在初始化聊天室", true);
                ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/getchatroomtoken");
                apiRequest.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
                apiRequest.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
                CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest request, Exception e) {
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(ApiRequest request, ApiResponse response) {
                        dismissLoading();
                        try {
                            String result = CloudApiClient.readResponse(response, request);
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("errcode") == 0) {

                                String userSig = jsonObject.optString("token");
                                if (!TextUtils.isEmpty(userSig)) {

                                    TIMUser user = new TIMUser();
                                    user.setAppIdAt3rd(AppKeys.sdkAppId);
                                    user.setAccountType(AppKeys.accountType);
                                    user.setIdentifier(App.loadAccount(appContext).getUid());

                                    //自动登录

                                    TIMManager.getInstance().enableGroupInfoStorage(true);
                                    TIMManager.getInstance().login(Integer.valueOf(AppKeys.sdkAppId), user, userSig,
                                            new TIMCallBack() {
                                                @Override
                                                public void onError(int code, String desc) {
                                                    dismissLoading();
                                                    // Each failure retries the whole sequence, including
                                                    // a new token request. Failures with counts 0, 1, 2
                                                    // and 3 retry and raise the count to 4. The fifth
                                                    // failure shows the dialog that finishes the room.
                                                    if (reconnectCount < 4) {
                                                        reconnectCount++;
                                                        uiHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loginChatRoom();
                                                            }
                                                        });
                                                    } else {
                                                        uiHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showConfirmDialog("聊天室初始化失败,请退出重新进入！",
                                                                        new BaseDialog.ButtonCallback() {
                                                                            @Override
                                                                            public void onButtonClick(int action, View v) {
                                                                                LiveChatRoomAct.this.finish();
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                    }
                                                    Logger.error("LiveChatRoomAct  初始化群聊天室失败", code
                                                            + " errocode  " + desc + "  erromsg");
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    setNickName2(LiveChatRoomAct.this.nickname);
                                                    setFaceUrl2(App.loadAccount(appContext).getIcon());
                                                    uiHandler.sendEmptyMessage(1);
                                                }
                                            });
                                }

                            } else {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessage(jsonObject.optString("errmsg"));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the nickname to the messaging profile so other members see it. The outcome is only
     * logged.
     */
    private void setNickName2(String nickname) {
        TIMFriendshipManager.getInstance().setNickName(nickname, new TIMCallBack() {

            @Override
            public void onError(int i, String s) {
                Logger.debug("LiveChatRoomAct", "setNickName login failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {
                Logger.debug("LiveChatRoomAct", "setNickName onSuccess. code: ");
            }
        });
    }

    /**
     * Skips a null or empty URL. Otherwise it sets the avatar on the messaging profile and logs
     * the result.
     */
    private void setFaceUrl2(String faceUrl) {
        if (null == faceUrl || faceUrl.isEmpty()) {
            return;
        }

        TIMFriendshipManager.getInstance().setFaceUrl(faceUrl, new TIMCallBack() {

            @Override
            public void onError(int i, String s) {
                Logger.debug("LiveChatRoomAct", "setFaceUrl login failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {
                Logger.debug("LiveChatRoomAct", "setFaceUrl onSuccess. code: ");
            }
        });
    }

    /**
     * Saves the nickname the user typed in the editor. On errcode 0 it updates the cached account
     * and shows a dialog whose button finishes the room. A non-zero errcode shows errmsg and a
     * JSON error shows a generic text; either dialog reopens the editor for request 1, prefilled
     * with the rejected name. An IOException leaves the message null, so only the loading dialog
     * closes.
     */
    private void editNickname(final String newNickname) {
        showLoading(false);
        ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/editnickname");
        apiRequest.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        apiRequest.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        apiRequest.addParam("nickname", newNickname, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                String message;
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(result);
                    // The default of -1 makes a reply without errcode count as a failure. The
                    // other requests in this class call optInt without a default and get 0.
                    int errcode = jsonObject.optInt("errcode", -1);
                    if (errcode == 0) {
                        App.loadAccount(appContext).setNickname(newNickname);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmDialog("更改昵称成功", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int action, View v) {
                                        finish();
                                    }
                                });
                            }
                        });
                        return;
                    } else {
                        message = jsonObject.optString("errmsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = getString(R.string.unknown_json);
                } catch (IOException e) {
                    e.printStackTrace();
                    message = null;
                }
                dismissLoading();
                final String dialogMessage = message;
                if (message != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog(dialogMessage, new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int action, View v) {
                                    startActivityForResult(new Intent(LiveChatRoomAct.this, TextEditAct.class).putExtra("title",
                                            "编辑昵称")
                                            .putExtra("hint", newNickname), 1);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves the group and logs out of messaging whenever a login exists, before deciding whether
     * to exit. A player locked to landscape only leaves fullscreen, and an open emoji panel stops
     * the rest. Before the stream starts, back exits at once. Afterwards it exits only when both
     * evaluation flags are true, and otherwise shows the evaluation dialog.
     */
    @Override
    public void onBackPressed() {
        if (null != liveCourse) {
            if (TIMManager.getInstance().getLoginUser() != null) {
                TIMGroupManager.getInstance().quitGroup(liveCourse.getChatroomid(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String s) {
                        Logger.warn("LiveChatRoomAct", "quitGroup onError code: " + code + " s: " + s);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.warn("LiveChatRoomAct", "quitGroup onSuccess");
                    }
                });
                TIMManager.getInstance().logout();
            }
        }
        if (videoView != null && videoView.isAlwaysLandscape()) {
            videoView.setFullscreen(false);
        } else if (emojiPopup != null) {
            if (!emojiPopup.panel.isShown()) {
                if (!started) {
                    super.onBackPressed();
                } else {
                    if (canExit && ismakeevaluate) {
                        // Once playback has started, the player is released before the activity
                        // finishes.
                        videoView.release(true);
                        super.onBackPressed();
                    } else {
                        showEvaluateDialog();
                    }
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a borderless, full-width dialog with two choices. Both set canExit and ismakeevaluate
     * to true and call onBackPressed again, which now takes the exit path. The second choice first
     * opens the evaluation screen for this course and channel.
     */
    private void showEvaluateDialog() {
        final Dialog diolog = new Dialog(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.act_evaluate_dialog, null);
        Window window = diolog.getWindow();
        window.setGravity(Gravity.CENTER);
        diolog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 在这儿来调用 finish和 退出activity;
                canExit = true;
                ismakeevaluate = true;
                onBackPressed();
                diolog.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                canExit = true;
                ismakeevaluate = true;
                startActivity(new Intent(LiveChatRoomAct.this, VideoEvaluationAct.class)
                        .putExtra("LearnType", learnType)
                        .putExtra("islive", "1")
                        .putExtra("courseid", course.getCourseId())
                        .putExtra("channelnumber", liveCourse.getChannelnumber())
                        .putExtra("isLiving", true));
                onBackPressed();
                diolog.dismiss();
            }
        });
        diolog.setContentView(view);
        diolog.show();
    }

    /**
     * Emoji taps are forwarded to the fragment, which edits inputEdit. They are ignored until both
     * views exist.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (inputEdit != null && fragment != null) {
            fragment.input(inputEdit, emojicon);
        }
    }

    /**
     * Backspace on the emoji panel is forwarded the same way, with the same guard.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEdit != null && fragment != null) {
            fragment.backspace(inputEdit);
        }
    }

    /**
     * Starts a course download from the player's tagged download URL, using the player title, the
     * channel and the course name. Any exception is printed and the request is dropped.
     */
    @Override
    public void onDownloadRequested(boolean landscape) {
        try {
            CourseCacheHelper.downloadCourse(null, (BaseActivity) appContext, landscape, videoView.getTag().getDownloadUrl(),
                    videoView.getTitle(),
                    channelNumber, course.getCourseName(), learnType, "直播正式课", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getShareContent() {
        try {
            // learnType "26" produces a 4-item share array: link, title, description, and a
            // drawable id as a string. Other types produce 3 items. Values are URL-encoded into the
            // URL, and null is returned on any exception.
            if (TextUtils.equals(learnType, "26")) {
                String categoryName = getIntent().getStringExtra("categoryname");
                // Without a categoryname extra, the title of MainAct.currentExam is used instead.
                if (categoryName == null) {
                    categoryName = MainAct.currentExam.getTitle();
                }
                return new String[]{
                        "http://www.liveshare.example/live/h5liveDetailsView?cid=" + course.getCourseId() +
                                "&channelnumber=" + liveCourse.getChannelnumber() +
                                "&roomid=" + liveCourse.getChatroomid() +
                                "&coursename=" + URLEncoder.encode(String.valueOf(course.getCourseName()), "utf-8") +
                                "&livetitle=" + URLEncoder.encode(String.valueOf(videoView.getTitle()), "utf-8") +
                                "&categoryname=" + URLEncoder.encode(String.valueOf(categoryName), "utf-8"),
                        "正在直播|" + categoryName + "《" + course.getCourseName() + "》",
                        videoView.getTitle(),
                        String.valueOf(R.drawable.live_cover)};
            } else {
                return new String[]{
                        "http://www.liveshare.example/weixin/chatroom?roomid=" +
                                liveCourse.getChatroomid()
                                + "&channelnumber=" + liveCourse.getChannelnumber()
                                + "&url=" + URLEncoder.encode(String.valueOf(videoView.getUrl()), "utf-8") + "&title=" + URLEncoder.encode(String.valueOf(videoView.getTitle()), "utf-8"),
                        "正在直播-" + videoView.getTitle(),
                        "针对零基础学员的直播课程，互动式教学，真人在线直播。"
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only stores the player's mobile-network flag.
     */
    @Override
    public void onNetworkChanged(boolean mobile) {
        emojiSystemDefault = mobile;
    }

    @Override
    public VitamioVideoView getVideoView() {
        return videoView;
    }

    /**
     * Posted with a 150 ms delay after the list changes. It scrolls to the last row only when
     * autoScroll shows the user was already at the bottom.
     */
    private Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {
            if (autoScroll) {
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        }
    };

    /**
     * Created with the no-argument constructor on the activity's thread, so the work posted to it
     * runs on the main looper. Message 0 advances playback or the countdown, 1 joins the chat
     * after login, and 8 shows the video-code error stored in errorCode and errorMessage. Other
     * codes fall through to the default branch.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    // Codes 40003 and 40004 both offer to fetch the default commodity for
                    // categoryId and differ only in their texts. The decline buttons do nothing.
                    if (errorCode == 40003) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int action, View v) {
                                new DefaultCommodityFetcher(LiveChatRoomAct.this).fetchDefaultCommodity(categoryId);
                            }
                        }, "暂不购买", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int action, View v) {

                            }
                        });
                    } else if (errorCode == 40004) {
                        showAlertDialogWithCancel("提示", errorMessage, "立即升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int action, View v) {
                                new DefaultCommodityFetcher(LiveChatRoomAct.this).fetchDefaultCommodity(categoryId);
                            }
                        }, "暂不升级", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int action, View v) {

                            }
                        });
                    } else {
                        showMessage(errorMessage);
                    }
                    break;
                case 0:
                    playLive();
                    break;
                case 1://进入直播间
                    joinChatRoom();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports live watching while the stream plays. It runs only when both the channel number and
     * the learn type are non-empty.
     */
    private TimerTask enterTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(learnType)) {
                chatSession.reportWatchLive(channelNumber, learnType);
            }
        }
    };

    /**
     * Reports the preview while waiting for the start, with the same guard as enterTask.
     */
    private TimerTask exitTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(learnType)) {
                chatSession.reportLivePreview(channelNumber, learnType);
            }
        }
    };

    /**
     * Asks whether this live channel needs an evaluation before the user leaves. It is called each
     * time playLive opens the stream. A failure or a reply that can't be parsed leaves both flags
     * unchanged.
     */
    private void checkEvaluation() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/isEvaluation");
        request.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("islive", "1", ParamPosition.BODY, false);
        request.addParam("channelnumber", liveCourse.getChannelnumber(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    // errcode 为 0 时退出前需先弹出评价对话框
                    if (new JSONObject(result).optInt("errcode") == 0) {
                        ismakeevaluate = false;
                    } else {
                        // Any non-zero errcode lets back exit directly.
                        canExit = true;
                        ismakeevaluate = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called once the countdown reaches one second. It clears the previous URLs and error text
     * before parsing, so a failed reply never leaves stale values behind. A zero errcode stores
     * the FLV and handout URLs on liveCourse and sends message 0; any other code sends message 8
     * with errmsg.
     */
    private void fetchVideoCode() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/getvideocodebychannelnumber_v2");
        request.addParam("channelnumber", liveCourse.getChannelnumber(), ParamPosition.BODY, false);
        request.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(result);
                    flvUrl = "";
                    kejianUrl = "";
                    errorMessage = "";
                    errorCode = jsonObject.optInt("errcode");
                    if (errorCode == 0) {
                        // The parameters field holds a JSON object encoded as a string, so it is
                        // parsed a second time.
                        JSONObject paramsObject = new JSONObject(jsonObject.optString("parameters").toString());
                        flvUrl = paramsObject.optString("livestream_flv_od");
                        kejianUrl = jsonObject.optString("kejian");
                        liveCourse.setLivestream_flv(flvUrl);
                        liveCourse.setKejian(kejianUrl);
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        errorMessage = jsonObject.optString("errmsg");
                        uiHandler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handler target for message 0. While more than one second remains, it marks the room as not
     * started and ticks the countdown. Otherwise it opens the live address with the course title,
     * replaces any preview StudyLogger with one running enterTask and checks whether leaving will
     * need an evaluation.
     */
    private void playLive() {
        if (null != liveCourse) {
            if (countdownMillis > 1000) {
                started = false;
                updateCountdown();
            } else {
                if (videoView != null) {
                    started = true;
                    videoView.openWithTitle(liveCourse.getLiveAddress(), liveCourse.getTitle());
                    videoView.setChannelNumber(liveCourse.getChannelnumber());
                    // Cancelling the previous logger first keeps only one reporting timer running.
                    if (chatSession != null) {
                        chatSession.cancelTimer();
                        chatSession = null;
                    }
                    if (chatSession == null) {
                        chatSession = new StudyLogger(this);
                        chatSession.setCourseId(String.valueOf(course.getCourseId()));
                        chatSession.startTimer(enterTask);
                    }
                    checkEvaluation();
                }
            }
        }
    }

    /**
     * Recomputes the remaining time on each tick. At one second or less it ends the loop, requests
     * the video code and shows the init prompt. Otherwise it shows days, hours, minutes and
     * seconds and queues message 0 one second later; that message calls playLive, which comes back
     * here.
     */
    private void updateCountdown() {
        countdownMillis = startDate.getTime() - System.currentTimeMillis();
        if (countdownMillis <= 1000) {
            fetchVideoCode();
            controller.showInitPrompt();
        } else {
            controller.showLiveCountdown(formatDays(countdownMillis), formatHours(countdownMillis), formatMinutes
                    (countdownMillis),
                    formatSeconds(countdownMillis));
            uiHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Joins the course date and start time into the yyyy-MM-dd HH:mm pattern, read in the device's
     * default time zone. If parsing fails, startDate stays null and countdownMillis stays 0.
     * playLive then opens the stream at once, and updateCountdown, which dereferences startDate,
     * is never reached.
     */
    private void parseStartDate() {
        try {
            String completeDate = liveCourse.getDate() + " " + liveCourse.getStarttime();
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(completeDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate != null) {
            countdownMillis = startDate.getTime() - System.currentTimeMillis();
        }
    }

    /**
     * Each formatter works in whole seconds and returns one field with its unit. For example,
     * 90,061,000 ms is 90,061 s. That gives 1 day (90,061 / 86,400), 1 hour (25 % 24), 1 minute
     * (1,501 % 60) and 1 second (90,061 % 60). Days don't wrap, so a 100-day wait shows 100.
     */
    private String formatDays(long duration) {
        String s;
        try {
            long second = (duration / 1000) % 60;
            long min = ((duration / 1000) / 60) % 60;
            long hour = ((duration / 1000) / 3600) % 24;
            long day = ((duration / 1000) / 3600 / 24);
            s = day + "天";
        } catch (Exception e) {
            e.printStackTrace();
            s = "未获取时间";
        }
        return s;
    }

    /**
     * Hours within the day, 0 to 23.
     */
    private String formatHours(long duration) {
        String s;
        try {
            long second = (duration / 1000) % 60;
            long min = ((duration / 1000) / 60) % 60;
            long hour = ((duration / 1000) / 3600) % 24;
            long day = ((duration / 1000) / 3600 / 24);
            s = hour + "时";
        } catch (Exception e) {
            e.printStackTrace();
            s = "未获取时间";
        }
        return s;
    }

    /**
     * Minutes within the hour, 0 to 59.
     */
    private String formatMinutes(long duration) {
        String s;
        try {
            long second = (duration / 1000) % 60;
            long min = ((duration / 1000) / 60) % 60;
            long hour = ((duration / 1000) / 3600) % 24;
            long day = ((duration / 1000) / 3600 / 24);
            s = min + "分";
        } catch (Exception e) {
            e.printStackTrace();
            s = "未获取时间";
        }
        return s;
    }

    /**
     * Seconds within the minute, 0 to 59. The fallback text is returned only if an exception is
     * thrown.
     */
    private String formatSeconds(long duration) {
        String s;
        try {
            long second = (duration / 1000) % 60;
            long min = ((duration / 1000) / 60) % 60;
            long hour = ((duration / 1000) / 3600) % 24;
            long day = ((duration / 1000) / 3600 / 24);
            s = second + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            s = "未获取时间";
        }
        return s;
    }

    /**
     * Content is URL-encoded before posting. On errcode 0 the message is appended locally as the
     * user's own bubble. Any other errcode only clears the input.
     */
    private void sendChatMessage(final String content) {
        // A loading dialog covers the send, and both callbacks close it.
        showLoadingDialog("   ", true);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/live/addchatlog");
        request.addParam("sessionid", App.loadAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.loadAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("channelnumber", channelNumber, ParamPosition.BODY, false);
        request.addParam("nickname", App.loadAccount(appContext).getNickname(), ParamPosition.BODY, false);
        request.addParam("livesource", "1", ParamPosition.BODY, false);
        try {
            request.addParam("chatcontent", URLEncoder.encode(content, "utf-8"), ParamPosition.BODY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                // The callbacks pass UI work through uiHandler so that it runs on the main looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("errcode") != 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                inputEdit.getText().clear();
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                appendLocalMessage(content);
                            }
                        });
                    }
                } catch (Exception e) {
                    inputEdit.getText().clear();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Request code 5 opens the SMS login screen and flags MainAct to require login. Code 6
     * forwards message 6 to uiHandler.
     */
    @Override
    protected void onJsonResult(JSONObject jsonObject, int requestCode) {
        super.onJsonResult(jsonObject, requestCode);
        try {
            if (requestCode == 5) {
                startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
                MainAct.needLogin = true;
            } else if (requestCode == 6) {
                uiHandler.obtainMessage(6).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the user's own sent text as a bubble built from the account nickname and avatar,
     * clears the input and schedules scrollToBottom. The message is not added to chatMessages.
     */
    private void appendLocalMessage(String content) {
        inputEdit.getText().clear();
        ChatBoxes box = new ChatBoxes();
        box.setContent(content);
        box.setNickName(App.loadAccount(appContext).getNickname());
        box.setImageUrl(App.loadAccount(appContext).getIcon());
        if (null != box) {
            chatAdapter.addBox(box);
        }
        chatListView.removeCallbacks(scrollToBottom);
        chatListView.postDelayed(scrollToBottom, 150L);
    }

    /**
     * For what 6 or 1000 it first shows msg.obj. Then, whatever msg.what was, it finishes every
     * activity and kills the process.
     */
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 6:
            case 1000:
                showMessage(String.valueOf(msg.obj));
                break;
            default:
                break;
        }
        App.finishAllActivities();
        AppKiller.killApp();
    }

    /**
     * Action 5 forwards message 6 to uiHandler when the request finishes.
     */
    @Override
    protected void onRequestFinished(int action) {
        super.onRequestFinished(action);
        if (action == 5) {
            uiHandler.obtainMessage(6).sendToTarget();
        }
    }

    /**
     * Action 5 forwards the same message when the request fails.
     */
    @Override
    protected void onRequestError(int action) {
        super.onRequestError(action);
        if (action == 5) {
            uiHandler.obtainMessage(6).sendToTarget();
        }
    }


    /**
     * Turns a messaging-SDK message into an adapter row. For other senders, the name and avatar
     * come from the sender profile, with a fixed guest label when the name is empty. For the
     * user's own messages they come from the cached account. In both branches an identifier in the
     * fixed list replaces the name with the host label. The content comes from buildMessageText,
     * and the timestamp is copied from the message.
     */
    public ChatBoxes convertMessage(final TIMMessage timMessage) {
        ChatBoxes box = new ChatBoxes();
        TIMUserProfile selfInfo = timMessage.getSenderProfile();
        String nickname = "";
        String profile = null;
        if (!timMessage.isSelf()) {
            String userId = "";
            if (selfInfo != null) {
                nickname = selfInfo.getNickName();
                profile = selfInfo.getFaceUrl();
                userId = selfInfo.getIdentifier();
            }
            if (TextUtils.isEmpty(nickname)) {
                nickname = "游客";
            }
            // 主持人账号统一显示为"主持人"
            if (userId != null && (userId.equals("A896A3DBB17F42F6")
                    || userId.equals("014F4E0FB0BA7CB3")
                    || userId.equals("AAD5DAB6908A11C9")
                    || userId.equals("01A3DC414A2583B6")
                    || userId.equals("0FE4C9BFBDB150EB")
                    || userId.equals("16A7CED5EB64C541")
                    || userId.equals("91C6F54835DE124E")
                    || userId.equals("9BD75018B7F03980")
                    || userId.equals("4D1290D12DE5E11D")
                    || userId.equals("B0F051FBBA753910")
                    || userId.equals("E7C4583D78F90064")
                    || userId.equals("16724682BD964E3A")
                    || userId.equals("3474A154164B159B")
                    || userId.equals("462D049EB2338AFA")
            )) {
                nickname = "主持人";
            }
        } else {
            // Own messages are matched through the account uid. A null uid falls back to the
            // account nickname.
            String phoneNum = App.loadAccount(appContext).getUid();
            if (phoneNum != null) {
                if (phoneNum.equals("A896A3DBB17F42F6")
                        || phoneNum.equals("014F4E0FB0BA7CB3")
                        || phoneNum.equals("AAD5DAB6908A11C9")
                        || phoneNum.equals("01A3DC414A2583B6")
                        || phoneNum.equals("0FE4C9BFBDB150EB")
                        || phoneNum.equals("16A7CED5EB64C541")
                        || phoneNum.equals("91C6F54835DE124E")
                        || phoneNum.equals("9BD75018B7F03980")
                        || phoneNum.equals("4D1290D12DE5E11D")
                        || phoneNum.equals("B0F051FBBA753910")
                        || phoneNum.equals("E7C4583D78F90064")
                        || phoneNum.equals("16724682BD964E3A")
                        || phoneNum.equals("3474A154164B159B")
                        || phoneNum.equals("462D049EB2338AFA")
                        ) {
                    nickname = "主持人";
                } else {
                    nickname = App.loadAccount(appContext).getNickname();
                }
            } else {
                nickname = App.loadAccount(appContext).getNickname();
            }
            profile = App.loadAccount(appContext).getIcon();
        }
        box.setImageUrl(profile);
        box.setNickName(nickname);

        box.setContent(buildMessageText(timMessage));
        box.setTimestamp(timMessage.timestamp());

        return box;
    }

    /**
     * Concatenates the text of every element, in order. Face data is decoded as UTF-8 and text is
     * appended as is. Group system and group tips elements become join, quit or kick notices that
     * name the operator's nickname, or the raw operator id when no profile is attached. A profile
     * tip appends the nickname and, for a friend profile change, the constant's name. Unhandled
     * types add nothing, so a message made only of them gives an empty string.
     */
    private String buildMessageText(TIMMessage message) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Face:
                    byte[] data = ((TIMFaceElem) elem).getData();
                    if (data != null) {
                        sb.append(new String(data, Charset.forName("UTF-8")));
                    }
                    break;
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elem;
                    sb.append(textElem.getText());
                    break;
                case GroupSystem:
                    TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                    TIMUserProfile userProfile = groupSystemElem.getOpUserInfo();
                    String user = groupSystemElem.getOpUser();
                    if (userProfile != null) {
                        user = userProfile.getNickName();
                    }
                    switch (groupSystemElem.getSubtype()) {
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            sb.append(user).append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            sb.append(user).append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            sb.append(user).append("被踢出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case ProfileTips:
                    TIMProfileSystemElem profileSystemElem = (TIMProfileSystemElem) elem;

                    sb.append(profileSystemElem.getNickName());

                    switch (profileSystemElem.getSubType()) {
                        case TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE:
                            sb.append(" ").append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                            break;
                        default:
                            break;
                    }
                    break;
                case GroupTips:
                    TIMGroupTipsElem groupTipsElem = (TIMGroupTipsElem) elem;
                    TIMUserProfile opUserProfile = groupTipsElem.getOpUserInfo();
                    String opUser = groupTipsElem.getOpUser();
                    if (opUserProfile != null) {
                        opUser = opUserProfile.getNickName();
                    }
                    switch (groupTipsElem.getTipsType()) {
                        case Join:
                            sb.append(opUser).append("加入聊天室");
                            break;
                        case Quit:
                            sb.append(opUser).append("退出聊天室");
                            break;
                        case Kick:
                            sb.append(opUser).append("被踢出聊天室");
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }

        return sb.toString();
    }


    /**
     * The body is empty, so cache state changes have no effect here.
     */
    @Override
    public void onCacheStateChanged(boolean shown) {
    }
}

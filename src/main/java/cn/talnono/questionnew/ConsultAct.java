/*
 * Runs a one-to-one text chat between the signed-in user and a sales contact, opened from a live
 * or replay course room. On creation it reads the launching intent, builds the views, and fires
 * three HTTP calls through CloudApiClient: one looks up the saler's uid and nickname, one pages in
 * archived history, and one fetches a signature for the Tencent IM login. The callbacks report
 * back through the handler with code 1 (title), code 2 (register IM listeners after login) and
 * code 3 (refresh the list), so view work runs on the handler's thread. A sent message goes out
 * over IM and, once delivered, is also posted to the server archive. Leaving rebuilds the intent
 * for the room the user came from.
 */
package cn.talnono.questionnew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;
import cn.talnono.domain.ConsultOld;
import com.prisavan.bean.Course;
import cn.talnono.domain.LiveCourse;
import com.prisavan.bean.ReplayCourse;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconEditText;
import app.filter.SoftKeyboardHelper;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.emojiUtil.EmojiconsFragment;
import cn.talnono.main.MainAct;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.MyLinearLayout;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;
import app.util.AppKiller;
import app.util.Logger;
import adapter.ConsultAdapter;
import app.net.CloudApiClient;
import app.emoji.Emojicon;
import app.config.AppConfigs;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click, emoji-panel and IM message listener; the IM listener is added only
 * after a successful login and is removed in onDestroy.
 */
public class ConsultAct extends BaseActivity implements View.OnClickListener,
        EmojiconsFragment.OnEmojiconClickListener,
        EmojiconGridFragment.OnEmojiconBackspaceListener,
        TIMMessageListener {

    /**
     * categoryId, course, learnType and fromPublicCourse are read from the intent only when the
     * chat was not entered from live home, and returnToLiveRoom passes them back unchanged.
     */
    private String categoryId;
    private String serviceType;

    /**
     * Room credentials for the zhanshi path, filled only when fromActivity is "zhanshi" and handed
     * back to that room on return; uid is also filled on the baijiayun path.
     */
    private String number;
    private String sdkId;
    private String domain;
    private String studentToken;
    private String studentClientToken;
    private String uid;

    /**
     * Set only on the baijiayun path.
     */
    private String roomId;// 百家云房间id

    private ListView listView;

    private ImageView emojiButton;

    private ImageView sendButton;


    private EmojiconEditText inputEditText;

    private SharedPreferences recentEmojiPrefs;
    /**
     * Null until initViews runs, and initViews runs only when the activity has an intent; this is
     * why several methods test it before use.
     */
    private ConsultAdapter adapter;
    private EmojiconTextView emptyView;

    private EmojiconsFragment emojiFragment;

    private SoftKeyboardHelper emojiPopup;

    /**
     * Cached one-to-one conversation; see getConversation2 for when it is rebuilt.
     */
    private TIMConversation conversation;

    /**
     * Filled by fetchSalerUid. salerErrorMessage holds either the server's errmsg or the
     * network-error string; it replaces the nickname in the title and is shown on send while
     * salerState is 1.
     */
    private String salerUid;
    private String salerNickname;
    private String salerErrorMessage;

    private ImageView backButton;
    private TextView titleText;
    private TextView loadMoreView;


    private MyLinearLayout rootLayout;

    /**
     * Decides whether replayCourse or liveCourse travels in the "data" extra, both when the chat
     * is opened and when it returns to the room.
     */
    private boolean isReplay;

    private LiveCourse liveCourse;

    private ReplayCourse replayCourse;

    private boolean fromLiveHome;//是否从直播首页进入

    private String fromActivity;//从哪个直播房间进入

    private String learnType;
    private Course course;
    /**
     * Archived history only. Each page from loadMoreMessages is inserted at index 0, so older
     * pages always sit before newer ones. Live IM messages go to the adapter directly and are not
     * stored here.
     */
    private ArrayList<ConsultOld> messages = new ArrayList<>();

    private boolean fromPublicCourse;//是否从公开课进入
    /**
     * Hands the whole archive list to the adapter, then picks a row. With 1 to 9 messages it
     * selects row 1; with 10 or more it selects row 9, which after a 10-row page is prepended is
     * the last row of that page. With no messages the selection is left alone.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.setConsultItems(messages);
        }
        if (messages.size() > 0 && messages.size() < 10) {
            listView.setSelection(1);
        } else if (messages.size() > 9) {
            listView.setSelection(9);
        }
    }

    /**
     * Counts IM login retries for the life of the activity and is never reset, so the exit dialog
     * appears on the fifth failed login.
     */
    private int retryCount = 0;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Network and IM callbacks route their UI work through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://设置标题
                    // With salerState at 1, the error text takes the nickname's place in the title
                    // bar.
                    if (salerState == 0) {
                        titleText.setText(salerNickname);
                    } else {
                        titleText.setText(salerErrorMessage);
                    }

                    break;
                case 2://初始化

                    // Message 2 is sent only from a successful IM login, so these listeners are
                    // never registered before login.
                    initMessageListeners();

                    break;
                case 3://刷新界面

                    refreshList();

                    break;
                default:

                    break;
            }
        }
    };


    /**
     * Starts at 0, so sending is allowed before the saler lookup answers. It keeps its previous
     * value if parsing the lookup reply throws.
     */
    private int salerState = 0;// 0 正常 1 出错


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_consult);
        rootLayout= (MyLinearLayout) findViewById(R.id.my_linear);
        rootLayout.setFitsSystemWindows(true);
        recentEmojiPrefs = appContext.getSharedPreferences("RECENT_EMOJI",
                Context.MODE_PRIVATE);

        initFromIntent(getIntent());

        fetchSalerUid();


    }

    /**
     * The last page requested. It is incremented before each request, so the first request asks
     * for page 1.
     */
    private int pageIndex = 0;

    /**
     * Whether the previous onScroll found the list resting at the top.
     */
    private boolean listAtTop = false;


    @Override
    public void initWindow() {
        super.initWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#388ef2"));
            window.getDecorView().setBackgroundResource(R.drawable.app_status_bar_shape);
        }
    }

    /**
     * Returns early on a null intent, and in that case initViews never runs. Course extras are
     * read only when the chat was not entered from live home. Room-specific extras depend on
     * fromActivity; "Aliyun" and unknown values read nothing more.
     */
    private void initFromIntent(Intent data){
        if(data==null){
            return;
        }
         fromLiveHome = data.getBooleanExtra("fromLiveHomeAct", false);
        fromActivity = data.getStringExtra("fromActivity");

        if(!fromLiveHome){
            // Reads from getIntent() rather than data; the two are the same object when the call
            // comes from onCreate.
            isReplay = getIntent().getBooleanExtra("isReplay", false);
            categoryId = data.getStringExtra("categoryid");
            course = (Course) data.getSerializableExtra("course");
            if (isReplay) {
                replayCourse = (ReplayCourse) data.getSerializableExtra("data");
            } else {
                liveCourse = (LiveCourse) data.getSerializableExtra("data");
            }
            learnType = data.getStringExtra("LearnType");

             fromPublicCourse= data.getBooleanExtra("fromPublicCourse",false);

        }
        if(fromActivity!=null){
            switch (fromActivity){
                case "zhanshi":
                    serviceType = data.getStringExtra("serviceType");
                    number=data.getStringExtra("number");
                    sdkId=data.getStringExtra("sdkid");
                    domain=data.getStringExtra("domain");
                    studentToken=data.getStringExtra("studentToken");
                    studentClientToken=data.getStringExtra("studentClientToken");
                    uid=data.getStringExtra("uid");
                    break;
                case "Aliyun":
                    break;
                case "baijiayun":
                    uid=data.getStringExtra("uid");
                    roomId=data.getStringExtra("room_id");
                    break;
            }
        }

      // Besides binding views, initViews also starts the history and IM login requests.
      initViews();

    }

    /**
     * Asks the server which sales contact serves the current uid. errcode 0 stores the saler's uid
     * and nickname. Any other code stores errmsg and sets salerState to 1, which blocks sending. A
     * transport failure sets the network-error text and state 1 but sends no title message,
     * because only onResponse sends message 1.
     */
    private void fetchSalerUid() {
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
                "/chat/getsaleruid");
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest arg0, Exception exception) {
                dismissLoading();
                salerErrorMessage = getString(R.string.network_error);
                salerState = 1;
                exception.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, apiRequest);
                    JSONObject data = new JSONObject(result);
                    if (0 == data.optInt("errcode")) {
                        salerUid = data.optString("saler_uid");
                        salerNickname = data.optString("saler_nickname");
                        salerState = 0;

                    } else {
                        salerErrorMessage = data.optString("errmsg");
                        salerState = 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent even after a parse error, so the title shows the nickname or the error
                // text, whichever the current salerState selects.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Binds the views and wires the emoji panel. It then starts the first history page and the IM
     * login, and installs a scroll listener that pulls older pages at the top.
     */
    private void initViews() {

        titleText=(TextView) findViewById(R.id.title_bar_name);

        loadMoreView=(TextView) findViewById(R.id.consultlist_loadmore);

        backButton=(ImageView) findViewById(R.id.title_bar_back_img);

        listView = (ListView) findViewById(R.id.listView_act_consult);

        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_consult);

        inputEditText = (EmojiconEditText) findViewById(R.id.etContent_act_consult_room);

        sendButton = (ImageView) findViewById(R.id.btnSend_act_consult_room);

        emptyView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());

        listView.setEmptyView(emptyView);

        adapter = new ConsultAdapter(appContext);
        listView.setAdapter(adapter);



        // The stored flag defaults to false when it has never been written.
        if (recentEmojiPrefs != null)
            inputEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));

        // emojiButton is bound as the toggle for the footer panel, and the input field is bound to
        // it; the listener below reports each toggle.
        emojiPopup = SoftKeyboardHelper
                .create(this)
                .setPanel(findViewById(R.id.act_consultt_room_footer_for_emojiicons))
                .setContentView(findViewById(R.id.act_conslut_room_container))
                .bindEditText(inputEditText).bindToggleView(emojiButton);

        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {

            @Override
            public void onToggle(View view, boolean b) {
                // true shows the pressed face icon; false restores the normal emoji icon.
                if (b) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_consult_room_emoji_layout);

        // When the flag changes, both the adapter and the input adopt it. The input's text is then
        // set to itself so existing content is redrawn under the new setting. The cursor is moved
        // back to the end because setText resets it.
        emojiFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View view, boolean b) {
                if (adapter != null)
                    adapter.setUseSystemDefault(b);
                if (inputEditText != null) {
                    inputEditText.setUseSystemDefault(b);
                    inputEditText.setText(inputEditText.getText() + "");
                    inputEditText.setSelection(inputEditText.getText()
                            .length());
                }
            }
        });

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        loadMoreView.setOnClickListener(this);
        // The first history page and the IM login start together, and neither waits for the saler
        // lookup.
        loadMoreMessages();
        initLoginIm();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top row with its top edge at exactly 0 pulls the next older page.
                // onScroll can fire repeatedly while the list rests there, so only the arrival at
                // the top sends a request.
                boolean atTop = false;
                if (firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    //判断第一个子view是否划到顶部
                    if (topChildView != null && topChildView.getTop() == 0) {
                        atTop = true;
                        //滑到顶部时获取更早的数据
                        if (!listAtTop) {
                            loadMoreMessages();
                        }
                    }
                }
                listAtTop = atTop;
            }
        });


    }

    /**
     * Send is blocked while salerState is 1: the draft is discarded and the stored error is shown.
     * Otherwise the trimmed text is sent; blank input such as "   " trims to empty and is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend_act_consult_room:
                if (salerState == 1) {
                    inputEditText.getText().clear();
                    showMessage(salerErrorMessage);
                } else {
                    final String editTextString = inputEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(editTextString)) {
                        sendTextMessage(editTextString);
                    }
                }
                break;
            case R.id.consultlist_loadmore:
                loadMoreMessages();
                break;
            case R.id.title_bar_back_img:
                // onBackPressed also routes back to the originating room unless the chat was
                // entered from live home.
                onBackPressed();

                break;
            default:

                break;

        }
    }

    /**
     * Fetches a user signature, then logs in to Tencent IM as the current uid. A non-zero errcode
     * shows errmsg, and an empty sig ends the attempt silently. On a login error the whole
     * sequence, signature included, is retried through the handler. Success sets the IM nickname
     * and avatar and sends message 2.
     */
    private void initLoginIm() {
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
                "/getusersig");
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest arg0, Exception exception) {
                // A failure of the signature request itself is not retried.
                dismissLoading();
                exception.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response,
                            apiRequest);
                    final JSONObject data = new JSONObject(result);
                    if (0 == data.optInt("errcode")) {
                        final String sig = data.optString("sig");

                        if (!TextUtils.isEmpty(sig)) {
                            final TIMUser user = new TIMUser();
                            user.setAppIdAt3rd(AppKeys.sdkAppId);
                            user.setAccountType(AppKeys.accountType);
                            user.setIdentifier(App.getAccount(appContext).getUid());
                            TIMManager.getInstance().login(
                                    Integer.valueOf(AppKeys.sdkAppId), //sdkAppId 从腾讯云申请的应用 id
                                    user,                             //用户帐号
                                    sig,                             //用户 sig
                                    new TIMCallBack() {// 回调接口
                                        @Override
                                        public void onError(int code, String desc) {
                                            //错误码code和错误描述desc，可用于定位请求失败原因
                                            dismissLoading();

                                            // Trace: retryCount values 0, 1, 2 and 3 each lead to
                                            // another attempt and are then incremented; at 4 the
                                            // dialog shows, and its button finishes the activity.
                                            if (retryCount < 4) {
                                                retryCount++;

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        initLoginIm();
                                                    }
                                                });
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showConfirmDialog("初始化聊天失败，请退出重新进入！", new BaseDialog.ButtonCallback() {
                                                            @Override
                                                            public void onButtonClick(int id, View v) {
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            Logger.error("ConsultAct  登录错误信息 ", code + "" + "  errormessage" + desc);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            // The profile updates are fire-and-forget; their
                                            // results are only logged.
                                            setImNickName(App.getAccount(appContext).getNickname());
                                            setImFaceUrl(App.getAccount(appContext).getIcon());
                                            Logger.warn("ConsultAct" + "登录 ", "登录成功单聊");

                                            handler.sendEmptyMessage(2);

                                        }
                                    });

                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(data.optString("errmsg"));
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
     * Runs on the handler after login. It applies the stored emoji flag to the adapter, subscribes
     * this activity to incoming IM messages, registers a data-set observer and installs a
     * user-status listener.
     */
    private void initMessageListeners() {
        adapter.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        //注册消息及通知监听器
        TIMManager.getInstance().addMessageListener(this);
        if (adapter != null) {
            // Before login no such observer exists, so refreshes that happen earlier keep
            // refreshList's selection.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.warn("ConsultAct", "registerDataSetObserver onChanged");
                    // Every adapter change jumps to the last row.
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
        }
        //在已有的TIMManager实例中增加通知监听器
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
            }

            @Override
            public void onUserSigExpired() {
                //票据过期
            }
        });
    }

    /**
     * The outcome is only logged; a failure does not affect the chat.
     */
    private void setImNickName(String nickName) {
        TIMFriendshipManager.getInstance().setNickName(nickName, new TIMCallBack() {//设置自己的昵称
            @Override
            public void onError(int code, String msg) {
                Logger.debug("ConsultAct", "setNickName login failed. code: " + code + " errmsg: " + msg);
            }

            @Override
            public void onSuccess() {
                Logger.debug("ConsultAct", "setNickName onSuccess. code: ");

            }
        });
    }

    private void setImFaceUrl(String url) {
        // A null or empty url skips the call, leaving the IM avatar unchanged.
        if (url == null || url.isEmpty()) {
            return;
        }
        TIMFriendshipManager.getInstance().setFaceUrl(url, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Logger.debug("ConsultAct", "setFaceUrl login failed. code: " + code + " errmsg: " + msg);
            }

            @Override
            public void onSuccess() {
                Logger.debug("ConsultAct", "setFaceUrl onSuccess. code: ");

            }
        });
    }

    private TIMConversation getConversation2() {
        // The conversation is cached and created again whenever its peer differs from salerUid,
        // so a conversation made before the saler lookup returned is replaced.
        if (conversation == null || !TextUtils.equals(conversation.getIdentifer(), salerUid)) {
            conversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,    //会话类型：单聊
                    salerUid);
        }

        return conversation;
    }

    /**
     * Builds an IM message with one text element, appends it to the adapter at once, and sends it
     * asynchronously. Only on delivery is the input cleared and the text archived through
     * postChatMessage. A failed send leaves the draft in place and only refreshes the list.
     */
    private void sendTextMessage(final String text) {
        final TIMConversation conv = getConversation2();
        final TIMMessage msg = new TIMMessage();

        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);

        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            Logger.warn("ConsultAct", "addElement failure");
            return;
        }
        conv.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onSuccess(TIMMessage timMessage) {//发送消息成功
                sendMessage(timMessage);
            }

            @Override
            public void onError(int i, String s) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因

                Logger.warn("ConsultAct", "sendMessage onError code: " + i + " msg: " + s);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Shared success path, called from onSuccess with the delivered message.
            public void sendMessage(TIMMessage timMessage) {
                Logger.warn("ConsultAct", "sendMessage onSuccess : " + timMessage);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Because clearing happens here rather than at send time, the draft survives a
                // failed delivery.
                inputEditText.getText().clear();
                postChatMessage(text);

            }
        });
        if (adapter != null) {
            adapter.appendMessage(msg);

        }


        // Removing the pending runnable first collapses rapid sends into a single scroll. The 150
        // ms delay runs the scroll after the current adapter change has been handled.
        listView.removeCallbacks(scrollToBottom);
        listView.postDelayed(scrollToBottom, 150);
    }

    /**
     * Selects the last row the list currently reports.
     */
    private Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {

            listView.setSelection(listView.getCount() - 1);
        }
    };


    /**
     * Keeps only one-to-one messages whose peer matches the saler conversation; others are only
     * logged. Every batch triggers a notify and a delayed scroll, even when nothing matched.
     * Returning false does not mark the batch as consumed by this listener.
     */
    @Override
    public boolean onNewMessages(final List<TIMMessage> list) {//消息监听

        for (TIMMessage message : list) {
            // getConversation2 may rebuild the cached conversation here if salerUid has changed
            // since it was made.
            if (TextUtils.equals(getConversation2().getIdentifer(), message.getConversation().getIdentifer()) &&
                    message.getConversation().getType() == TIMConversationType.C2C) {

                adapter.addMessage(message, true);

            } else {
                Logger.warn("ConsultAct", "addMessageListener onNewMessages : " + message.getConversation().getType().name());
            }
        }
        adapter.notifyDataSetChanged();
        listView.removeCallbacks(scrollToBottom);
        listView.postDelayed(scrollToBottom, 150);

        return false;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Ignored until both the input field and the emoji fragment exist.
        if (inputEditText != null && emojiFragment != null) {
            emojiFragment.input(inputEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Same guard as for emoji input.
        if (inputEditText != null && emojiFragment != null) {
            emojiFragment.backspace(inputEditText);
        }
    }

    /**
     * Requests the next page of archived history for the current uid, 10 rows per page. Each row's
     * message is Base64-decoded into text, and the page order is reversed: server rows a, b, c
     * become c, b, a. The whole page then goes in front of messages. A failed request sends no
     * refresh.
     */
    public void loadMoreMessages() {

        // Incremented before sending, so calls from the scroll listener and the load-more view ask
        // for different pages.
        pageIndex++;
        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
                "/chat/pullmessagelist");
        apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);
        apiRequest.addParam("pageindex", pageIndex + "",
                ParamPosition.BODY, false);
        apiRequest.addParam("pagesize", 10 + "",
                ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {//异步请求
            @Override
            public void onFailure(ApiRequest arg0, Exception exception) {//请求失败
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse response) {//请求成功
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, apiRequest);
                    JSONObject data = new JSONObject(result);

                        String  strMessages = data.optString("list");
                    ArrayList<ConsultOld> consults=new ArrayList<>();
                        if(!TextUtils.equals(strMessages,"[]")|| strMessages !=null) {
                            // getJSONArray throws if "list" is missing or is not an array. The
                            // catch then skips adding rows, and the refresh below still runs.
                            JSONArray jsonArray = data.getJSONArray("list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ConsultOld consultOld = new ConsultOld();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String message = jsonObject.optString("message");
                            String icourl = jsonObject.optString("icourl");
                            int iscustomer = jsonObject.optInt("iscustomer");
                            String addtime = jsonObject.optString("addtime");
                            consultOld.setIcourl(icourl);
                            consultOld.setIscustomer(iscustomer);
                            // The decoded bytes become a String with the platform default charset,
                            // the same charset postChatMessage uses when encoding.
                            byte[] messageDecode = Base64.decode(message.getBytes(), Base64.NO_WRAP);
                            message = new String(messageDecode);
                            consultOld.setMessage(message);
                            consultOld.setAddtime(addtime);
                            // Inserting each row at 0 reverses the server's order within the page.
                            consults.add(0,consultOld);
                        }

                    }
                    // Prepending keeps pages loaded earlier after the new one.
                    messages.addAll(0, consults);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and a parse error, so the list is redrawn from whatever
                // messages now holds.
                handler.sendEmptyMessage(3);
            }
        });

    }

    /**
     * Archives a delivered message on the server. The text is Base64-encoded without line breaks
     * and sent as going from the current uid to salerUid. The reply is only logged, and failures
     * are not retried.
     */
    private void postChatMessage(String text) {

        String messageEncode = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);

        final ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM,
                "/chat/postmessage");
        apiRequest.addParam("speak_uid", App.getAccount(appContext).getUid(),
                ParamPosition.BODY, false);
        apiRequest.addParam("audience_uid", salerUid,
                ParamPosition.BODY, false);
        apiRequest.addParam("message", messageEncode,
                ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest arg0, Exception exception) {
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest arg0, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, apiRequest);
                    Logger.error("ConsultAct" + "保存单聊聊天记录", result);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Detaches from IM and drops pending handler work, including queued login retries and title
     * updates, so none of it runs against this activity after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout.setFitsSystemWindows(false);
        TIMManager.getInstance().removeMessageListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the extra finish or the room relaunch follows it.
        super.onBackPressed();
        if (fromLiveHome) {
            finish();
        } else {
            returnToLiveRoom();
        }
    }

    /**
     * Logs out of IM, rebuilds the intent the room expects from the saved extras, and starts it.
     * LiveChatRoomAct is the default target. "zhanshi" adds its credentials and targets
     * ZhanShiLiveChatRoomActivity; "baijiayun" adds uid and room_id and targets
     * BaiJiaYunLiveChatRoomActivity. Finishing afterward removes this chat from the back stack.
     */
    private void returnToLiveRoom() {
        TIMManager.getInstance().logout();
        Class cls = LiveChatRoomAct.class;
        Intent intent = new Intent();
        intent.putExtra("isReplay", isReplay);
        intent.putExtra("categoryid", categoryId);
        intent.putExtra("course", course);
        intent.putExtra("LearnType", learnType);
        intent.putExtra("fromPublicCourse", fromPublicCourse);

        // "data" carries replayCourse or liveCourse, mirroring how initFromIntent read it.
        if (isReplay) {
            intent.putExtra("data", (Serializable) replayCourse);
        } else {
            intent.putExtra("data", (Serializable) liveCourse);
        }

        // A null fromActivity, possible when the extra was absent, keeps the default target.
        switch (fromActivity == null ? "" : fromActivity) {
            case "zhanshi":
                    intent.putExtra("serviceType", serviceType);

                    intent.putExtra("number", number);
                    intent.putExtra("sdkid", sdkId);

                    intent.putExtra("domain", domain);
                    intent.putExtra("studentToken", studentToken);
                    intent.putExtra("studentClientToken", studentClientToken);
                    intent.putExtra("uid", uid);

                    cls = ZhanShiLiveChatRoomActivity.class;
                break;
            case "Aliyun":
                cls = LiveChatRoomAct.class;
                break;
            case "baijiayun":
                intent.putExtra("uid", uid);
                intent.putExtra("room_id", roomId);

                cls = BaiJiaYunLiveChatRoomActivity.class;
                break;
        }

        intent.setClass(appContext, cls);

        startActivity(intent);
        finish();

    }

    @Override
    protected void onJsonResult(JSONObject result, int requestCode) {
        switch (requestCode) {
            case 3:
                startActivity(new Intent(appContext, ShortMessageLoginActivity.class));
                MainAct.needLogin = true;
                break;
            case 4:
                handler.obtainMessage(4).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 4:
                showMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            case 1000:
                showMessage(String.valueOf(msg.obj));
                App.finishAllActivities();
                AppKiller.killApp();
                break;
            default:
                App.finishAllActivities();
                AppKiller.killApp();
                break;
        }
    }

    @Override
    protected void onRequestFinished(int requestCode) {
        super.onRequestFinished(requestCode);
        switch (requestCode) {
            case 3:
                handler.obtainMessage(4).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        switch (requestCode) {
            case 3:
                handler.obtainMessage(4).sendToTarget();
                break;
            default:
                break;
        }
    }
}

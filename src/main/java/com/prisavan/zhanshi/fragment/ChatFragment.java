/*
 * Runs a class chat panel that has two sources of messages. For live or preview sessions it
 * fetches a token over HTTP, logs into the Tencent IM SDK and joins the group named by roomId,
 * creating it if the join fails. It then loads up to 200 past messages and appends incoming group
 * messages as they arrive. For replays with liveSource "1" or "3" it pages stored chat logs from
 * an HTTP endpoint instead. Both paths turn their data into Chatlog rows in a ChatAdapter, with UI
 * changes posted through the base fragment's handler. The live path runs in a fixed order: token
 * request, login, handler message 7, initChat, group join, history load.
 */
package com.prisavan.zhanshi.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.tools.mScroller.MyScrollviewOther;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.view.MyListView;
import com.prisavan.view.xlist.XListView;
import com.prisavan.zhanshi.activity.ZhanShiChatDialogActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialDialog;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import cn.talnono.R;

import app.config.AppConfigs;

import adapter.ChatAdapter;

import holder.ChatFragmentHolder;

/**
 * The fragment is its own click handler, IM message listener and pull-to-refresh listener, so
 * onDestroy must remove this instance from TIMManager.
 */
public class ChatFragment extends BaseFragmentNew implements View.OnClickListener, TIMMessageListener, XListView.XListViewListener {

    /**
     * Static, so every ChatFragment instance shares it and it outlives any single one until
     * onDestroy clears it. It collects the plain chat messages, from other members and not from
     * the fixed command sender, that come from both history loading and live delivery.
     */
    public static List<TIMMessage> receivedMessages = new ArrayList<>();

    /**
     * Counts failed IM logins. loginIM fetches a new token while this is below 4, so the values 0
     * to 3 each trigger a retry, for at most five login attempts in all.
     */
    public int loginRetryCount = 0;
    /**
     * Read from the "distance" argument and checked only in loginIM. After the last login attempt
     * fails, the exit prompt is shown only when this is zero or negative.
     */
    public long distance;

    /**
     * Holds chatRoomListView for live chat. For a replay with liveSource "1" it is hidden and
     * otherListView is used instead.
     */
    public MyScrollviewOther scrollView;
    public MyListView chatRoomListView;
    public XListView otherListView;

    public EmojiconTextView chatRoomEmoView;
    public EmojiconTextView chatRoomEmoView2;
    public EditText inputText;
    public ImageView consultButton;
    public ChatAdapter chatAdapter;

    // 昵称
    public String nickName;
    // 聊天室id
    public String roomId;
    public String title;

    /**
     * Backed by the "RECENT_EMOJI" preferences. initChat reads its "useSystemDefault" flag into
     * the adapter.
     */
    public PrefsStore emojiPrefs;

    //	pageIndex 初始为第一页
    public int pageIndex = 1;
    // 每页条数
    public int pageSize = 50;
    /**
     * Together with isLivePreview, this chooses the IM path in onCreateView, onClick and
     * onDestroy. When both are false the fragment is in replay mode.
     */
    public boolean isLive = false;
    public boolean isLivePreview = false;   //预览或正在直播
    public String icon;
    public String channelNumber;
    public String beginTime;
    public String endTime;
    //	genseeUid GenseeID
    public Long genseeUid;
    public String salerUid;
    public String bjyUidValue = "";
    // 直播来源
    public String liveSource;
    //是否已购买
    public boolean isBuy;
    //商品id
    public String commodityId;
    //课程id
    public String courseId;
    //班型
    public String banxing;
    //是否是试听
    public boolean isAudition;
    //    班型
    public TextView banxingText;
    //    立即购买按钮
    public TextView goBuyText;
    //    立即购买的整块布局
    public RelativeLayout goBuyLayout;
    /**
     * 聊天消息
     **/
    public List<Chatlog> chatLogs = new ArrayList<>();
    public boolean isDialogOpened = false; // textdialog 是否是打开状态

    /**
     * Filled lazily by getConversation2 and reused after that, so it stays bound to the roomId
     * that was set the first time.
     */
    public TIMConversation conversation;

    // 滚动到底部
    public Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            // Jumps the outer scroll view to its end and then runs the custom view's
            // afterFullScroll step. The add methods post this with a 150 ms delay so the new row
            // is laid out before the scroll.
            scrollView.fullScroll(View.FOCUS_DOWN);
            scrollView.afterFullScroll();
        }
    };

    // 登录聊天室
    private void loginIM(String token) {

        // Closes the spinner that requestChatRoomToken showed. With an empty token the method
        // stops here: no login and no retry.
        dismissLoading();
        if (!TextUtils.isEmpty(token)) {
            // Logs in as the current account's uid, using the token string returned by the token
            // request.
            TIMManager.getInstance().login(
                    App.loadAccount(context).getUid(),
                    token, new TIMCallBack() {
                        @Override
                        public void onError(int errorCode,
                                            String errorMsg) {
                            dismissLoading();
                            // Each failure below 4 asks for a new token, and that request calls
                            // back into loginIM. Trace: the count goes 0→1→2→3→4 over four
                            // retries, and the fifth failure lands in the else branch.
                            if (loginRetryCount < 4) {
                                loginRetryCount++;
                                requestChatRoomToken();

                            } else {
                                if (distance <= 0) {
                                    showMessageWithAction("聊天室初始化失败,请退出重新进入！", (which, view) -> exitActivity(which, view));
                                }
                            }
                            AppLog.logError(tag + "  初始化群聊天室失败", errorCode + " errocode  " + errorMsg + "  erromsg");
                        }

                        @Override
                        public void onSuccess() {

                            AppLog.logError(tag, " 登录群聊天室成功");

                            // Sends this fragment's nickname and the account icon to the IM
                            // profile. addMessageToAdapter reads those profile fields back for
                            // each sender. Message 7 is handled by onOtherMessage, which calls
                            // initChat, so initChat runs only after a successful login.
                            updateSelfProfile(nickName, App.loadAccount(context).getIcon());
                            handler.sendEmptyMessage(7);
                        }

                        private void exitActivity(int which, View view) {

                            getActivity().finish();
                        }
                    });
        }
    }

    /**
     * Sets up live chat after login. It builds the adapter using the saved emoji preference,
     * registers for IM messages and then asks to join group roomId. History loads when the join
     * succeeds or fails with code 10013. Any other failure tries to create the group with this
     * user as its only member, and history is not loaded after that creation.
     */
    public final void initChat() {

        emojiPrefs = new PrefsStore(context,
                "RECENT_EMOJI", Context.MODE_PRIVATE);
        chatAdapter = new ChatAdapter(context, ChatFragment.this);
        // 设置显示或隐藏官方表情
        chatAdapter.setUseSystemDefault(emojiPrefs
                .getBoolean("useSystemDefault", false));


        // Registered before the join request goes out, so onNewMessages is already in place when
        // the group starts delivering. onDestroy removes it.
        TIMManager.getInstance().addMessageListener(this);


        TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new
                                                             TIMCallBack() {
                                                                 @Override
                                                                 public void onError(int code, String s) {
                                                                     //接口返回了错误码 code 和错误描述 s
                                                                     //可以根据不同的 code 做不同的处理
                                                                     AppLog.logError(tag, "applyJoinGroup onError code: " + code + " msg: " + s);
                                                                     AppLog.logError(tag, "聊天室chatroomid: " + roomId);
                                                                     // Code 10013 takes the same path as a successful
                                                                     // join: history is loaded and no group is created.
                                                                     if (code == 10013) {

                                                                         loadHistoryMessages(null);

                                                                         return;
                                                                     }
                                                                     // Creates a group of type "ChatRoom" named by title,
                                                                     // which onCreate has cut to at most four characters.
                                                                     // The fixed group ID makes it the same roomId the
                                                                     // join asked for.
                                                                     TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("ChatRoom", title);

                                                                     //设置群组 ID
                                                                     param.setGroupId(roomId);
                                                                     List<TIMGroupMemberInfo> members = new ArrayList<>();
                                                                     members.add(new TIMGroupMemberInfo(App.loadAccount(context).getUid()));
                                                                     param.setMembers(members);

                                                                     TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {//回调接口
                                                                         @Override
                                                                         public void onError(int code, String msg) {
                                                                             AppLog.logError(tag, "createGroup onError code: " + code + " msg: " + msg);
                                                                         }

                                                                         @Override
                                                                         public void onSuccess(String roomId) {

                                                                             AppLog.logError(tag, "createGroup onSuccess");

                                                                         }
                                                                     });
                                                                 }

                                                                 @Override
                                                                 public void onSuccess() {
                                                                     AppLog.logError(tag, "applyJoinGroup onSuccess");

                                                                     //加群成功
                                                                     loadHistoryMessages(null);
                                                                 }
                                                             });


        // Attaches the adapter just built to the live list, replacing any adapter set earlier on
        // it.
        chatRoomListView.setAdapter(chatAdapter);
        if (chatAdapter != null) {
            chatAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    AppLog.logError(tag, "registerDataSetObserver onChanged");
                    // Every change to the adapter jumps the live list to its last row.
                    chatRoomListView.setSelection(chatAdapter.getCount() - 1);

                }
            });
        }

        new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {

                    }

                    @Override
                    public void onUserSigExpired() {

                    }

                });
    }

    /**
     * Finds the views and picks the layout mode from fields set in onCreate, so it must run after
     * onCreate. onCreateView calls it before any network request, so the lists exist when results
     * arrive.
     */
    public final void bindViews(View view) {

        scrollView = (MyScrollviewOther) view.findViewById(R.id.scrollview);
        scrollView.setOnClickListener(this);

        chatRoomListView = (MyListView) view
                .findViewById(R.id.chat_room_lv);
        otherListView = (XListView) view.findViewById(R.id.chat_other_lv);
        chatRoomEmoView = (EmojiconTextView) view
                .findViewById(R.id.chat_room_emo);
        // Both empty-state views show the same placeholder text followed by one emoji taken from
        // AppConfigs.EMOJI_LIST.
        chatRoomEmoView.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        chatRoomEmoView2 = (EmojiconTextView) view
                .findViewById(R.id.chat_room_emo2);
        chatRoomEmoView2.setText("聊天室暂无消息" + AppConfigs.EMOJI_LIST[5].getEmoji());
        inputText = (EditText) view
                .findViewById(R.id.chat_room_input_text);

        // Only a replay with liveSource "1" swaps the scroll view for the pull-to-refresh
        // XListView, with a new adapter and this fragment as its listener. A replay with "3" keeps
        // the scroll view and gets its adapter on chatRoomListView later, in onOtherMessage.
        if (!isLive && !isLivePreview && TextUtils.equals(liveSource, "1")) {
            otherListView.setEmptyView(chatRoomEmoView);
            scrollView.setVisibility(View.GONE);
            otherListView.setVisibility(View.VISIBLE);
            otherListView.setPullLoadEnable(true);
            otherListView.setPullRefreshEnable(true);
            otherListView.setXListViewListener(this);
            chatAdapter = new ChatAdapter(context, ChatFragment.this);
            otherListView.setAdapter(chatAdapter);
            inputText.setHint("回放课程不支持留言");
        } else {
            inputText.setHint("别憋着了，但说无妨~ ");
        }
        // Passes the inner list's pressed state to the outer scroll view through setIsDown.
        chatRoomListView.setDownListener(new MyListView.OnTouchStateListener() {
            @Override
            public void onPressChanged(boolean isDown) {
                scrollView.setIsDown(isDown);
            }
        });

        inputText.setOnClickListener(this);

        consultButton = (ImageView) view
                .findViewById(R.id.btn_consult);
        consultButton.setOnClickListener(this);
        goBuyLayout = view.findViewById(R.id.chatroom_go_buy_Rl);
        banxingText = view.findViewById(R.id.chatroom_banxing_tv);
        goBuyText = view.findViewById(R.id.chatroom_go_buy_tv);
        banxingText.setText(banxing);
        goBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the course catalogue for the commodityId and courseId received in the
                // arguments.
                startActivity(new Intent(getActivity(), CourseCatalogueActivity.class).putExtra("commodityId", commodityId).putExtra("courseId", courseId));


            }
        });
        // The purchase bar replaces the input box only when all three hold: it is an audition, the
        // course is not bought, and banxing is non-empty. Every other combination shows the input
        // box.
        if (isAudition) {
            if (!isBuy && !TextUtils.isEmpty(banxing)) {
                view.findViewById(R.id.chat_input_box_ll).setVisibility(View.GONE);
                goBuyLayout.setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.chat_input_box_ll).setVisibility(View.VISIBLE);
                goBuyLayout.setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.chat_input_box_ll).setVisibility(View.VISIBLE);
            goBuyLayout.setVisibility(View.GONE);
        }


    }

    /**
     * 请求聊天室token
     */
    public final void requestChatRoomToken() {

        try {
            // With no nickname, the nickname is taken from the account before the token is
            // requested.
            if (TextUtils.isEmpty(nickName)) {
                nickName = App.loadAccount(context).getNickname();
            }

            showLoadingDialog("正在初始化聊天室", true);

            // The response body is passed unparsed to loginIM as the token. A network failure goes
            // to onRequestError, which hides the spinner and shows the network error.
            Map<String, String> map = new HashMap<>();
            map.put("uid", App.loadAccount(context).getUid());
            map.put("sessionid", App.loadAccount(context).getSessionid());
            VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl
                            + "/live/getchatroomtoken",
                    "【直播】取聊天室登录用的token", map,
                    (Response.Listener<String>) response -> loginIM(response),
                    this::onRequestError);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 停止刷新
    public final void finishRefresh(boolean isOk) {
        // Stops both the pull-down refresh and the pull-up load indicators whatever the outcome.
        // Only a successful load updates the displayed refresh time.
        otherListView.stopRefresh();
        otherListView.stopLoadMore();
        if (isOk) {
            otherListView.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }


    public final void updateSelfProfile(String nickName, String icon) {
        HashMap<String, Object> profileMap = new HashMap<>();
        //设置昵称
        profileMap.put("Tag_Profile_IM_Nick", nickName);
        //设置头像
        profileMap.put("Tag_Profile_IM_Image", icon);
        // Writes the nickname and face image for the logged-in user through the IM profile tags.
        // Failures are only logged.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 含义请参见错误码表
                AppLog.logError(tag, "设置用户信息 failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                AppLog.logError(tag, "设置用户信息 onSuccess. code: ");
            }
        });
    }

    /**
     * 添加发送/接收成功的消息
     *
     * @param adapter 聊天适配器
     * @param msg     消息
     */
    public final void addMessageToAdapter(final ChatAdapter adapter, final TIMMessage
            msg, final boolean isFromServerMessage) {

        // The text and time come from msg; the nickname and icon come from the sender profile.
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(extractMessageText(msg));
        chatlog.setTimestamp(msg.timestamp());
        // The row is added only inside the success callback, so a message whose sender profile
        // cannot be fetched is never shown.
        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {

                chatlog.setNickname(timUserProfile.getNickName());
                chatlog.setIcourl(timUserProfile.getFaceUrl());
                adapter.addChatlog(chatlog, isFromServerMessage);
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request. onBusinessError and onRequestFailed move it
        // back if the load fails.
        ++pageIndex;
        loadChatLogs();
    }

    public final void handleChatMessage(JSONObject jsonObject, TIMMessage msg) {

        // Handles a type "101" command. Avatar, name and text come from the nested "content"
        // object; only the time comes from the IM message.
        JSONObject contentObject = jsonObject.optJSONObject("content");
        String icourl = contentObject.optString("icourl");
        String nickname = contentObject.optString("nickname");
        String content = contentObject.optString("content");
        final Chatlog chatlog = new Chatlog();
        chatlog.setIcourl(icourl);
        chatlog.setNickname(nickname);
        chatlog.setChatcontent(content);
        chatlog.setTimestamp(msg.timestamp());
        if (chatAdapter != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Checked before the row is added, because the new row can push the view off
                    // the bottom. A reader who has scrolled up gets the row without being moved.
                    if (scrollView.isAtBottom()) {
                        chatAdapter.addChatlog(chatlog, true);
                        // Cancelling the pending scroll first means a burst of messages within 150
                        // ms ends in a single scroll.
                        scrollView.removeCallbacks(scrollToBottomTask);
                        scrollView.postDelayed(scrollToBottomTask, 150);
                    } else {
                        chatAdapter.addChatlog(chatlog, true);
                    }

                }
            });
        }
    }

    public final void appendOwnMessage(final String content) {
        // Shows the user's own sent text with this fragment's nickname and the account icon.
        // Unlike incoming rows it sets no timestamp and always scrolls to the bottom.
        final Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(content);
        chatlog.setNickname(nickName);
        chatlog.setIcourl(App.loadAccount(context).getIcon());
        if (chatAdapter != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    chatAdapter.addSelfChatlog(chatlog);
                    scrollView.removeCallbacks(scrollToBottomTask);
                    scrollView.postDelayed(scrollToBottomTask, 150);

                }
            });
        }
    }

    public final void handleCustomMessage(String str, TIMMessage msg) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            String type = jsonObject.optString("type");
            // The command's "type" field picks the row kind. "101" is a normal chat row. "102" is
            // a row flagged as teacher with empty name and icon, and its text is the top-level
            // "content" string. Other types and invalid JSON add nothing.
            if (TextUtils.equals(type, "101")) {
                handleChatMessage(jsonObject, msg);

            } else if (TextUtils.equals("102", type)) {
                final Chatlog chatlog = new Chatlog();
                String content = jsonObject.optString("content");
                chatlog.setIcourl("");
                chatlog.setNickname("");
                chatlog.setTeach(true);
                chatlog.setChatcontent(content);
                chatlog.setTimestamp(msg.timestamp());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (scrollView.isAtBottom()) {
                            chatAdapter.addChatlog(chatlog, true);
                            scrollView.removeCallbacks(scrollToBottomTask);
                            scrollView.postDelayed(scrollToBottomTask, 150);
                        } else {
                            chatAdapter.addChatlog(chatlog, true);
                        }

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void onRequestError(VolleyError error) {

        // Used as the error path of the token request: it hides the loading dialog and shows the
        // network error.
        dismissLoading();
        showNetworkError();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_input_text:

                // In live or preview mode, tapping the input opens the separate dialog activity
                // for typing. In a replay it only shows a toast.
                if (isLive || isLivePreview) {

                    isDialogOpened = true;
                    startActivity(new Intent(getActivity(), ZhanShiChatDialogActivity.class));

                } else {
                    CustomToast.makeToast(context, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_consult:
                DialDialog.showDialog(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle getters return 0 or false for missing keys. So an absent gensee_uid becomes
            // 0, which sendChatLog leaves out.
            distance = getArguments().getLong("distance");
            isLive = getArguments().getBoolean("isLive");
            isLivePreview = getArguments().getBoolean("isLivePreview");
            genseeUid = getArguments().getLong("gensee_uid");
            liveSource = getArguments().getString("livesource");
            nickName = getArguments().getString("liveNickName");
            icon = getArguments().getString("icon");
            channelNumber = getArguments().getString("channelnumber");
            roomId = getArguments().getString("roomid");
            title = getArguments().getString("title");
            beginTime = getArguments().getString("begintime");
            endTime = getArguments().getString("endtime");
            isBuy = getArguments().getBoolean("isBuy", false);
            commodityId = getArguments().getString("commodityId");
            courseId = getArguments().getString("courseId");
            banxing = getArguments().getString("banxing");
            isAudition = getArguments().getBoolean("audition", false);
            // Keeps the first four characters. For example, "Algebra Live" becomes "Alge". This is
            // the name used if initChat has to create the group.
            if (title.length() > 4) {
                title = title.substring(0, 4);
            }
        }
        // Publishes this instance through a static holder field.
        ChatFragmentHolder.instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat,
                container, false);
        bindViews(view);
        // Live or preview starts the IM sequence at requestChatRoomToken. A replay loads server
        // chat logs only for liveSource "1" or "3"; any other source loads nothing.
        if (isLive || isLivePreview) {
            requestChatRoomToken();
        } else if (!isLive && !isLivePreview) {
            if (("1".equals(liveSource) || "3".equals(liveSource))) {
                loadChatLogs();
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(this);
        // Clearing the static list here also empties it for any other ChatFragment instance.
        receivedMessages.clear();
        // Leaves the group and logs out only for the IM modes, only with a non-empty roomId, and
        // only while an IM user is logged in.
        if ((isLive || isLivePreview) && !"".equals(roomId) && TIMManager.getInstance().getLoginUser() != null) {
            TIMGroupManager.getInstance().quitGroup(roomId, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                    AppLog.logError(tag, "quitGroup onError code: " + i + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    AppLog.logError(tag, "quitGroup onSuccess");
                }
            });
            TIMManager.getInstance().logout(null);
        }
        if (handler != null) {
            // Drops queued handler messages and posts, such as row additions or message 7, so they
            // do not run against a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {

        for (TIMMessage timMessage : msgs) {
            // Accepts only group messages whose conversation peer matches this room. Anything else
            // is logged and skipped.
            if (TextUtils.equals(getConversation2().getPeer(), timMessage.getConversation().getPeer())
                    && timMessage.getConversation().getType() == TIMConversationType.Group) {

                // 在此处处理新消息
                if (timMessage.isSelf()) {
                    // Own messages are only logged, because appendOwnMessage already added them
                    // after sending succeeded.
                    AppLog.warn(tag, "onNewMessages ： 收到新消息，来自聊天室id----->" + timMessage.getConversation().getPeer() + "----->" + extractMessageText(timMessage));
                } else {
                    // Messages from this one fixed sender ID are read as JSON commands through
                    // handleCustomMessage. All other senders become plain chat rows.
                    if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", timMessage.getSender())) {
                        String contentStr = extractMessageText(timMessage);
                        handleCustomMessage(contentStr, timMessage);
                    } else {
                        receivedMessages.add(timMessage);
                        addMessageToAdapter(chatAdapter, timMessage, false);

                    }
                    AppLog.warn(tag, "onNewMessages ： 收到别人的新消息，来自聊天室id----->" + timMessage.getConversation().getPeer() + "----->" + extractMessageText(timMessage));
                }

            } else {
                AppLog.warn(tag, "onNewMessages ： 收到新消息，来自聊天室id----->" + timMessage.getConversation().getPeer() + "----->" + extractMessageText(timMessage));

            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // A pull-down refresh starts over at page 1. It turns load-more back on, which an empty
        // page had turned off, and clears the rows before reloading.
        pageIndex = 1;
        otherListView.setPullLoadEnable(true);
        chatAdapter.clear();
        loadChatLogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            // Redraws the rows when the fragment returns to the foreground, for example after the
            // input dialog activity opened by onClick closes.
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOtherMessage(Message msg) {

        super.onOtherMessage(msg);
        switch (msg.what) {
            case 7:
                // Message 7 comes from a successful login in loginIM.
                initChat();
                break;
            case 4883:
                // Message 4883 comes from onJsonResponse after a non-empty page. A replay with
                // liveSource "3" has no adapter yet, so one is created here and attached to
                // chatRoomListView. Source "1" already has its adapter on otherListView.
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(context, ChatFragment.this);
                    chatRoomListView.setAdapter(chatAdapter);
                }
                chatAdapter.setChatlogs(chatLogs);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBusinessError(int requestCode) {

        // Undoes the increment from onLoadMore. For example, a failed request for page 3 sets
        // pageIndex back to 2, so the next pull asks for page 3 again. Page 1 is never lowered.
        if (pageIndex > 1) {
            --pageIndex;
        }
        finishRefresh(false);
        showNetworkError();
    }

    @Override
    public void onRequestFailed(int requestCode) {

        // Same page rollback and indicator reset as onBusinessError, applied to failed requests.
        if (pageIndex > 1) {
            --pageIndex;
        }
        finishRefresh(false);
        showNetworkError();
    }

    /**
     * Posts the user's message to the HTTP chat-log endpoint and shows it locally only when
     * errcode is 0. Errcode 40002 shows the server's errmsg; any other code shows nothing.
     */
    public void sendChatLog(final String content) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("channelnumber", channelNumber);
        map.put("nickname", nickName);
        map.put("chatcontent", content);
        // gensee_uid is sent only when it is positive, which skips both null and the 0 that a
        // missing argument gives.
        if (genseeUid != null && genseeUid > 0) {
            map.put("gensee_uid", genseeUid + "");
        }
        if (!TextUtils.isEmpty(bjyUidValue)) {
            map.put("bjy_uid", bjyUidValue);
        }
        // When no icon was passed in, the account icon is stored in the field, so later calls
        // reuse it without reloading the account.
        if (TextUtils.isEmpty(icon)) {
            icon = App.loadAccount(context).getIcon();
        }
        if (!TextUtils.isEmpty(icon)) {
            map.put("icon", icon);
        }
        map.put("livesource", liveSource);
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl
                        + "/live/addchatlog", "【直播】直播添加聊天记录", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {//发送成功
                                appendOwnMessage(content);
                            } else if (errcode == 40002) {
                                CustomToast.makeToast(context,
                                        errmsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        Toast.makeText(context,
                                R.string.network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 发送聊天室文字消息（由输入弹窗调用），发送成功后显示在自己的消息列表里
     */
    public void sendMessage(final String content) {
        // Sends a single text element to the room's IM conversation and shows it locally only
        // after the SDK reports success. Failures are only logged.
        TIMMessage message = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(content);
        message.addElement(textElem);
        getConversation2().sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                AppLog.warn(tag, "sendMessage ： 发送失败 " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                appendOwnMessage(content);
            }
        });
    }

    public final TIMConversation getConversation2() {


        // Builds the group conversation for roomId on first use, so roomId must already be set.
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
        }
        return conversation;

    }

    /**
     * Joins readable text from every element in order. For example, two text elements "Hi" and "
     * all" give "Hi all", and a message with no elements gives "". Element types not listed add
     * nothing.
     */
    public final String extractMessageText(TIMMessage timMessage) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < timMessage.getElementCount(); ++i) {
            TIMElem elem = timMessage.getElement(i);

            //获取当前元素的类型
            TIMElemType elemType = elem.getType();

            switch (elemType) {
                case Text:
                    //处理文本消息
                    TIMTextElem textElem = (TIMTextElem) elem;
                    builder.append(textElem.getText());
                    break;
                case Face:
                    //处理表情消息
                    TIMFaceElem faceElem = (TIMFaceElem) elem;
                    byte[] faceBytes = faceElem.getData();
                    // A face element adds its data bytes decoded as UTF-8, or nothing when it has
                    // no data.
                    if (faceBytes != null) {
                        String str = new String(faceBytes, Charset.forName("UTF-8"));
                        builder.append(str);
                    }
                    break;
                case GroupSystem:
                    //群内系统消息
                    TIMGroupSystemElem systemElem = (TIMGroupSystemElem) elem;
                    TIMUserProfile timUserProfile = systemElem.getOpUserInfo();
                    String userPro = systemElem.getOpUser();
                    // Uses the operator's profile nickname when a profile is present, and falls
                    // back to the raw operator ID otherwise.
                    if (timUserProfile != null) {
                        userPro = timUserProfile.getNickName();
                    }
                    switch (systemElem.getSubtype()) {
                        //系统消息的子类型
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                            builder.append(userPro).append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            builder.append(userPro).append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            builder.append(userPro).append("被踢出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            builder.append(userPro).append("退出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case ProfileTips:
                    //资料变更关系链变更
                    TIMProfileSystemElem profileSystemElem = (TIMProfileSystemElem) elem;
                    builder.append(profileSystemElem.getFromUser());
                    // Subtype 1 appends the literal constant name after the sender. Other subtypes
                    // give only the sender.
                    if (profileSystemElem.getSubType() == 1) {
                        builder.append(" ").append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                    }
                    break;
                case GroupTips:
                    //群成员变更消息
                    TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) elem;
                    TIMUserProfile timUserProfile2 = tipsElem.getOpUserInfo();
                    String userPro2 = tipsElem.getOpUser();
                    // Same nickname-or-ID fallback as in the group system branch above.
                    if (timUserProfile2 != null) {
                        userPro2 = timUserProfile2.getNickName();
                    }
                    //群成员消息的子类型
                    switch (tipsElem.getTipsType()) {
                        case Join:
                            builder.append(userPro2).append("加入聊天室");
                            break;
                        case Quit:
                            builder.append(userPro2).append("退出聊天室");
                            break;
                        case Kick:
                            builder.append(userPro2).append("被踢出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case Invalid:
                default:
                    //未知元素类型
                    break;
            }
        }
        return builder.toString();
    }

    @Override
    public void onJsonResponse(JSONObject jsonObject, int requestCode) throws Exception {
        switch (requestCode) {
            case 4883: //直播获取聊天记录
                // Page reply for loadChatLogs. A non-zero errcode does nothing here: the
                // indicators keep running and pageIndex is not rolled back.
                int responseStatus = jsonObject.optInt("errcode");
                if (responseStatus == 0) {
                    finishRefresh(true);
                    Type listType = new TypeToken<List<Chatlog>>() {
                    }.getType();
                    // Replaces chatLogs with only this page. A non-empty page reaches the adapter
                    // through handler message 4883.
                    chatLogs = new Gson().fromJson(jsonObject.optString("chatloglist"), listType);
                    if (chatLogs.size() > 0) {
                        handler.obtainMessage(4883).sendToTarget();
                    } else {
                        // An empty page turns off pull-up loading. That marks the end of history
                        // until onRefresh turns it back on.
                        otherListView.setPullLoadEnable(false);
                    }
                }
                break;
            case 4886:
                if (jsonObject.optInt("errcode") == 0) {
                    // Stores saler_uid and then starts the token request, which begins the same
                    // login sequence onCreateView uses for live sessions.
                    salerUid = jsonObject.getString("saler_uid");
                    requestChatRoomToken();
                }
                break;
            default:
                super.onJsonResponse(jsonObject, requestCode);
                break;
        }
    }

    /**
     * 从服务器加载历史消息
     *
     * @param msg 消息
     */
    public void loadHistoryMessages(TIMMessage msg) {

        // Asks the conversation for up to 200 messages. Both callers in this class pass null as
        // the starting message.
        getConversation2().getMessage(200, msg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> msgs) {

                //获取此会话的消息
                if (chatAdapter != null) {
                    for (TIMMessage timMessage : msgs) {

                        // Unlike onNewMessages, history drops messages from the fixed command
                        // sender instead of running them as commands.
                        if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", timMessage.getSender())) {
                            continue;
                        } else {
                            receivedMessages.add(timMessage);
                            addMessageToAdapter(chatAdapter, timMessage, false);
                        }
                    }
                    // Runs only if the adapter already has rows. It then moves the list to the
                    // position equal to the number of fetched messages; for example, 30 messages
                    // selects row 30.
                    if (chatAdapter.getCount() != 0) {
                        chatAdapter.notifyDataSetChanged();
                        chatRoomListView.setSelection(msgs.size());
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {//获取消息失败
                //接口返回了错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 含义请参见错误码表
                AppLog.logError(tag, "get message failed. code: " + code + " errmsg: " + desc);
            }
        });
    }

    /**
     * 从服务器请求聊天记录（直播）
     */
    public final void loadChatLogs() {

        // Requests one page of stored chat for this channel and time window, using pageIndex and
        // pageSize (50 by default). The reply is handled under request code 4883 in
        // onJsonResponse.
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("begintime", beginTime);
        map.put("endtime", endTime);
        map.put("channelnumber", channelNumber);
        map.put("module", "26");
        map.put("pageindex", String.valueOf(pageIndex));
        map.put("pagesize", String.valueOf(pageSize));

        sendRequest(App.apiBaseUrl + "/live/getchatlog",
                "【直播】直播删除聊天记录", map, 4883, true, false);
    }

}

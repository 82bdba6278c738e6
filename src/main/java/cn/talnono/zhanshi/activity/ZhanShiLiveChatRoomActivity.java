/*
 * Two services run side by side. The Gensee Player joins the class, feeds the video and slide
 * fragments, and reports back through the OnPlayListener callbacks. Tencent IM carries the chat
 * through the one group conversation named by chatRoomId. Chat lines from history, from other
 * members and from the user's own sends all pass through convertMessage into the adapter and are
 * kept in the static chatMessages list. Callbacks from both services are moved onto the UI thread
 * before they touch views.
 */
package cn.talnono.zhanshi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.player.Player;
import com.prisavan.App;
import com.prisavan.bean.ReplayCourse;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import app.ui.CustomToast;
import chat.LiveChatAdapter;
import cn.talnono.R;
import cn.talnono.domain.ChatBoxes;
import cn.talnono.domain.LiveCourse;
import cn.talnono.main.BaseActivity;
import playback.PptFragment;
import playback.VideoFragment;

/**
 * A ZhanShi (Gensee) live class: joins the class on the Gensee site with the number and student token the course
 * list hands over ("number", "studentClientToken", "domain", "serviceType", "uid"; the class in "data"), shows its
 * video and slides, and the class's chat room (the IM group named by the class's chat-room id): history, new lines,
 * the user's own lines. The chat list's "load more" asks for the lines before the oldest shown
 * ({@link #loadHistoryMessages}).
 */
public class ZhanShiLiveChatRoomActivity extends BaseActivity implements Player.OnPlayListener, TIMMessageListener {
    /** The room's messages loaded or received, oldest first as loaded. */
    public static List<TIMMessage> chatMessages = new ArrayList<>();

    /**
     * Created in onCreate before the fragments, which are handed this same instance, and released
     * in onDestroy.
     */
    private Player player;
    private LiveChatAdapter chatAdapter;
    private ListView chatListView;
    private TextView stateView;
    private EditText inputText;
    private String title = "";
    /**
     * Both title and chatRoomId stay empty when "data" is neither a LiveCourse nor a ReplayCourse.
     * chatRoomId names the group that every chat call uses.
     */
    private String chatRoomId = "";
    /**
     * Built lazily by getConversation, after onCreate has set chatRoomId.
     */
    private TIMConversation conversation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_zhanshi_chat_room);
        Serializable data = getIntent().getSerializableExtra("data");
        if (data instanceof LiveCourse) {
            title = ((LiveCourse) data).getTitle();
            chatRoomId = ((LiveCourse) data).getChatroomid();
        } else if (data instanceof ReplayCourse) {
            title = ((ReplayCourse) data).getTitle();
            chatRoomId = ((ReplayCourse) data).getChatroomid();
        }
        ((TextView) findViewById(R.id.zhanshi_room_title)).setText(title);
        stateView = (TextView) findViewById(R.id.zhanshi_room_state);
        stateView.setText("正在进入直播...");
        findViewById(R.id.videocontroller).setVisibility(View.GONE);
        chatListView = (ListView) findViewById(R.id.zhanshi_chat_list);
        inputText = (EditText) findViewById(R.id.zhanshi_chat_input);
        findViewById(R.id.zhanshi_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChat();
            }
        });

        // The player must exist before the fragments are added, since both take it in their
        // constructors, and before join is called.
        player = new Player();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.videoframelayout, new VideoFragment(player))
                .add(R.id.pptframelayout, new PptFragment(player))
                .commit();
        // join reports back through onJoin, onErr and the other callbacks below. The chat room is
        // joined right after, whatever the outcome of the class join.
        player.join(appContext, buildInitParam(), this);
        joinChatRoom();
    }

    private InitParam buildInitParam() {
        InitParam initParam = new InitParam();
        initParam.setDomain(getIntent().getStringExtra("domain"));
        initParam.setNumber(getIntent().getStringExtra("number"));
        initParam.setNickName(App.loadAccount(appContext).getNickname());
        initParam.setJoinPwd(getIntent().getStringExtra("studentClientToken"));
        // Any serviceType other than "meeting", null included, joins as training.
        initParam.setServiceType("meeting".equals(getIntent().getStringExtra("serviceType")) ? ServiceType.ST_MEETING
                : ServiceType.ST_TRAINING);
        String uid = getIntent().getStringExtra("uid");
        // Only an all-digit uid is passed on: "10086" becomes 10086L, while null, "" or "u1" leave
        // the user id unset.
        if (uid != null && uid.matches("\\d+")) {
            initParam.setUserId(Long.parseLong(uid));
        }
        return initParam;
    }

    private TIMConversation getConversation() {
        // Cached, so the history, send and new-message paths share one conversation object for the
        // room.
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomId);
        }
        return conversation;
    }

    private void joinChatRoom() {
        // The list is static and outlives earlier rooms, so it is emptied before this room's lines
        // go in.
        chatMessages.clear();
        chatAdapter = new LiveChatAdapter(this);
        // Reads the saved useSystemDefault flag, which is false when it was never saved, before
        // the adapter is attached to the list.
        chatAdapter.setUseSystemDefault(getSharedPreferences("RECENT_EMOJI", Context.MODE_PRIVATE)
                .getBoolean("useSystemDefault", false));
        chatListView.setAdapter(chatAdapter);
        // History is loaded on both outcomes, so a failed join request still leads to a request
        // for the room's past lines.
        TIMGroupManager.getInstance().applyJoinGroup(chatRoomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String s) {
                loadHistoryMessages(null);
            }

            @Override
            public void onSuccess() {
                loadHistoryMessages(null);
            }
        });
        // From here on, live lines arrive through onNewMessages. The listener is removed in
        // onDestroy.
        TIMManager.getInstance().addMessageListener(this);
    }

    /** Loads up to 20 lines sent before the given one (the latest ones when null) into the list. */
    public void loadHistoryMessages(TIMMessage before) {
        // Both callbacks hop to the UI thread with runOnUiThread before they touch the list, the
        // adapter or a toast.
        getConversation().getMessage(20, before, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(final List<TIMMessage> msgs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (TIMMessage msg : msgs) {
                            // Each line is put at the front, so a returned batch [a, b, c] ends as
                            // [c, b, a] ahead of the lines already held.
                            chatMessages.add(0, msg);
                            chatAdapter.insertBox(convertMessage(msg), false);
                        }
                        // The list is refreshed once, after the whole batch has been inserted.
                        chatAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "聊天记录加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (final TIMMessage msg : list) {
            // Only lines of this room's group that come from other users are taken. The user's own
            // lines are added by sendChat once the send succeeds, so they are not added twice.
            if (msg.getConversation().getType() == TIMConversationType.Group
                    && TextUtils.equals(chatRoomId, msg.getConversation().getPeer()) && !msg.isSelf()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // New lines go at the end, unlike history, which goes at the front.
                        chatMessages.add(msg);
                        chatAdapter.insertBox(convertMessage(msg), true);
                    }
                });
            }
        }
        return false;
    }

    private void sendChat() {
        // The text is trimmed, so a message of only spaces counts as empty and is refused with a
        // toast.
        final String content = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.makeToast(appContext, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        msg.addElement(elem);
        getConversation().sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(final TIMMessage sent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared only after a successful send; on failure the text
                        // stays for another try.
                        inputText.setText("");
                        chatMessages.add(sent);
                        chatAdapter.insertBox(convertMessage(sent), true);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private ChatBoxes convertMessage(TIMMessage msg) {
        ChatBoxes box = new ChatBoxes();
        String nickname;
        String icon = null;
        // The user's own lines take their name and icon from the saved account instead of a sender
        // profile.
        if (msg.isSelf()) {
            nickname = App.loadAccount(appContext).getNickname();
            icon = App.loadAccount(appContext).getIcon();
        } else {
            TIMUserProfile profile = msg.getSenderProfile();
            // A missing profile gives an empty name, which becomes "游客" below, and no icon.
            nickname = profile == null ? "" : profile.getNickName();
            icon = profile == null ? null : profile.getFaceUrl();
        }
        box.setNickName(TextUtils.isEmpty(nickname) ? "游客" : nickname);
        box.setImageUrl(icon);
        StringBuilder sb = new StringBuilder();
        // Text elements are joined in order, and face elements add their data decoded as UTF-8.
        // Elements of any other kind, and faces without data, add nothing, so a line holding none
        // of these gets empty content.
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem instanceof TIMTextElem) {
                sb.append(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem && ((TIMFaceElem) elem).getData() != null) {
                sb.append(new String(((TIMFaceElem) elem).getData(), Charset.forName("UTF-8")));
            }
        }
        box.setContent(sb.toString());
        box.setTimestamp(msg.timestamp());
        return box;
    }

    @Override
    public void onJoin(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText(success ? "直播中" : "进入直播失败");
            }
        });
    }

    @Override
    public void onErr(final int errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Codes 15 and 16 each get their own message; every other code shows the
                // no-network message.
                String msg = errCode == 15 ? "直播编号不存在" : errCode == 16 ? "直播口令错误" : "无网络请检查网络连接";
                CustomToast.makeToast(appContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Leaving the class and the start of video change nothing on screen.
     */
    @Override
    public void onLeave(int reason) {
    }

    @Override
    public void onVideoBegin() {
    }

    @Override
    public void onVideoEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText("直播已结束");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches from IM so this closing screen gets no more onNewMessages calls, then frees the
        // player before the base class's teardown.
        TIMManager.getInstance().removeMessageListener(this);
        player.release();
        super.onDestroy();
    }
}

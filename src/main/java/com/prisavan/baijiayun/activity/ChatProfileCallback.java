/*
 * Receives the result of a Tencent IM user-profile lookup made for one chat message. On success it
 * fills the Chatlog with icon, nickname, content and timestamp, then posts an AppendChatLogTask to
 * the activity's messageHandler. On error it posts a RefreshAdapterTask. The adapter is therefore
 * changed only on the handler's thread, never directly in the callback.
 */
package com.prisavan.baijiayun.activity;

import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.Chatlog;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import chat.list.TeacherChatAdapter;

public class ChatProfileCallback implements TIMValueCallBack<TIMUserProfile> {
    public final BJYLiveChatRoomActivity activity;
    public final TeacherChatAdapter adapter;
    public final boolean flag;
    public final Chatlog chatlog;
    public final TIMMessage message;

    public ChatProfileCallback(BJYLiveChatRoomActivity activity, TeacherChatAdapter adapter, TIMMessage message, Chatlog chatlog, boolean flag) {
        this.activity = activity;
        this.adapter = adapter;
        this.message = message;
        this.chatlog = chatlog;
        this.flag = flag;
    }

    @Override
    public void onError(int code, String desc) {
        // On failure the chatlog is neither filled nor added; the adapter only redraws its current
        // data.
        this.activity.messageHandler.post(new RefreshAdapterTask(this));
    }

    @Override
    public void onSuccess(TIMUserProfile profile) {
        String nickname;
        String iconUrl;
        String faceUrl;
        String nickName;
        String displayName;
        // For other users' messages, the name and avatar come from the looked-up profile.
        if (!this.message.isSelf()) {
            String identifier = null;
            if (profile != null) {
                nickName = profile.getNickName();
                faceUrl = profile.getFaceUrl();
                identifier = profile.getIdentifier();
            } else {
                faceUrl = null;
                nickName = "";
            }
            // Any missing or empty nickname is shown as the fixed guest label.
            if (TextUtils.isEmpty(nickName)) {
                nickName = "游客";
            }
            // messages from these fixed accounts are shown as the host
            if (identifier != null && (identifier.equals("A896A3DBB17F42F6") || identifier.equals("014F4E0FB0BA7CB3") || identifier.equals("AAD5DAB6908A11C9") || identifier.equals("01A3DC414A2583B6") || identifier.equals("0FE4C9BFBDB150EB") || identifier.equals("16A7CED5EB64C541") || identifier.equals("91C6F54835DE124E") || identifier.equals("9BD75018B7F03980") || identifier.equals("4D1290D12DE5E11D") || identifier.equals("B0F051FBBA753910") || identifier.equals("E7C4583D78F90064") || identifier.equals("16724682BD964E3A") || identifier.equals("3474A154164B159B") || identifier.equals("462D049EB2338AFA"))) {
                displayName = "主持人";
            } else {
                displayName = nickName;
            }
            iconUrl = faceUrl;
            nickname = displayName;
        } else {
            // For the user's own messages, the name depends on the local account uid. A uid in the
            // same fixed list shows the host label; any other uid, or a null uid, uses the
            // activity's nickname.
            String uid = App.loadAccount(this.activity.context).getUid();
            if (uid != null) {
                if (!uid.equals("A896A3DBB17F42F6") && !uid.equals("014F4E0FB0BA7CB3") && !uid.equals("AAD5DAB6908A11C9") && !uid.equals("01A3DC414A2583B6") && !uid.equals("0FE4C9BFBDB150EB") && !uid.equals("16A7CED5EB64C541") && !uid.equals("91C6F54835DE124E") && !uid.equals("9BD75018B7F03980") && !uid.equals("4D1290D12DE5E11D") && !uid.equals("B0F051FBBA753910") && !uid.equals("E7C4583D78F90064") && !uid.equals("16724682BD964E3A") && !uid.equals("3474A154164B159B") && !uid.equals("462D049EB2338AFA")) {
                    nickname = this.activity.nickname;
                } else {
                    nickname = "主持人";
                }
            } else {
                nickname = this.activity.nickname;
            }
            // Own messages take the avatar from the stored account, not from the profile.
            iconUrl = App.loadAccount(this.activity.context).getIcon();
        }
        this.chatlog.setIcourl(iconUrl);
        this.chatlog.setNickname(nickname);
        // Message text is built by the activity, and the timestamp comes from the message itself.
        this.chatlog.setChatcontent(this.activity.buildMessageText(this.message));
        this.chatlog.setTimestamp(this.message.timestamp());
        // The append is posted only after every chatlog field has been set.
        this.activity.messageHandler.post(new AppendChatLogTask(this));
    }
}

/*
 * Builds a Chatlog for one chat room TIMMessage once the sender's TIMUserProfile lookup answers,
 * then passes it to the TeacherChatAdapter through the activity's messageHandler. A successful
 * lookup fills in name, icon, text from buildMessageText and timestamp, then posts a
 * ChatRoomSendMessageTask. A failed lookup posts only a ChatRoomNotifyAdapterTask and the Chatlog
 * is not added. All fields are set once in the constructor and read by those two tasks.
 */
package com.prisavan.cclive.activity;

import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.Chatlog;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import chat.list.TeacherChatAdapter;

 class ChatRoomProfileCallback implements TIMValueCallBack<TIMUserProfile> {
        final CCLiveChatRoomActivity activity;
        final TeacherChatAdapter adapter;
        final TIMMessage message;
        final Chatlog chatlog;
        /**
         * Forwarded unchanged to addMessageWithFlag.
         */
        final boolean flag;

        ChatRoomProfileCallback(CCLiveChatRoomActivity activity,
                                TeacherChatAdapter adapter, TIMMessage message,
                                Chatlog chatlog, boolean flag) {
            this.activity = activity;
            this.adapter = adapter;
            this.message = message;
            this.chatlog = chatlog;
            this.flag = flag;
        }

        @Override
        public void onError(int code, String msg) {
            activity.messageHandler.post(new ChatRoomNotifyAdapterTask(this));
        }

        @Override
        public void onSuccess(TIMUserProfile result) {
            String icourl = null;
            String nickname;
            // For someone else's message the profile supplies name, icon and identifier. A null
            // profile leaves the icon null and the name empty.
            if (!message.isSelf()) {
                String uid = null;
                if (result != null) {
                    nickname = result.getNickName();
                    icourl = result.getFaceUrl();
                    uid = result.getIdentifier();
                } else {
                    nickname = "";
                }
                // A missing or empty nickname becomes the fixed guest label before the host check
                // runs.
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "游客";
                }
                // Fourteen fixed identifiers always get the host label. For example, identifier
                // H000000000000010 shows the host label even with a profile nickname set.
                if (uid != null && (uid.equals("H000000000000001") || uid.equals("H000000000000002")
                        || uid.equals("H000000000000003") || uid.equals("H000000000000004")
                        || uid.equals("H000000000000005") || uid.equals("H000000000000006")
                        || uid.equals("H000000000000007") || uid.equals("H000000000000008")
                        || uid.equals("H000000000000009") || uid.equals("H000000000000010")
                        || uid.equals("H000000000000011") || uid.equals("H000000000000012")
                        || uid.equals("H000000000000013") || uid.equals("H000000000000014")
                )) {
                    nickname = "主持人";
                }
            } else {
                // Own messages read the stored account instead of the profile. A listed identifier
                // gets the host label, otherwise the activity's nickName is used, and the account
                // icon is used in both cases.
                String classid = App.loadAccount(activity.context).getUid();
                if (classid != null && (classid.equals("H000000000000001") || classid.equals("H000000000000002")
                        || classid.equals("H000000000000003") || classid.equals("H000000000000004")
                        || classid.equals("H000000000000005") || classid.equals("H000000000000006")
                        || classid.equals("H000000000000007") || classid.equals("H000000000000008")
                        || classid.equals("H000000000000009") || classid.equals("H000000000000010")
                        || classid.equals("H000000000000011") || classid.equals("H000000000000012")
                        || classid.equals("H000000000000013") || classid.equals("H000000000000014")
                )) {
                    nickname = "主持人";
                } else {
                    nickname = activity.nickName;// 发送者就是自己
                }
                icourl = App.loadAccount(activity.context).getIcon();

            }
            chatlog.setIcourl(icourl);
            chatlog.setNickname(nickname);
            chatlog.setChatcontent(activity.buildMessageText(message));// 消息内容
            chatlog.setTimestamp(message.timestamp());
            // The finished entry is added by a task on messageHandler, not inside this callback.
            activity.messageHandler.post(new ChatRoomSendMessageTask(this));
        }
    }

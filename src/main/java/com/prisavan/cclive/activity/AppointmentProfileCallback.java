/*
 * Builds a Chatlog for one TIMMessage once the sender's TIMUserProfile lookup answers, then hands
 * the entry back to the chat adapter. On success it picks a display name and icon, copies the
 * message text and timestamp, and posts an AppointmentSendMessageTask to the activity's
 * messageHandler. On error it posts only an AppointmentNotifyAdapterTask, so the Chatlog is not
 * added. The activity, adapter, message, chatlog and flag are fixed at construction and read later
 * by those tasks.
 */
package com.prisavan.cclive.activity;

import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.Chatlog;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import chat.list.PlaybackChatAdapter;

 class AppointmentProfileCallback implements TIMValueCallBack<TIMUserProfile> {
        final CCAppointmentLiveActivity activity;
        final PlaybackChatAdapter adapter;
        final TIMMessage message;
        final Chatlog chatlog;
        /**
         * Passed unchanged to addMessageWithFlag by AppointmentSendMessageTask.
         */
        final boolean flag;

        AppointmentProfileCallback(CCAppointmentLiveActivity activity,
                                   PlaybackChatAdapter adapter, TIMMessage message,
                                   Chatlog chatlog, boolean flag) {
            this.activity = activity;
            this.adapter = adapter;
            this.message = message;
            this.chatlog = chatlog;
            this.flag = flag;
        }

        @Override
        public void onError(int code, String msg) {
            activity.messageHandler.post(new AppointmentNotifyAdapterTask(this));
        }

        @Override
        public void onSuccess(TIMUserProfile result) {
            String icourl = null;
            String nickname;
            // Another user's message takes its name and icon from the looked-up profile. A null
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
                // An empty or null nickname falls back to the fixed guest label. A later
                // identifier match still overrides it.
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "游客";
                }
                // Any of these fourteen identifiers gets the host label whatever its profile
                // nickname is. For example, identifier H000000000000003 with a nickname set is
                // still shown with the host label.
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
                // Own messages ignore the profile and use the locally stored account. The same
                // fourteen identifiers map to the host label, anything else maps to the activity's
                // nickname, and the icon comes from the account.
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
                    nickname = activity.nickname;// 发送者就是自己
                }
                icourl = App.loadAccount(activity.context).getIcon();
            }
            chatlog.setIcourl(icourl);
            chatlog.setNickname(nickname);
            chatlog.setChatcontent(activity.messageToText(message));// 消息内容
            chatlog.setTimestamp(message.timestamp());
            // Adding the entry is left to a task on messageHandler rather than done inside this
            // callback.
            activity.messageHandler.post(new AppointmentSendMessageTask(this));
        }
    }

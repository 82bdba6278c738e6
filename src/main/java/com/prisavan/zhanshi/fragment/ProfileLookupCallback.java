/*
 * Completes a chat log entry once a user profile lookup returns: it picks the avatar and nickname
 * and fills in the text and timestamp from the message. It then posts an AddMessageRunnable to the
 * fragment's handler. On lookup error it only posts an adapter refresh and leaves the entry
 * unfilled. Accounts in a fixed identifier list are labelled as host instead of by nickname.
 */
package com.prisavan.zhanshi.fragment;

import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.Chatlog;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import adapter.ChatAdapter;

public class ProfileLookupCallback implements TIMValueCallBack<TIMUserProfile> {
    public final ChatFragment chatFragment;
    public final ChatAdapter adapter;
    public final TIMMessage message;
    public final Chatlog chatlog;
    public final boolean scroll;

    @Override
    public void onSuccess(TIMUserProfile timUserProfile) {
        String icon = null;
        String nickName = "";
        String identify = null;
        // For incoming messages the name and avatar come from the looked-up profile; a null
        // profile or an empty nickname falls back to the guest label.
        if (!message.isSelf()) {
            if (timUserProfile != null) {
                nickName = timUserProfile.getNickName();
                icon = timUserProfile.getFaceUrl();//获取头像
                identify = timUserProfile.getIdentifier();//获取用户身份标识
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = "游客";
            }
            if (
                    identify != null && (identify.equals("A896A3DBB17F42F6") || identify.equals("014F4E0FB0BA7CB3")||
                            identify.equals("AAD5DAB6908A11C9")||identify.equals("01A3DC414A2583B6")||identify.equals("0FE4C9BFBDB150EB")||
                            identify.equals("16A7CED5EB64C541")||identify.equals("91C6F54835DE124E")||identify.equals("9BD75018B7F03980")||
                            identify.equals("4D1290D12DE5E11D")||identify.equals("B0F051FBBA753910")||identify.equals("E7C4583D78F90064")||
                            identify.equals("16724682BD964E3A")||identify.equals("3474A154164B159B")||identify.equals("462D049EB2338AFA"))
            ) {// 主持人账号
                nickName = "主持人";
            }
        } else {
            // Own messages ignore the looked-up profile and use the local account instead. They
            // get the host label when its uid is in the same list and the fragment's nickName
            // otherwise, along with the account's stored icon.
            String id = App.loadAccount(chatFragment.context).getUid();
            if (id != null) {
                if (id.equals("A896A3DBB17F42F6") || id.equals("014F4E0FB0BA7CB3")||
                        id.equals("AAD5DAB6908A11C9")||id.equals("01A3DC414A2583B6")||id.equals("0FE4C9BFBDB150EB")||
                        id.equals("16A7CED5EB64C541")||id.equals("91C6F54835DE124E")||id.equals("9BD75018B7F03980")||
                        id.equals("4D1290D12DE5E11D")||id.equals("B0F051FBBA753910")||id.equals("E7C4583D78F90064")||
                        id.equals("16724682BD964E3A")||id.equals("3474A154164B159B")||id.equals("462D049EB2338AFA")) {
                    nickName = "主持人";
                } else {
                    nickName = chatFragment.nickName;
                }
            } else {
                nickName = chatFragment.nickName;
            }
            icon = App.loadAccount(chatFragment.context).getIcon();
        }
        chatlog.setIcourl(icon);//聊天头像
        chatlog.setNickname(nickName);//聊天昵称
        chatlog.setChatcontent(chatFragment.extractMessageText(message));//聊天内容
        chatlog.setTimestamp(message.timestamp());
        // The adapter is changed only inside the posted runnable, on the handler's thread.
        chatFragment.handler.post(new AddMessageRunnable(this));
    }

    @Override
    public void onError(int i, String s) {
        chatFragment.handler.post(new NotifyAdapterRunnable(this));
    }

    public ProfileLookupCallback(ChatFragment chatFragment, ChatAdapter adapter, TIMMessage message, Chatlog chatlog, boolean scroll) {
        this.chatFragment = chatFragment;
        this.adapter = adapter;
        this.message = message;
        this.chatlog = chatlog;
        this.scroll = scroll;
    }
}

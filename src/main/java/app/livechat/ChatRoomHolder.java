/*
 * Holds one static, publicly assignable reference to the live chat room activity.
 */
package app.livechat;

import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;

/**
 * 持有直播聊天室页面的静态引用
 */
public class ChatRoomHolder {

    public static BJYLiveChatRoomActivity activity;
}

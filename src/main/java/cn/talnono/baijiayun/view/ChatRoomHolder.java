package cn.talnono.baijiayun.view;

import cn.talnono.baijiayun.activity.BaiJiaYunLiveChatRoomActivity;

/**
 * The live chat room that is open, so its chat input dialog can send through it and tell it when
 * it closes (one slot: the room that opened last replaces any earlier one).
 */
public class ChatRoomHolder {
    public static BaiJiaYunLiveChatRoomActivity activity;
}

// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk; not served): the share request, to a chat
// (WXSceneSession) or to Moments (WXSceneTimeline).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }
}

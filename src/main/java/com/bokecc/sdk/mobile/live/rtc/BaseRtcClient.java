/*
 * Base for a co-hosting (连麦) client that stores the local and remote renderers given at
 * construction, a listener, and the connection type, which defaults to audio plus video.
 * Connecting, joining, publishing, releasing and switching the connection type are left to
 * subclasses.
 */
package com.bokecc.sdk.mobile.live.rtc;

/**
 * RtcClient基类，连麦客户端
 *
 */
public abstract class BaseRtcClient {

    /** 加入连麦的类型 */
    public static enum RtcConnectType {

        /** 纯音频*/
        AUDIO("audio"),

        /** 音视频*/
        AUDIOVIDEO("audiovideo");

        /**
         * Wire name of the type, "audio" or "audiovideo", returned by getType.
         */
        private String type;

        RtcConnectType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    };

    public RtcClient.RtcClientListener listener;
    /**
     * AUDIOVIDEO until changed. The field is public, and how setConnectType updates it is up to
     * each subclass.
     */
    public RtcConnectType connectType = RtcConnectType.AUDIOVIDEO;
    public CCRTCRender localRender;
    public CCRTCRender remoteRender;

    public BaseRtcClient(CCRTCRender localRender, CCRTCRender remoteRender) {
        this.localRender = localRender;
        this.remoteRender = remoteRender;
    }

    public void setListener(RtcClient.RtcClientListener listener) {
        this.listener = listener;
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void join(String userId, String roomId);

    public abstract void leave(String userId, String roomId);

    public abstract void publish(String roomId);

    public abstract void unpublish(String roomId);

    public abstract void release();

    public abstract void setConnectType(RtcConnectType connectType);
}

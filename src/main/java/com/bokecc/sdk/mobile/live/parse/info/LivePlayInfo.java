/*
 * Holds one play entry as four plain mutable fields: an id, play info, status info and URL info.
 * Each setter stores the reference it is given and each getter returns that same reference, with
 * no checks or defaults, so a field that was never set reads as null.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.pojo.LivePlayStatusInfo;
import com.bokecc.sdk.mobile.live.pojo.LivePlayUrlInfo;
import com.bokecc.sdk.mobile.live.pojo.PlayInfo;

/**
 * Deprecated
 */
@Deprecated
public class LivePlayInfo {
    private String playId;
    private PlayInfo playInfo;
    private LivePlayStatusInfo statusInfo;// 状态信息
    private LivePlayUrlInfo urlInfo;// 播放地址信息

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public LivePlayStatusInfo getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(LivePlayStatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setUrlInfo(LivePlayUrlInfo urlInfo) {
        this.urlInfo = urlInfo;
    }

    public LivePlayUrlInfo getUrlInfo() {
        return urlInfo;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public String getPlayId() {
        return playId;
    }

}

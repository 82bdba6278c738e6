/*
 * Read-only holder of one recording's fields; no setters exist, so the values are fixed once
 * filled.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One watched live-class recording: title, channel, module, cover, duration, watch time and play token.
 */
public class VideoRecording implements Serializable {

    private String title;
    private String channelnumber;
    private String module;
    private String coverurl;
    /**
     * A primitive int, so it reads 0 when the field is never filled.
     */
    private int duration;
    private String addtime;
    private String token;

    public String getTitle() {
        return title;
    }

    public String getChannelnumber() {
        return channelnumber;
    }

    public String getModule() {
        return module;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public int getDuration() {
        return duration;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getToken() {
        return token;
    }
}

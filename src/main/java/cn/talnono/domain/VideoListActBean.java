package cn.talnono.domain;

import java.io.Serializable;

/**
 * One entry of a video list: title, module (the learn type) and term.
 */
public class VideoListActBean implements Serializable {

    private String title;
    private String module;
    private String termid;

    public String getTitle() {
        return title;
    }

    public String getModule() {
        return module;
    }

    public String getTermid() {
        return termid;
    }
}

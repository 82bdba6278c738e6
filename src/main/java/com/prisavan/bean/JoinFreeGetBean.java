/*
 * Carries the text used to share a free-get offer (a title, subtitle, icon and url) plus an
 * errcode and errmsg pair. Each accessor only stores or returns its String with no defaults, so
 * unset fields read as null.
 */
package com.prisavan.bean;

public class JoinFreeGetBean {

    private String freeGetShareTitle;
    private String freeGetShareSubTitle;
    private String freeGetShareIcon;
    /**
     * The url is kept exactly as given; nothing here checks its form or encodes it.
     */
    private String freeGetShareUrl;
    private String errmsg;
    private String errcode;

    public String getFreeGetShareTitle() {
        return freeGetShareTitle;
    }

    public void setFreeGetShareTitle(String freeGetShareTitle) {
        this.freeGetShareTitle = freeGetShareTitle;
    }

    public String getFreeGetShareSubTitle() {
        return freeGetShareSubTitle;
    }

    public void setFreeGetShareSubTitle(String freeGetShareSubTitle) {
        this.freeGetShareSubTitle = freeGetShareSubTitle;
    }

    public String getFreeGetShareIcon() {
        return freeGetShareIcon;
    }

    public void setFreeGetShareIcon(String freeGetShareIcon) {
        this.freeGetShareIcon = freeGetShareIcon;
    }

    public String getFreeGetShareUrl() {
        return freeGetShareUrl;
    }

    public void setFreeGetShareUrl(String freeGetShareUrl) {
        this.freeGetShareUrl = freeGetShareUrl;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }
}

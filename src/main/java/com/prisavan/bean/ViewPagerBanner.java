/*
 * Holds the fields of one banner: an id, title, two image-link fields, urllink, urlType, link,
 * courseid and position. It also holds a nested AppPageBean (adType, module) and a push entry of
 * type ADMData.ListBean.PushBean. isEmptyLink checks only the link field.
 */
package com.prisavan.bean;

import android.text.TextUtils;
import java.io.Serializable;

public class ViewPagerBanner implements Serializable {

    private String id;
    private String title;
    /**
     * imglink and imgLink differ only in case and hold separate values; getImglink and getImgLink
     * read different fields, and only imgLink has a setter.
     */
    private String imglink;
    private String imgLink;
    private String urllink;
    private String urlType;
    private String link;
    private String courseid;
    private String position;
    private AppPageBean appPage;
    private ADMData.ListBean.PushBean push;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImglink() {
        return imglink;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getUrllink() {
        return urllink;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getLink() {
        return link;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getPosition() {
        return position;
    }

    public AppPageBean getAppPage() {
        return appPage;
    }

    public ADMData.ListBean.PushBean getPush() {
        return push;
    }

    /**
     * True when the banner carries no link (a mini-program banner then has nowhere to go).
     */
    public boolean isEmptyLink() {
        // TextUtils.isEmpty is true for both null and "", so either counts as no link; urllink is
        // not consulted.
        return TextUtils.isEmpty(link);
    }
    public static class AppPageBean implements Serializable {

        private String adType;
        private String module;

        public String getAdType() {
            return adType;
        }

        public String getModule() {
            return module;
        }
    }
}

/*
 * Serializable holder of four Strings (firsttitle, secondtitle, downloadtitle and kpid) with plain
 * accessors and no checks. All four start null, and without a declared serialVersionUID a field
 * change makes earlier serialized copies unreadable.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class ChooseVideoDownBean implements Serializable {
    private String firsttitle;
    private String secondtitle;
    private String downloadtitle;
    private String kpid;

    public String getDownloadtitle() {
        return downloadtitle;
    }

    public void setDownloadtitle(String downloadtitle) {
        this.downloadtitle = downloadtitle;
    }
    public String getFirsttitle() {
        return firsttitle;
    }

    public void setFirsttitle(String firsttitle) {
        this.firsttitle = firsttitle;
    }

    public String getSecondtitle() {
        return secondtitle;
    }

    public void setSecondtitle(String secondtitle) {
        this.secondtitle = secondtitle;
    }

    public String getKpid() {
        return kpid;
    }

    public void setKpid(String kpid) {
        this.kpid = kpid;
    }
}

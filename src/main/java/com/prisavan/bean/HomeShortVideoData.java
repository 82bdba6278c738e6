/*
 * Carries a paged short-video response: an error code and message, a count, and a list of DataBean
 * items. Each DataBean is a flat record of one video's id, titles, column ids, counters and text
 * fields. Values arrive through setters and leave through plain getters, with one exception:
 * getTimelength builds its text from the integer advoDuration rather than from the timelength
 * field. The wrapper itself is not Serializable, while each DataBean is, so single items can be
 * passed on through Java serialization on their own.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Lacks Serializable, so only the nested items, not this wrapper, can be written through Java
 * serialization.
 */
public class HomeShortVideoData {

    /**
     * Stored separately from data; nothing here checks it against data.size().
     */
    private int count;
    private int errcode;
    private String errmsg;
    /**
     * Null until setData runs or the response supplies it, so callers iterating it must handle
     * null.
     */
    private List<DataBean> data;

    public int getCount() {
        return count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Static nested, so an item can be built and serialized without any outer HomeShortVideoData
     * instance.
     */
    public static class DataBean implements Serializable {

        private String advoCaTime;
        private int advoColumnid1;
        private int advoColumnid2;
        private int advoDevaluation;
        /**
         * The source for getTimelength, e.g. 95 yields "95"; it is 0 when never set.
         */
        private int advoDuration;
        private int advoFlow;
        private String advoGraphic;
        private int advoId;
        private String advoKeyid;
        private String advoKeywords;
        private int advoPopular;
        private int advoStatus;
        private String advoSummary;
        private String advoTitle;
        private int advoTop;
        private String oneLevelName;
        /**
         * Only setTimelength writes this field, and no getter reads it.
         */
        private String timelength;
        private String twoLevelName;

        public String getAdvoCaTime() {
            return advoCaTime;
        }

        public int getAdvoColumnid1() {
            return advoColumnid1;
        }

        public int getAdvoColumnid2() {
            return advoColumnid2;
        }

        public int getAdvoDevaluation() {
            return advoDevaluation;
        }

        public int getAdvoDuration() {
            return advoDuration;
        }

        public int getAdvoFlow() {
            return advoFlow;
        }

        public String getAdvoGraphic() {
            return advoGraphic;
        }

        public int getAdvoId() {
            return advoId;
        }

        public String getAdvoKeyid() {
            return advoKeyid;
        }

        public String getAdvoKeywords() {
            return advoKeywords;
        }

        public int getAdvoPopular() {
            return advoPopular;
        }

        public int getAdvoStatus() {
            return advoStatus;
        }

        public String getAdvoSummary() {
            return advoSummary;
        }

        public String getAdvoTitle() {
            return advoTitle;
        }

        public int getAdvoTop() {
            return advoTop;
        }

        public String getOneLevelName() {
            return oneLevelName;
        }

        public String getTimelength() {
            // Derives from advoDuration, so the result is never null and a missing duration shows
            // as "0".
            return String.valueOf(advoDuration);
        }

        public String getTwoLevelName() {
            return twoLevelName;
        }

        public void setAdvoCaTime(String advoCaTime) {
            this.advoCaTime = advoCaTime;
        }

        public void setAdvoColumnid1(int advoColumnid1) {
            this.advoColumnid1 = advoColumnid1;
        }

        public void setAdvoColumnid2(int advoColumnid2) {
            this.advoColumnid2 = advoColumnid2;
        }

        public void setAdvoDevaluation(int advoDevaluation) {
            this.advoDevaluation = advoDevaluation;
        }

        public void setAdvoDuration(int advoDuration) {
            this.advoDuration = advoDuration;
        }

        public void setAdvoFlow(int advoFlow) {
            this.advoFlow = advoFlow;
        }

        public void setAdvoGraphic(String advoGraphic) {
            this.advoGraphic = advoGraphic;
        }

        public void setAdvoId(int advoId) {
            this.advoId = advoId;
        }

        public void setAdvoKeyid(String advoKeyid) {
            this.advoKeyid = advoKeyid;
        }

        public void setAdvoKeywords(String advoKeywords) {
            this.advoKeywords = advoKeywords;
        }

        public void setAdvoPopular(int advoPopular) {
            this.advoPopular = advoPopular;
        }

        public void setAdvoStatus(int advoStatus) {
            this.advoStatus = advoStatus;
        }

        public void setAdvoSummary(String advoSummary) {
            this.advoSummary = advoSummary;
        }

        public void setAdvoTitle(String advoTitle) {
            this.advoTitle = advoTitle;
        }

        public void setAdvoTop(int advoTop) {
            this.advoTop = advoTop;
        }

        public void setOneLevelName(String oneLevelName) {
            this.oneLevelName = oneLevelName;
        }

        /**
         * Storing a value here leaves getTimelength unchanged, since that getter reads
         * advoDuration.
         */
        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public void setTwoLevelName(String twoLevelName) {
            this.twoLevelName = twoLevelName;
        }
    }
}

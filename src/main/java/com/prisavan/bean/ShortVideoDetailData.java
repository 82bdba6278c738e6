/*
 * Models a response wrapper for one short video's detail: a numeric error code and message around
 * a single DataBean payload. The block comments record sample values whose keys match the field
 * names, showing the expected shape. DataBean carries the video's text, keywords, column ids and
 * counters, with mixed int and String types kept as set. The class converts, validates and derives
 * nothing, so every getter returns exactly what was last set.
 */
package com.prisavan.bean;

public class ShortVideoDetailData {

    /**
     * errcode : 0
     * errmsg : 操作成功
     */

    private DataBean data;
    /**
     * This is an int here, unlike the string error codes in the other beans of this package, so a
     * code such as 0 compares with == rather than equals.
     */
    private int errcode;
    private String errmsg;

    /**
     * Null until setData is called, so callers check it before reading the payload.
     */
    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Being static nested, it can be created without an outer instance and used on its own.
     */
    public static class DataBean {
        /**
         * advoCaTime : 2018-06-12
         * advoColumnid1 : 20
         * advoColumnid2 : 98
         * advoDevaluation : 0
         * advoDuration : 0
         * advoFlow : 0
         * advoId : 34
         * advoKeyid : 6007
         * advoKeywords : 认识,一筹莫展
         * advoPopular : 0
         * advoStatus : 1
         * advoSummary : 无数次在人生的十字路口徘徊焦虑,选择对我来说是如此的难,更让我真实的感到无助。
         * advoText : 无数次在人生的十字路口徘徊焦虑，选择对我来说是如此的难，更让我真实的感到无助。犹记毕业那时，我便纠结于读研还是谋职，人总是在面对无法选择时才会变得不果断，越是思考越会想到问题的另一面，结果就是一筹莫展，耳边总是会响起一句话，出来是要还的啊！最终…
         * advoTitle : 做出对的选择
         * advoTop : 0
         * advoVideoId : 6717
         * twoLevelName : 情感梳理
         * typelevelname : 首席讲师
         */

        private String advoCaTime;
        /**
         * The two column ids are ints, while advoKeyid and advoVideoId below hold numeric-looking
         * sample values in String fields, so mixing them in comparisons needs a conversion.
         */
        private int advoColumnid1;
        private int advoColumnid2;
        private int advoDevaluation;
        /**
         * Duration, flow and popularity counters are 0 when never set, which is also the sample
         * value, so a 0 cannot tell an unset counter from a real zero.
         */
        private int advoDuration;
        private int advoFlow;
        /**
         * Founder user and graphic do not appear in the sample and stay null unless set.
         */
        private String advoFounderUser;
        private String advoGraphic;
        private int advoId;
        private String advoKeyid;
        /**
         * Per the sample, several keywords share one string separated by commas, and nothing here
         * splits them.
         */
        private String advoKeywords;
        private int advoPopular;
        /**
         * advoStatus, like advoTop below, is a plain int whose values this class gives no meaning.
         */
        private int advoStatus;
        /**
         * The sample summary repeats the opening of advoText, but the two fields are set
         * independently and never kept in step.
         */
        private String advoSummary;
        /**
         * Holds the full text as one string with no length limit in this class.
         */
        private String advoText;
        private String advoTitle;
        private int advoTop;
        /**
         * advoUrl and urlname are also missing from the sample and default to null.
         */
        private String advoUrl;
        private String advoVideoId;
        /**
         * Both names appear in the sample as text labels and are stored as received.
         */
        private String twoLevelName;
        private String typelevelname;
        private String urlname;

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

        public String getAdvoFounderUser() {
            return advoFounderUser;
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

        public String getAdvoText() {
            return advoText;
        }

        public String getAdvoTitle() {
            return advoTitle;
        }

        public int getAdvoTop() {
            return advoTop;
        }

        public String getAdvoUrl() {
            return advoUrl;
        }

        public String getAdvoVideoId() {
            return advoVideoId;
        }

        public String getTwoLevelName() {
            return twoLevelName;
        }

        public String getTypelevelname() {
            return typelevelname;
        }

        public String getUrlname() {
            return urlname;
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

        public void setAdvoFounderUser(String advoFounderUser) {
            this.advoFounderUser = advoFounderUser;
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

        public void setAdvoText(String advoText) {
            this.advoText = advoText;
        }

        public void setAdvoTitle(String advoTitle) {
            this.advoTitle = advoTitle;
        }

        public void setAdvoTop(int advoTop) {
            this.advoTop = advoTop;
        }

        public void setAdvoUrl(String advoUrl) {
            this.advoUrl = advoUrl;
        }

        public void setAdvoVideoId(String advoVideoId) {
            this.advoVideoId = advoVideoId;
        }

        public void setTwoLevelName(String twoLevelName) {
            this.twoLevelName = twoLevelName;
        }

        public void setTypelevelname(String typelevelname) {
            this.typelevelname = typelevelname;
        }

        public void setUrlname(String urlname) {
            this.urlname = urlname;
        }
    }
}

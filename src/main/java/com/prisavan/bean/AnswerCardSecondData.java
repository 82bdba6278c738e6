/*
 * Holds a status code and message, a branchque list with no fixed element type, and a list of
 * MainqueBean entries, each carrying its own list of zhishidianBean entries.
 * zhishidianBean.getLastposition turns its stored text into a long; every other accessor passes
 * values through unchanged.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class AnswerCardSecondData implements Serializable {

    private int errcode;
    private String errmsg;

    /**
     * Wildcard-typed, so the element type is not fixed here. Callers reading it must check or cast
     * each element themselves.
     */
    private List<?> branchque;

    private List<MainqueBean> mainque;


    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<?> getBranchque() {
        return branchque;
    }

    public List<MainqueBean> getMainque() {
        return mainque;
    }


    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setBranchque(List<?> branchque) {
        this.branchque = branchque;
    }


    public void setMainque(List<MainqueBean> mainque) {
        this.mainque = mainque;
    }


    public static class MainqueBean {

        private String content;
        private String collectstate;
        private String quetypename;
        private String qid;
        private String enginemode;
        private String fenzhi;
        private String statistics;
        private String questionvideo;
        private String notecontent;

        /**
         * Null until setZhishidian runs. The same list object that was passed in is kept and
         * handed back, not a copy.
         */
        private List<zhishidianBean> zhishidian;

        public String getContent() {
            return content;
        }

        public String getCollectstate() {
            return collectstate;
        }

        public String getQuetypename() {
            return quetypename;
        }

        public String getQid() {
            return qid;
        }

        public String getEnginemode() {
            return enginemode;
        }

        public String getFenzhi() {
            return fenzhi;
        }

        public String getStatistics() {
            return statistics;
        }

        public String getQuestionvideo() {
            return questionvideo;
        }

        public String getNotecontent() {
            return notecontent;
        }


        /**
         * Returns the stored list typed as List<?>. Elements are whatever setZhishidian stored, so
         * callers cast them to zhishidianBean to reach getLastposition.
         */
        public List<?> getZhishidian() {
            return zhishidian;
        }


        public void setContent(String content) {
            this.content = content;
        }

        public void setCollectstate(String collectstate) {
            this.collectstate = collectstate;
        }

        public void setQuetypename(String quetypename) {
            this.quetypename = quetypename;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public void setEnginemode(String enginemode) {
            this.enginemode = enginemode;
        }

        public void setFenzhi(String fenzhi) {
            this.fenzhi = fenzhi;
        }

        public void setStatistics(String statistics) {
            this.statistics = statistics;
        }

        public void setQuestionvideo(String questionvideo) {
            this.questionvideo = questionvideo;
        }

        public void setNotecontent(String notecontent) {
            this.notecontent = notecontent;
        }

        public void setZhishidian(List<zhishidianBean> zhishidian) {
            this.zhishidian = zhishidian;
        }
    }

    public static class zhishidianBean {

        private String videocode;
        private String vid;
        /**
         * Kept as text, and only the getter converts it. An unparsable value is stored without
         * complaint and shows up as 0 on read.
         */
        private String lastposition;
        private String knowpoint;
        private String knowpointcode;


        // 0 when the stored position is empty or not a number
        public long getLastposition() {
            // The setter takes a String but this getter returns a long, so values do not
            // round-trip: setting "abc" reads back 0.
            try {
                // The Long from Long.valueOf is unboxed to long, so "3600" gives 3600. Text such
                // as " 42" with a leading space, "12.5", or "9223372036854775808" (one past
                // Long.MAX_VALUE) throws NumberFormatException instead.
                return !TextUtils.isEmpty(lastposition) ? Long.valueOf(lastposition) : 0;
            } catch (Exception e) {
                // The failure is only printed to standard error. Control then reaches the return
                // below, so callers never see an exception.
                e.printStackTrace();
            }
            // Shared fallback for any parse failure; a null or empty value never reaches this line
            // because the ternary above already returns 0.
            return 0;
        }

        public String getKnowpoint() {
            return knowpoint;
        }

        public String getKnowpointcode() {
            return knowpointcode;
        }

        public String getVid() {
            return vid;
        }

        public String getVideocode() {
            return videocode;
        }


        public void setKnowpoint(String knowpoint) {
            this.knowpoint = knowpoint;
        }

        public void setKnowpointcode(String knowpointcode) {
            this.knowpointcode = knowpointcode;
        }


        public void setLastposition(String lastposition) {
            this.lastposition = lastposition;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public void setVideocode(String videocode) {
            this.videocode = videocode;
        }
    }
}

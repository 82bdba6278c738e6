/*
 * Holds, as plain mutable objects, a status code and message, eleven further String values and a
 * list of ListBean entries. Every getter returns what its setter last stored, and no value is
 * parsed or checked. Fields that were never set read null, or 0 for errcode.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Static nested ListBean entries are built separately and attached through setList; the outer
 * object only keeps the list reference.
 */
public class AnswerCardFirstData implements Serializable {

    private int errcode;
    private String errmsg;
    private String remainder;
    private String suff;
    /**
     * Only errcode is an int. interval, loadquestioninterval, timing, wastetime and the rest are
     * Strings stored verbatim, so any caller doing arithmetic on them must parse them itself and
     * handle null.
     */
    private String interval;
    private String paperid;
    private String tid;
    private String loadquestioninterval;
    private String coursename;
    private String unitname;
    private String timing;
    private String kaoqi;
    private String wastetime;

    /**
     * Held by reference and null until setList is called. getList returns the same object, so
     * changes callers make to it show here.
     */
    private List<ListBean> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getRemainder() {
        return remainder;
    }

    public String getSuff() {
        return suff;
    }

    public String getInterval() {
        return interval;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getTid() {
        return tid;
    }

    public String getLoadquestioninterval() {
        return loadquestioninterval;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getUnitname() {
        return unitname;
    }

    public String getTiming() {
        return timing;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public String getWastetime() {
        return wastetime;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }

    public void setSuff(String suff) {
        this.suff = suff;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setLoadquestioninterval(String loadquestioninterval) {
        this.loadquestioninterval = loadquestioninterval;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public void setKaoqi(String kaoqi) {
        this.kaoqi = kaoqi;
    }

    public void setWastetime(String wastetime) {
        this.wastetime = wastetime;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static, so entries are built without an outer instance and attached through setList. All
     * nine of its fields are Strings.
     */
    public static class ListBean {

        /**
         * parentqid and qid are separate values. Nothing here links an entry to another entry in
         * the list by those ids; callers must do any such lookup.
         */
        private String parentqid;
        private String qid;
        private String enginemode;
        private String score;
        private String quetypename;
        private String struct;
        private String answer;
        /**
         * isright is a String rather than a boolean, so callers compare its text, and it is null
         * when never set.
         */
        private String isright;
        private String useranswer;

        public String getParentqid() {
            return parentqid;
        }

        public String getQid() {
            return qid;
        }

        public String getEnginemode() {
            return enginemode;
        }

        public String getScore() {
            return score;
        }

        public String getQuetypename() {
            return quetypename;
        }

        public String getStruct() {
            return struct;
        }

        public String getAnswer() {
            return answer;
        }

        public String getIsright() {
            return isright;
        }

        public String getUseranswer() {
            return useranswer;
        }

        public void setParentqid(String parentqid) {
            this.parentqid = parentqid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public void setEnginemode(String enginemode) {
            this.enginemode = enginemode;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setQuetypename(String quetypename) {
            this.quetypename = quetypename;
        }

        public void setStruct(String struct) {
            this.struct = struct;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setIsright(String isright) {
            this.isright = isright;
        }

        public void setUseranswer(String useranswer) {
            this.useranswer = useranswer;
        }
    }
}

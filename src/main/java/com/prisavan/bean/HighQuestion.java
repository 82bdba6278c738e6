/*
 * Holds two lists, errList and KnowPointList, each paired with an isbuy flag and a validity
 * String, plus an adList and an errcode and errmsg pair. All classes are mutable holders with no
 * logic, so flags, counts and validity stay as text for callers to parse. Java serialization of a
 * HighQuestion also writes adList, so it works only if that list and its ViewPagerBanner elements
 * are serializable.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class HighQuestion implements Serializable{

    private String errListValidity;
    /**
     * KnowPointListValidity and KnowPointList start with a capital, unlike errListValidity and
     * errList; their accessors keep the KnowPoint spelling.
     */
    private String KnowPointListValidity;
    private String isbuyErrList;
    private String isbuyKnowPointList;
    private String errcode;
    private String errmsg;
    /**
     * ViewPagerBanner is used without an import, so it resolves to a type in this same package.
     */
    private List<ViewPagerBanner> adList;
    private List<ErrListBean> errList;
    private List<KnowPointListBean> KnowPointList;

    public List<ViewPagerBanner> getAdList() {
        return adList;
    }

    public List<ErrListBean> getErrList() {
        return errList;
    }

    public String getErrListValidity() {
        return errListValidity;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getIsbuyErrList() {
        return isbuyErrList;
    }

    public String getIsbuyKnowPointList() {
        return isbuyKnowPointList;
    }

    public List<KnowPointListBean> getKnowPointList() {
        return KnowPointList;
    }

    public String getKnowPointListValidity() {
        return KnowPointListValidity;
    }

    public void setAdList(List<ViewPagerBanner> adList) {
        this.adList = adList;
    }

    public void setErrList(List<ErrListBean> errList) {
        this.errList = errList;
    }

    public void setErrListValidity(String errListValidity) {
        this.errListValidity = errListValidity;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setIsbuyErrList(String isbuyErrList) {
        this.isbuyErrList = isbuyErrList;
    }

    public void setIsbuyKnowPointList(String isbuyKnowPointList) {
        this.isbuyKnowPointList = isbuyKnowPointList;
    }

    public void setKnowPointList(List<KnowPointListBean> KnowPointList) {
        this.KnowPointList = KnowPointList;
    }

    public void setKnowPointListValidity(String KnowPointListValidity) {
        this.KnowPointListValidity = KnowPointListValidity;
    }

    /**
     * ErrListBean and KnowPointListBean are Serializable, as HighQuestion is. Java
     * serialization of a HighQuestion therefore covers the elements of these lists.
     */
    public static class ErrListBean implements Serializable {

        private String title;
        private String courseid;
        /**
         * studyNum and questionNum are text, so comparing "9" with "12" as Strings gives the wrong
         * order; parse them first.
         */
        private String studyNum;
        private String questionNum;
        /**
         * errType is the only field ErrListBean does not share with KnowPointListBean; the two
         * types otherwise match field for field.
         */
        private String errType;

        public String getTitle() {
            return title;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getStudyNum() {
            return studyNum;
        }

        public String getQuestionNum() {
            return questionNum;
        }

        public String getErrType() {
            return errType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setStudyNum(String studyNum) {
            this.studyNum = studyNum;
        }

        public void setQuestionNum(String questionNum) {
            this.questionNum = questionNum;
        }

        public void setErrType(String errType) {
            this.errType = errType;
        }
    }

    /**
     * Same shape as ErrListBean except for knowPointType, but a separate type, so lists of the two
     * cannot be swapped.
     */
    public static class KnowPointListBean implements Serializable {

        private String title;
        private String courseid;
        private String studyNum;
        private String questionNum;
        /**
         * knowPointType is free text with no values defined here.
         */
        private String knowPointType;

        public String getTitle() {
            return title;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getStudyNum() {
            return studyNum;
        }

        public String getQuestionNum() {
            return questionNum;
        }

        public String getKnowPointType() {
            return knowPointType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setStudyNum(String studyNum) {
            this.studyNum = studyNum;
        }

        public void setQuestionNum(String questionNum) {
            this.questionNum = questionNum;
        }

        public void setKnowPointType(String knowPointType) {
            this.knowPointType = knowPointType;
        }
    }
}

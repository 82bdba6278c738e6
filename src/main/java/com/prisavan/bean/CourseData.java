/*
 * Carries one course-status payload: flags such as isBuy, isShowDayExam, isShowLiveYx and
 * isShowSignIn, counters and time lengths, plus an errcode and errmsg. Each value is exposed
 * through a plain getter and setter, with no derived logic or validation.
 */
package com.prisavan.bean;

public class CourseData {
    /**
     * Every field except errcode is a String, so flags and counts arrive as text and an absent
     * value reads as null; callers compare strings rather than booleans or numbers.
     */
    private String isBuy;
    private String shuatiCount;

    private String examDay;
    private String accuracy;
    private String isShowDayExam;
    private String isStudyDayExam;
    /**
     * This is the only primitive field. When never set it reads as 0 rather than null, so an unset
     * code cannot be told apart from a stored 0.
     */
    private int errcode;
    private String errmsg;
    private String isShowLiveYx;
    private String isStudyLiveYx;
    /**
     * Both lengths are kept as the given text, with no unit or parsing applied here.
     */
    private String liveTimeLength;
    private String vodTimeLength;
    // 签到入口相关参数
    private String isShowSignIn, isSignIn;
    private String isSignAgreetment;


    public String getAccuracy() {
        return accuracy;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getExamDay() {
        return examDay;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsShowDayExam() {
        return isShowDayExam;
    }

    public String getIsShowLiveYx() {
        return isShowLiveYx;
    }

    public String getIsShowSignIn() {
        return isShowSignIn;
    }

    public String getIsSignAgreetment() {
        return isSignAgreetment;
    }

    public String getIsSignIn() {
        return isSignIn;
    }

    public String getIsStudyDayExam() {
        return isStudyDayExam;
    }

    public String getIsStudyLiveYx() {
        return isStudyLiveYx;
    }

    public String getLiveTimeLength() {
        return liveTimeLength;
    }

    public String getShuatiCount() {
        return shuatiCount;
    }

    public String getVodTimeLength() {
        return vodTimeLength;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Takes a primitive int, so there is no way to clear the code back to an unset state.
     */
    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setExamDay(String examDay) {
        this.examDay = examDay;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsShowDayExam(String isShowDayExam) {
        this.isShowDayExam = isShowDayExam;
    }

    public void setIsShowLiveYx(String isShowLiveYx) {
        this.isShowLiveYx = isShowLiveYx;
    }

    public void setIsShowSignIn(String isShowSignIn) {
        this.isShowSignIn = isShowSignIn;
    }

    public void setIsSignAgreetment(String isSignAgreetment) {
        this.isSignAgreetment = isSignAgreetment;
    }

    public void setIsSignIn(String isSignIn) {
        this.isSignIn = isSignIn;
    }

    public void setIsStudyDayExam(String isStudyDayExam) {
        this.isStudyDayExam = isStudyDayExam;
    }

    public void setIsStudyLiveYx(String isStudyLiveYx) {
        this.isStudyLiveYx = isStudyLiveYx;
    }

    public void setLiveTimeLength(String liveTimeLength) {
        this.liveTimeLength = liveTimeLength;
    }

    public void setShuatiCount(String shuatiCount) {
        this.shuatiCount = shuatiCount;
    }

    public void setVodTimeLength(String vodTimeLength) {
        this.vodTimeLength = vodTimeLength;
    }

}

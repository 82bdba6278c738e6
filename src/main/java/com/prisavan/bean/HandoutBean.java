/*
 * Holds one record of String fields, an errcode and errmsg pair, and two nested objects, with
 * plain accessors and no logic. It is not Serializable. ParametersBean and EvaluationDetailBean
 * declare no members, so getParameters() and getEvaluationDetail() return either null or an object
 * that carries no data.
 */
package com.prisavan.bean;

public class HandoutBean {

    private String cover;
    /**
     * isEvaluation and isfree are text flags with no encoding defined here, so any check on them
     * compares Strings.
     */
    private String isEvaluation;
    /**
     * lastposition and timelength are Strings with no unit or parsing here; arithmetic on them
     * needs conversion first.
     */
    private String lastposition;
    private String lecturenotes;
    private ParametersBean parameters;
    private String timelength;
    private String videocode;
    private String videosource;
    private String name;
    private String isfree;
    private EvaluationDetailBean evaluationDetail;
    private String errcode;
    private String errmsg;

    public String getCover() {
        return cover;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public EvaluationDetailBean getEvaluationDetail() {
        return evaluationDetail;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public String getIsfree() {
        return isfree;
    }

    public String getLastposition() {
        return lastposition;
    }

    public String getLecturenotes() {
        return lecturenotes;
    }

    public String getName() {
        return name;
    }

    public ParametersBean getParameters() {
        return parameters;
    }

    public String getTimelength() {
        return timelength;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getVideosource() {
        return videosource;
    }


    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setEvaluationDetail(EvaluationDetailBean evaluationDetail) {
        this.evaluationDetail = evaluationDetail;
    }

    public void setIsEvaluation(String isEvaluation) {
        this.isEvaluation = isEvaluation;
    }

    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public void setLecturenotes(String lecturenotes) {
        this.lecturenotes = lecturenotes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    public void setTimelength(String timelength) {
        this.timelength = timelength;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public void setVideosource(String videosource) {
        this.videosource = videosource;
    }

    /**
     * Has no fields, so it holds no values beyond its presence.
     */
    public static class ParametersBean {
    }

    /**
     * Empty like ParametersBean.
     */
    public static class EvaluationDetailBean {
    }
}

/*
 * Holds a single entry in full. It has the same text, date, visit, label, period, audio, and H5
 * and mini-program title and thumbnail fields as EveningPaper.EveningList, plus its own error code
 * and message, but no playing flag.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * The class is top-level, so unlike EveningList it can be created and serialized without any
 * enclosing object.
 */
public class EveningPaperDetailBean implements Serializable{

    private String appletsSubThumbnail;
    private String h5Title;
    private String appletsTitle;
    private String date;
    private String period;
    private String id;
    private String h5SubThumbnail;
    private String visits;
    private String label;
    /**
     * The field is named content here, where EveningList spells its counterpart countent.
     */
    private String content;
    private String audioMaterial;
    private String title;
    private String h5Subtitle;
    /**
     * lastposition and audioTime are Strings, so any arithmetic on a playback position needs
     * parsing first and must allow for null.
     */
    private String lastposition;
    private String audioTime;
    /**
     * This int reads 0 when nothing was set, while errmsg stays null in that case.
     */
    private int errcode;
    private String errmsg;
    /**
     * The field is a String rather than a boolean. The values that mark an upload come from
     * whatever fills this object, and nothing here checks them.
     */
    private String isUploadAudio;

    public String getAppletsSubThumbnail() {
        return appletsSubThumbnail;
    }

    public void setAppletsSubThumbnail(String appletsSubThumbnail) {
        this.appletsSubThumbnail = appletsSubThumbnail;
    }

    public String getH5Title() {
        return h5Title;
    }

    public void setH5Title(String h5Title) {
        this.h5Title = h5Title;
    }

    public String getAppletsTitle() {
        return appletsTitle;
    }

    public void setAppletsTitle(String appletsTitle) {
        this.appletsTitle = appletsTitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getH5SubThumbnail() {
        return h5SubThumbnail;
    }

    public void setH5SubThumbnail(String h5SubThumbnail) {
        this.h5SubThumbnail = h5SubThumbnail;
    }

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioMaterial() {
        return audioMaterial;
    }

    public void setAudioMaterial(String audioMaterial) {
        this.audioMaterial = audioMaterial;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getH5Subtitle() {
        return h5Subtitle;
    }

    public void setH5Subtitle(String h5Subtitle) {
        this.h5Subtitle = h5Subtitle;
    }

    public String getLastposition() {
        return lastposition;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getIsUploadAudio() {
        return isUploadAudio;
    }

    public void setIsUploadAudio(String isUploadAudio) {
        this.isUploadAudio = isUploadAudio;
    }
}

/*
 * Holds the data for one video item as strings, an error code and message, and a nested
 * EvaluationDetailBean that in turn holds an EvaluationBean of int counters. getLastposition is
 * the only accessor with logic: it turns the stored text into a long and falls back to 0, while
 * the setter keeps the raw text. All three classes implement Serializable, which is needed because
 * serializing this object also writes the nested beans it references.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class MotionVideoData implements Serializable {

    private EvaluationDetailBean evaluationDetail;
    /**
     * The name starts with a capital letter, so its setter assigns it without this, because the
     * parameter name differs in case.
     */
    private String VideoListsId;
    private String videocode;
    private String roomid;
    private String startTime;
    private String channelnumber;
    private String endTime;
    private String timelength;
    private String title;
    private String errmsg;
    private int errcode;
    private String cover;
    private String lastposition;
    private String isfree;
    private String kejianurl;
    private String videosource;
    private String isEvaluation;
    /**
     * Returns a long while setLastposition takes text. Null or empty text gives 0 without parsing,
     * and "1500" gives 1500. Text that is not a whole number, such as "12.5" or "abc", or a number
     * past the long range makes Long.valueOf throw NumberFormatException; the exception is caught
     * and printed, and 0 is returned. A result of 0 therefore stands for a stored zero as well as
     * for empty or unparsable text.
     */
    public long getLastposition() {
        try {
            // In the else branch the int 0 is widened to long and the Long from valueOf is
            // unboxed, so the expression yields a primitive long.
            return !TextUtils.isEmpty(lastposition) ? Long.valueOf(lastposition) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getChannelnumber() {
        return channelnumber;
    }

    public String getCover() {
        return cover;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getErrcode() {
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

    public String getKejianurl() {
        return kejianurl;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTimelength() {
        return timelength;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoListsId() {
        return VideoListsId;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getVideosource() {
        return videosource;
    }

    public void setChannelnumber(String channelnumber) {
        this.channelnumber = channelnumber;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setErrcode(int errcode) {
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

    public void setKejianurl(String kejianurl) {
        this.kejianurl = kejianurl;
    }

    public void setLastposition(String lastposition) {
        this.lastposition = lastposition;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTimelength(String timelength) {
        this.timelength = timelength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoListsId(String videoListsId) {
        VideoListsId = videoListsId;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public void setVideosource(String videosource) {
        this.videosource = videosource;
    }

    /**
     * Static nested, so it can be built without a MotionVideoData. It bundles teacher strings with
     * one EvaluationBean, which stays null until setEvaluation is called.
     */
    public static class EvaluationDetailBean implements Serializable {

        private String teacherIcon;
        private String teacherDetail;
        private String teacherName;
        private String teacherid;
        private String mainspeak;
        private EvaluationBean evaluation;

        public EvaluationBean getEvaluation() {
            return evaluation;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public String getTeacherDetail() {
            return teacherDetail;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setEvaluation(EvaluationBean evaluation) {
            this.evaluation = evaluation;
        }

        public void setMainspeak(String mainspeak) {
            this.mainspeak = mainspeak;
        }

        public void setTeacherDetail(String teacherDetail) {
            this.teacherDetail = teacherDetail;
        }

        public void setTeacherIcon(String teacherIcon) {
            this.teacherIcon = teacherIcon;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        /**
         * All fields except teacherid are ints, so each reads 0 until set. Nothing here relates
         * them to one another or checks their range.
         */
        public static class EvaluationBean implements Serializable {
            private int xing5;
            private int xing3;
            private int xing4;
            private int xing1;
            private int avgXing;
            private int xing2;
            private String teacherid;
            private int xing;

            public int getAvgXing() {
                return avgXing;
            }

            public String getTeacherid() {
                return teacherid;
            }

            public int getXing() {
                return xing;
            }

            public int getXing1() {
                return xing1;
            }

            public int getXing2() {
                return xing2;
            }

            public int getXing3() {
                return xing3;
            }

            public int getXing4() {
                return xing4;
            }

            public int getXing5() {
                return xing5;
            }

            public void setAvgXing(int avgXing) {
                this.avgXing = avgXing;
            }

            public void setTeacherid(String teacherid) {
                this.teacherid = teacherid;
            }

            public void setXing(int xing) {
                this.xing = xing;
            }

            public void setXing1(int xing1) {
                this.xing1 = xing1;
            }

            public void setXing2(int xing2) {
                this.xing2 = xing2;
            }

            public void setXing3(int xing3) {
                this.xing3 = xing3;
            }

            public void setXing4(int xing4) {
                this.xing4 = xing4;
            }

            public void setXing5(int xing5) {
                this.xing5 = xing5;
            }
        }
    }
}

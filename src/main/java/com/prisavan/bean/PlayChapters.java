/*
 * Holds a set of plain mutable properties: strings for the video, notes, name and error fields,
 * plus two nested objects. The nested static classes form a chain: PlayChapters holds an
 * EvaluationDetailBean, which holds an EvaluationBean. Every class in that chain implements
 * Serializable, so a whole instance can go through Java serialization. No accessor validates or
 * converts anything, and each getter returns the field as last set, or null until a setter runs.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * members makes previously serialized instances fail to deserialize.
 */
public class PlayChapters implements Serializable {
    private String videocode;
    private String videosource;
    private String timelength;
    private String cover;
    private String lecturenotes;
    /**
     * Null unless set; when set, its nested EvaluationBean is serialized along with it.
     */
    private EvaluationDetailBean evaluationDetail;
    /**
     * Kept as a String, not a boolean; no parsing happens in this class.
     */
    private String isfree;
    private String name;
    private ParametersBean parameters;
    /**
     * errcode and errmsg are both plain Strings here, unlike PoseExam and PromotionCenterData,
     * where errcode is an int.
     */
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

    public String getIsfree() {
        return isfree;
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

    public void setIsfree(String isfree) {
        this.isfree = isfree;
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
     * Declares no fields, so an instance carries no data beyond its presence; it is Serializable
     * so that a non-null parameters value does not stop the outer object from being serialized.
     */
    public static class ParametersBean implements Serializable {
    }

    /**
     * Its own teacherid is independent of the one in EvaluationBean; setting one does not update
     * the other.
     */
    public static class EvaluationDetailBean implements Serializable {
        private EvaluationBean evaluation;
        private String mainspeak;
        private String teacherDetail;
        private String teacherIcon;
        private String teacherName;
        private String teacherid;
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
         * Serializable so a PlayChapters with a non-null evaluation can be Java-serialized.
         */
        public static class EvaluationBean implements Serializable {
            /**
             * Every int field here defaults to 0 when never set, so an unset value cannot be told
             * apart from a real zero.
             */
            private int avgXing;
            private String teacherid;

            /**
             * xing and xing1 through xing5 are six separate int values; nothing here ties them
             * together or checks their ranges.
             */
            private int xing;
            private int xing1;
            private int xing2;
            private int xing3;
            private int xing4;
            private int xing5;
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

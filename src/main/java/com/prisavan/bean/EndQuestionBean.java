/*
 * Holds a result with a text error code and message, match and count values, and a nested
 * TeacherInfo with a teacher's contact fields. It only stores and returns what the setters put in,
 * and no field is derived or checked.
 */
package com.prisavan.bean;

public class EndQuestionBean {

    /**
     * errcode is a String here, so success checks compare text.
     */
    private String errcode;
    private String errmsg;
    private String match;
    /**
     * count is text, not a number. Arithmetic on it needs parsing, which throws on null or
     * non-numeric input.
     */
    private String count;
    /**
     * Stays null until setTeacherInfo runs, so callers must check it before reading the teacher's
     * fields.
     */
    private TeacherInfo teacherInfo;
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    /**
     * Non-static inner class: each TeacherInfo holds a hidden reference to its EndQuestionBean and
     * can only be created through an outer instance. Neither class implements Serializable.
     */
    public class TeacherInfo {

        private String weixinimg;
        private String teachername;
        private String qrcode;
        private String tel;
        private String type;

        public String getWeixinimg() {
            return weixinimg;
        }

        public void setWeixinimg(String weixinimg) {
            this.weixinimg = weixinimg;
        }

        public String getTeachername() {
            return teachername;
        }

        public void setTeachername(String teachername) {
            this.teachername = teachername;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Prints all five fields in declaration order, and null values appear as the text null.
         */
        @Override
        public String toString() {
            return "TeacherInfo{" +
                    "weixinimg='" + weixinimg + '\'' +
                    ", teachername='" + teachername + '\'' +
                    ", qrcode='" + qrcode + '\'' +
                    ", tel='" + tel + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}

/*
 * Holds a status pair, an int errcode and errmsg, plus qrcode, teachername and tel, and a nested
 * TeacherInfo object with its own copies of those three names and a weixinimg. All members are
 * plain fields with get and set and no checks; toString renders every field, including the nested
 * object through its own toString.
 */
package com.prisavan.bean;

/**
 * 设置辅导老师
 */
public class Teacher {


    private int errcode;
    private String errmsg;
    private String qrcode;
    private String teachername;
    private String tel;
    /**
     * This type is the member class Teacher.TeacherInfo, which shadows the top-level
     * com.prisavan.bean.TeacherInfo here; the two share only the field name qrcode.
     */
    private TeacherInfo teacherInfo;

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

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    @Override
    public String toString() {
        // Concatenation prints an unset field as null, so toString does not throw on missing
        // members; qrcode and tel appear in full in the output.
        return "Teacher{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", qrcode='" + qrcode + '\'' +
                ", teachername='" + teachername + '\'' +
                ", tel='" + tel + '\'' +
                ", teacherInfo=" + teacherInfo +
                '}';
    }

    /**
     * Non-static inner class: creating one needs an enclosing Teacher, as in teacher.new
     * TeacherInfo(). Its qrcode, teachername and tel are separate from the outer fields with the
     * same names; setting one leaves the other unchanged.
     */
    public class TeacherInfo {

        private String qrcode;
        private String teachername;
        private String tel;
        private String weixinimg;

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getTeachername() {
            return teachername;
        }

        public void setTeachername(String teachername) {
            this.teachername = teachername;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getWeixinimg() {
            return weixinimg;
        }

        public void setWeixinimg(String weixinimg) {
            this.weixinimg = weixinimg;
        }

        @Override
        public String toString() {
            return "TeacherInfo{" +
                    "qrcode='" + qrcode + '\'' +
                    ", teachername='" + teachername + '\'' +
                    ", tel='" + tel + '\'' +
                    ", weixinimg='" + weixinimg + '\'' +
                    '}';
        }
    }
}

/*
 * Holds three Strings, headImg, qrcode and weixinhao, with plain accessors and no checks; it is a
 * separate type from the member class Teacher.TeacherInfo, which Teacher uses instead.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 *
 * 二维码
 *
 */

public class TeacherInfo implements Serializable {

    private String headImg;
    private String qrcode;
    private String weixinhao;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getWeixinhao() {
        return weixinhao;
    }

    public void setWeixinhao(String weixinhao) {
        this.weixinhao = weixinhao;
    }
}

/*
 * Holds a user's settings data, a binding flag plus email, nickname and phone text, each read and
 * written through plain accessors with no checks.
 */
package com.prisavan.bean;

public class SetUpInfo {
    private boolean isBind;
    private String email;
    private String nickName;
    private String telNum;

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTelNum() {
        return telNum;
    }

    /**
     * The getter name isIsBind is formed from the isBind field name.
     */
    public boolean isIsBind() {
        return isBind;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
}

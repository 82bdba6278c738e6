/*
 * Holds a user's saved bank card as a serializable bean: phone number, bank name, the card's
 * trailing digits and a token. Each is a String kept exactly as set, with plain getters and
 * setters and no formatting or checks on any of them.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 个人银行卡信息
 */
public class UserCard implements Serializable {
    private String phone;// 手机号
    private String bank;// 具体银行卡名字
    private String creditcardlastbit;// 银行卡尾数部分
    private String token;

    public String getBank() {
        return bank;
    }

    public String getCreditcardlastbit() {
        return creditcardlastbit;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCreditcardlastbit(String creditcardlastbit) {
        this.creditcardlastbit = creditcardlastbit;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

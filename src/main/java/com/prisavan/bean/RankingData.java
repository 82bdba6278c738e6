/*
 * Holds one ranking response. It has errcode and errmsg, the current user's nickName, headImg,
 * count and rank, and a list of ListBean rows with the same display fields plus isMine. Every
 * value is a string, so any numeric use of count or rank needs parsing by the caller.
 */
package com.prisavan.bean;

import java.util.ArrayList;
import java.util.List;

public class RankingData {

    private String errcode;
    private String errmsg;
    private String nickName;
    private String headImg;
    private String count;
    private String rank;
    private List<ListBean> list;

    /**
     * When list is null, this creates and stores an empty ArrayList. Callers never get null, and
     * rows added to the returned list stay in this object, even after setList(null).
     */
    public List<ListBean> getList() {
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    public String getCount() {
        return count;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRank() {
        return rank;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * One ranking row; isMine is kept as a string and not interpreted here.
     */
    public static class ListBean {

        private String nickName;
        private String headImg;
        private String isMine;
        private String count;

        public String getCount() {
            return count;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getIsMine() {
            return isMine;
        }

        public String getNickName() {
            return nickName;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setIsMine(String isMine) {
            this.isMine = isMine;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}

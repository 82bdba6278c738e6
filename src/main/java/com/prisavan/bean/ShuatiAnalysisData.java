/*
 * Wraps a result holding a list of answer statistics plus a string error code and message, where
 * each ListBean pairs accuracy text with an answer count.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ShuatiAnalysisData {

    /**
     * list : [{"accuracy":"正确率:0%","answerNum":48}]
     * errcode : 0
     * errmsg : 获取成功
     */


    private List<ListBean> list;

    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Returns null when the list was never set, since the field has no initial value.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        /**
         * accuracy : 正确率:0%
         * answerNum : 48
         */

        private String accuracy;
        /**
         * Accuracy is display text with a percent sign, as in the sample, not a number; answerNum
         * starts at 0, the same as Java's int default.
         */
        private int answerNum=0;

        public String getAccuracy() {
            return accuracy;
        }

        public int getAnswerNum() {
            return answerNum;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setAnswerNum(int answerNum) {
            this.answerNum = answerNum;
        }
    }
}

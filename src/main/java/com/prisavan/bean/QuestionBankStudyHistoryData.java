/*
 * Carries a study-history response: an error code and message plus a list of records, each with
 * unit, paper, title, progress and timing values. Only the record's modify-time getter has logic,
 * and it rewrites its own field, so the first read changes what later reads and any serialization
 * see. Every other member just stores or returns a value.
 */
package com.prisavan.bean;

import java.util.List;

public class QuestionBankStudyHistoryData {

    private String errcode;
    private String errmsg;
    private List<RecordListBean> recordList;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setRecordList(List<RecordListBean> recordList) {
        this.recordList = recordList;
    }

    public static class RecordListBean {

        private String Accuracy;
        private String UnitId;
        /**
         * answerNum is the only int in a record and reads 0 until set; the other counts, such as
         * totalNum, are strings.
         */
        private int answerNum;
        private String curstate;
        private String modifyTime;
        private String moduleName;
        private String paperid;
        private String title;
        private String totalNum;
        private String type;
        private String wasteTime;

        /**
         * Keeps only the date part when a time is present: a value shaped like yyyy-MM-dd HH:mm:ss
         * contains a colon, is split on the space, and is stored back as yyyy-MM-dd. A value with
         * no colon is returned untouched. modifyTime must be set before this call, since contains
         * is invoked on it directly.
         */
        public String getModifyTime() {
            if( modifyTime.contains(":")){
                String[] arr = modifyTime.split(" ");
                if( arr.length > 0 ){
                    // Writing through the setter makes the cut stick, so a second call finds no
                    // colon and returns the same date.
                    setModifyTime(arr[0].trim());
                }
            }
            return modifyTime;
        }

        public String getAccuracy() {
            return Accuracy;
        }

        public int getAnswerNum() {
            return answerNum;
        }

        public String getCurstate() {
            return curstate;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getPaperid() {
            return paperid;
        }

        public String getTitle() {
            return title;
        }

        public String getTotalNum() {
            return totalNum;
        }

        public String getType() {
            return type;
        }

        public String getUnitId() {
            return UnitId;
        }

        public String getWasteTime() {
            return wasteTime;
        }

        public void setAccuracy(String Accuracy) {
            this.Accuracy = Accuracy;
        }

        public void setAnswerNum(int answerNum) {
            this.answerNum = answerNum;
        }

        public void setCurstate(String curstate) {
            this.curstate = curstate;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setPaperid(String paperid) {
            this.paperid = paperid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotalNum(String totalNum) {
            this.totalNum = totalNum;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnitId(String UnitId) {
            this.UnitId = UnitId;
        }

        public void setWasteTime(String wasteTime) {
            this.wasteTime = wasteTime;
        }
    }
}

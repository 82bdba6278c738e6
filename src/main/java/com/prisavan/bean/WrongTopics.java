/*
 * Serializable holder of an exam's wrong topics: a title, a tip and a list of entries pairing a
 * course id and title with a count.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class WrongTopics implements Serializable {

    private String examTitle;
    private String tip;
    private List<WrongListBean> wrongList;

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }

    public List<WrongListBean> getWrongList() {
        return wrongList;
    }

    public static class WrongListBean implements Serializable {

        private String courseId;
        private String title;
        /**
         * Unlike the string fields, num is a primitive int, so an absent value reads as 0.
         */
        private int num;

        public String getCourseId() {
            return courseId;
        }

        public String getTitle() {
            return title;
        }

        public int getNum() {
            return num;
        }
    }
}

/*
 * Holds an exam title, a tip and a list of entries, each with a title, an int num and a courseId,
 * all exposed through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class Collectiontips implements Serializable {

    private String examTitle;
    private String tip;
    private List<CollectListBean> collectList;

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }

    public List<CollectListBean> getCollectList() {
        return collectList;
    }

    public static class CollectListBean implements Serializable {

        private String title;
        /**
         * An unset num reads 0.
         */
        private int num;
        private String courseId;

        public String getTitle() {
            return title;
        }

        public int getNum() {
            return num;
        }

        public String getCourseId() {
            return courseId;
        }
    }
}

/*
 * Holds a list of entries, each with a title, module, grade and term. Only term has a setter, so
 * callers can change it in place.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ClassTrem implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String title;
        private String module;
        private String grade;
        private String term;

        public String getTitle() {
            return title;
        }

        public String getModule() {
            return module;
        }

        public String getGrade() {
            return grade;
        }

        public String getTerm() {
            return term;
        }

        public void setTerm(String term) {
            this.term = term;
        }
    }
}

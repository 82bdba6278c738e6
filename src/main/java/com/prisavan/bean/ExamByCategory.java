/*
 * Holds a category with an id, a title, a chosen flag and its exam list. Each exam carries ids,
 * titles, an icon URL, an industry id, two int settings and its own chosen flag. Only the titles
 * and chosen flags can be changed, so callers mark the selected category and exam in place.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ExamByCategory implements Serializable {

    private String id;
    private String title;
    /**
     * Defaults to false and changes only through setChoose.
     */
    private boolean choose;
    private List<ExamListBean> examList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public static class ExamListBean implements Serializable {

        private String id;
        private String title;
        private String shorttitle;
        private String iconurl;
        private String industryId;
        /**
         * An int rather than a boolean, so an unset value reads 0.
         */
        private int isShowUnit;
        /**
         * Tracks selection per exam, separately from the category's own flag.
         */
        private boolean choose;
        private int categoryStudyType;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getShorttitle() {
            return shorttitle;
        }

        public String getIconurl() {
            return iconurl;
        }

        public String getIndustryId() {
            return industryId;
        }

        public int getIsShowUnit() {
            return isShowUnit;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public int getCategoryStudyType() {
            return categoryStudyType;
        }
    }
}

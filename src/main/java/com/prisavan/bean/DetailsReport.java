/*
 * Holds a knowledge-point mastery report made of a score, a total point count, three percentage
 * strings and three lists that sort groups by mastery level. Each list holds UnMasterListBean
 * groups, each with a title and an int id. Each group holds KnowPointListBean entries, so the data
 * forms a report, then group, then point tree. There is no logic here. Values go in through
 * setters and come back unchanged.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 知识点加成明细
 **/
public class DetailsReport {

    /**
     * errcode is a String in this report, so checking a result means comparing text rather than
     * ints.
     */
    private String errcode;
    private String errmsg;
    /**
     * Both int fields default to 0 when never set, and the class cannot tell that apart from a
     * real zero.
     */
    private int preScore;
    private int totalKnowPointCount;
    private String masteredPecent;
    /**
     * The percentages are stored as the text given. Nothing makes the three add up to 100 or
     * relates them to totalKnowPointCount.
     */
    private String unMasteredPercent;
    private String weakPecent;
    /**
     * All three lists share the UnMasterListBean type, and none is initialized. Each getter
     * returns null until its setter runs, so callers must null-check before iterating.
     */
    private List<UnMasterListBean> unMasterList;
    private List<UnMasterListBean> weakList;
    private List<UnMasterListBean> masterList;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getPreScore() {
        return preScore;
    }

    public void setPreScore(int preScore) {
        this.preScore = preScore;
    }

    public int getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public void setTotalKnowPointCount(int totalKnowPointCount) {
        this.totalKnowPointCount = totalKnowPointCount;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public void setMasteredPecent(String masteredPecent) {
        this.masteredPecent = masteredPecent;
    }

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public void setUnMasteredPercent(String unMasteredPercent) {
        this.unMasteredPercent = unMasteredPercent;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    public void setWeakPecent(String weakPecent) {
        this.weakPecent = weakPecent;
    }

    /**
     * Each list getter returns the stored reference, so changes through it affect this report.
     */
    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    public void setUnMasterList(List<UnMasterListBean> unMasterList) {
        this.unMasterList = unMasterList;
    }

    public List<UnMasterListBean> getWeakList() {
        return weakList;
    }

    public void setWeakList(List<UnMasterListBean> weakList) {
        this.weakList = weakList;
    }

    public List<UnMasterListBean> getMasterList() {
        return masterList;
    }

    public void setMasterList(List<UnMasterListBean> masterList) {
        this.masterList = masterList;
    }

    /**
     * Static nested class, so groups can be created without a DetailsReport instance. Its id is an
     * int, while each point's id is a String.
     */
    public static class UnMasterListBean {

        private String title;
        private int id;
        private List<KnowPointListBean> knowPointList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Returns null until setKnowPointList is called, because the field has no initializer.
         */
        public List<KnowPointListBean> getKnowPointList() {
            return knowPointList;
        }

        public void setKnowPointList(List<KnowPointListBean> knowPointList) {
            this.knowPointList = knowPointList;
        }

        public static class KnowPointListBean {

            private String id;
            private String title;
            private int unitId;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getUnitId() {
                return unitId;
            }

            public void setUnitId(int unitId) {
                this.unitId = unitId;
            }
        }
    }
}

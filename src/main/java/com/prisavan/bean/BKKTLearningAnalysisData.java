/*
 * Holds a learner's study-analysis result: overall mastery shares, practice counts, a per-unit
 * breakdown in UnitListBean and a per-day score series in DayPreSorceListBean. Field names,
 * including those of the nested lists, follow the key spelling of the sample payload kept in the
 * comment below, such as masteredPecent and dayPreSorceList. The class only stores and returns
 * values and does no arithmetic, so percentages, ratios and counts arrive already computed and
 * pass through unchanged.
 */
package com.prisavan.bean;

import java.util.List;

public class BKKTLearningAnalysisData {


    /**
     * errcode : 0
     * errmsg :
     * masteredPecent : 100.00
     * unMasteredPercent : 0.00
     * weakPecent : 0.00
     * unitList : [{"title":"学科及课程管理","id":186646,"mknowPointArray":[],"unitMasteredPecent":"100.00","wknowPointArray":[],"unitUnMasteredPercent":"0.00","uknowPointArray":[],"unitWeakPecent":"0.00"}]
     * preScore : 0
     * shuatiNum : 2/17
     * accuracy : 0.00%
     * shuatiDays : 0
     * dayPreSorceList : [{"date":"11-07","preSorce":0,"pt":"学科及课程管理"},{"date":"11-06","preSorce":0,"pt":"学科及课程管理"},{"date":"11-05","preSorce":0,"pt":"学科及课程管理"},{"date":"11-04","preSorce":0,"pt":"学科及课程管理"},{"date":"11-03","preSorce":0,"pt":"学科及课程管理"},{"date":"11-02","preSorce":0,"pt":"学科及课程管理"},{"date":"11-01","preSorce":0,"pt":"学科及课程管理"}]
     * registerDays : 1
     * totalKnowPointCount : 3
     */

    private String errcode;
    /**
     * errcode is a String here, so a status check compares text such as "0" rather than a number.
     */
    private String errmsg;
    /**
     * The three shares are strings with two decimals, for example "100.00". In the sample they add
     * up to 100.00 + 0.00 + 0.00 = 100.00, but nothing here enforces that, and they must be parsed
     * before any arithmetic.
     */
    private String masteredPecent; //            已掌握
    private String unMasteredPercent; //          待突破
    private String weakPecent; //          薄弱区
    /**
     * preScore, shuatiDays, registerDays and totalKnowPointCount are ints, so a missing value
     * reads as 0 rather than null, unlike the String fields.
     */
    private int preScore;
    /**
     * shuatiNum holds two counts in one string, such as "2/17", so reading either count means
     * splitting on the slash.
     */
    private String shuatiNum;
    /**
     * accuracy keeps its percent sign, as in "0.00%", so the sign must be stripped before the
     * value is parsed as a number.
     */
    private String accuracy;
    private int shuatiDays;
    private int registerDays;
    private int totalKnowPointCount;
    /**
     * The setters store the given list objects and the getters return those same objects, so a
     * change made through a returned list is seen by every later reader. Both lists stay null
     * until set.
     */
    private List<UnitListBean> unitList;
    private List<DayPreSorceListBean> dayPreSorceList;

    public String getAccuracy() {
        return accuracy;
    }

    public List<DayPreSorceListBean> getDayPreSorceList() {
        return dayPreSorceList;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public int getPreScore() {
        return preScore;
    }

    public int getRegisterDays() {
        return registerDays;
    }

    public int getShuatiDays() {
        return shuatiDays;
    }

    public String getShuatiNum() {
        return shuatiNum;
    }

    public int getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public List<UnitListBean> getUnitList() {
        return unitList;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setDayPreSorceList(List<DayPreSorceListBean> dayPreSorceList) {
        this.dayPreSorceList = dayPreSorceList;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setMasteredPecent(String masteredPecent) {
        this.masteredPecent = masteredPecent;
    }

    public void setPreScore(int preScore) {
        this.preScore = preScore;
    }

    public void setRegisterDays(int registerDays) {
        this.registerDays = registerDays;
    }

    public void setShuatiDays(int shuatiDays) {
        this.shuatiDays = shuatiDays;
    }

    public void setShuatiNum(String shuatiNum) {
        this.shuatiNum = shuatiNum;
    }

    public void setTotalKnowPointCount(int totalKnowPointCount) {
        this.totalKnowPointCount = totalKnowPointCount;
    }

    public void setUnMasteredPercent(String unMasteredPercent) {
        this.unMasteredPercent = unMasteredPercent;
    }

    public void setUnitList(List<UnitListBean> unitList) {
        this.unitList = unitList;
    }

    public void setWeakPecent(String weakPecent) {
        this.weakPecent = weakPecent;
    }

    /**
     * One unit of the breakdown: its title and int id, its own three percentage strings in the
     * same two-decimal form as the overall ones, and three knowledge-point lists named
     * mknowPointArray, wknowPointArray and uknowPointArray. It is declared static, so it can be
     * created without an enclosing analysis object.
     */
    public static class UnitListBean {
        /**
         * title : 学科及课程管理
         * id : 186646
         * mknowPointArray : []
         * unitMasteredPecent : 100.00
         * wknowPointArray : []
         * unitUnMasteredPercent : 0.00
         * uknowPointArray : []
         * unitWeakPecent : 0.00
         */

        private String title;
        private int id;
        private String unitMasteredPecent;
        private String unitUnMasteredPercent;
        private String unitWeakPecent;
        /**
         * In the sample all three point lists are empty while the unit still reports 100.00, so a
         * unit's percentages cannot be recomputed from list sizes here.
         */
        private List<MknowPointArrayBean> mknowPointArray;
        private List<WknowPointArrayBean> wknowPointArray;
        private List<UknowPointArrayBean> uknowPointArray;

        public int getId() {
            return id;
        }

        public List<MknowPointArrayBean> getMknowPointArray() {
            return mknowPointArray;
        }

        public String getTitle() {
            return title;
        }

        public List<UknowPointArrayBean> getUknowPointArray() {
            return uknowPointArray;
        }

        public String getUnitMasteredPecent() {
            return unitMasteredPecent;
        }

        public String getUnitUnMasteredPercent() {
            return unitUnMasteredPercent;
        }

        public String getUnitWeakPecent() {
            return unitWeakPecent;
        }

        public List<WknowPointArrayBean> getWknowPointArray() {
            return wknowPointArray;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMknowPointArray(List<MknowPointArrayBean> mknowPointArray) {
            this.mknowPointArray = mknowPointArray;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUknowPointArray(List<UknowPointArrayBean> uknowPointArray) {
            this.uknowPointArray = uknowPointArray;
        }

        public void setUnitMasteredPecent(String unitMasteredPecent) {
            this.unitMasteredPecent = unitMasteredPecent;
        }

        public void setUnitUnMasteredPercent(String unitUnMasteredPercent) {
            this.unitUnMasteredPercent = unitUnMasteredPercent;
        }

        public void setUnitWeakPecent(String unitWeakPecent) {
            this.unitWeakPecent = unitWeakPecent;
        }

        public void setWknowPointArray(List<WknowPointArrayBean> wknowPointArray) {
            this.wknowPointArray = wknowPointArray;
        }

        /**
         * The three point beans carry the same data (a title, a String id and an int unitId) but
         * are separate types. A list of one type therefore cannot be assigned to a field that
         * expects another.
         */
        public static class UknowPointArrayBean {
            private String title;
            private String id;
            /**
             * unitId is an int like UnitListBean.id, while the point's own id is a String, so the
             * two kinds of id cannot be compared directly without converting one of them.
             */
            private int unitId;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getUnitId() {
                return unitId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUnitId(int unitId) {
                this.unitId = unitId;
            }
        }

        /**
         * Has the same fields as UknowPointArrayBean, declared in a different order. The order has
         * no effect on the getters or setters.
         */
        public static class MknowPointArrayBean {
            private String title;
            private int unitId;
            private String id;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getUnitId() {
                return unitId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUnitId(int unitId) {
                this.unitId = unitId;
            }
        }

        /**
         * A third point type with the same three fields; it is the element type of
         * wknowPointArray.
         */
        public static class WknowPointArrayBean {
            private String title;
            private int unitId;
            private String id;

            public String getId() {

                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getUnitId() {
                return unitId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUnitId(int unitId) {
                this.unitId = unitId;
            }
        }
    }

    /**
     * One entry of the daily series: a date string, an int preSorce and a pt title. The sample
     * dates give month and day only, without a year, and the sample list runs from the latest day
     * backwards over seven entries. Nothing here sorts or checks the entries.
     */
    public static class DayPreSorceListBean {
        /**
         * date : 11-07      日期
         * preSorce : 0      预过率
         * pt : 学科及课程管理
         */

        private String date;
        /**
         * preSorce is an int, so an absent value reads as 0, which looks the same as a real zero
         * score.
         */
        private int preSorce;
        private String pt;

        public String getDate() {
            return date;
        }

        public int getPreSorce() {
            return preSorce;
        }

        public String getPt() {
            return pt;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPreSorce(int preSorce) {
            this.preSorce = preSorce;
        }

        public void setPt(String pt) {
            this.pt = pt;
        }
    }
}

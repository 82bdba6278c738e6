/*
 * Holds the whole of one response. The outer object carries isBuy, isActivity, endTime, price and
 * costPrice. It also holds two lists: ListBean sections and top-level ModuleListBean entries
 * (title, icon, describe). Each section adds a title, type, miniOriginId and miniPage, and nests
 * its own ModuleListBeanX items. Those items carry a cover, counts, flags and their own miniPage
 * instead of an icon and a description.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VipCentreAllData implements Serializable {

    /**
     * isBuy and isActivity are strings, not booleans; this class gives no meaning to their values,
     * so callers compare text.
     */
    private String isBuy;
    private String isActivity;
    private String endTime;
    private String price;
    private String costPrice;
    private List<ListBean> list;
    private List<ModuleListBean> moduleList;

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPrice() {
        return price;
    }

    /**
     * price and costPrice are the only setters in the whole bean; they store the given text
     * unchanged.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public static class ListBean implements Serializable {

        private String title;
        private String type;
        private String miniOriginId;
        /**
         * A section's miniPage is separate from each item's miniPage; nothing here falls back from
         * one to the other.
         */
        private String miniPage;
        private List<ModuleListBeanX> moduleList;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getMiniOriginId() {
            return miniOriginId;
        }

        public String getMiniPage() {
            return miniPage;
        }

        public List<ModuleListBeanX> getModuleList() {
            return moduleList;
        }

        /**
         * Not the same type as the top-level ModuleListBean: these items have no icon or describe,
         * but carry a module, cover, memberSysId, videoSource, grade, counts and flags.
         */
        public static class ModuleListBeanX implements Serializable {

            private String title;
            private String module;
            private String cover;
            private String memberSysId;
            private String videoSource;
            private String grade;
            /**
             * buyNum and joinNum are text, so they must be parsed before they are compared or
             * added.
             */
            private String buyNum;
            private String joinNum;
            /**
             * isUpdate and isToDaySign are strings whose values this class does not interpret.
             */
            private String isUpdate;
            private String isToDaySign;
            private String miniPage;

            public String getTitle() {
                return title;
            }

            public String getModule() {
                return module;
            }

            public String getCover() {
                return cover;
            }

            public String getMemberSysId() {
                return memberSysId;
            }

            public String getVideoSource() {
                return videoSource;
            }

            public String getGrade() {
                return grade;
            }

            public String getBuyNum() {
                return buyNum;
            }

            public String getJoinNum() {
                return joinNum;
            }

            public String getIsUpdate() {
                return isUpdate;
            }

            public String getIsToDaySign() {
                return isToDaySign;
            }

            public String getMiniPage() {
                return miniPage;
            }
        }
    }

    /**
     * Top-level module entries, held in the outer moduleList and distinct from the per-section
     * ModuleListBeanX items.
     */
    public static class ModuleListBean implements Serializable {

        private String title;
        private String icon;
        private String describe;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescribe() {
            return describe;
        }
    }
}

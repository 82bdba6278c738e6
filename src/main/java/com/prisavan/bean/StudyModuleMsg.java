/*
 * Holds a study home page result: sign-in streak and total, today's sign-in flag, accuracy, error
 * fields, and a list of Module entries. Several getters replace empty values with "0" and write
 * the replacement back into the field. Reading therefore changes the object's state, and later
 * reads see the normalised text. The module list starts as an empty list, so it is non-null unless
 * set to null.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学习模块
 */
public class StudyModuleMsg implements Serializable {
    private String accuracy;// 正确率
    private String count;// 连续签到天数
    private String errcode;
    private String errmsg;
    private String isSign;// 今日是否已签到（0:否，1:是）
    private String total;// 累计签到天数

    public String getAccuracy() {
        // Null or "" becomes "0"; otherwise one trailing percent sign is removed and stored, so
        // "85%" returns "85" and a second call returns "85" again.
        if (TextUtils.isEmpty(accuracy)) {
            accuracy = "0";
        } else if (accuracy.endsWith("%")) {
            accuracy = accuracy.substring(0, accuracy.length() - 1);
        }
        return accuracy;
    }

    public String getCount() {
        // Empty or null streak text becomes "0" and is kept, the same rule getTotal uses.
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        return count;
    }

    public String getTotal() {
        if (TextUtils.isEmpty(total)) {
            total = "0";
        }
        return total;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getIsSign() {
        // Unlike the counters, this flag gets no default, so it can return null.
        return isSign;
    }

    public List<Module> getModuleList() {
        return moduleList;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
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

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public void setModuleList(List<Module> moduleList) {
        this.moduleList = moduleList;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Declared after the accessors, which Java allows; the initializer runs at construction,
     * before any setter.
     */
    private List<Module> moduleList = new ArrayList<>();

    public static class Module implements Serializable {

        private String icon;// 图标地址
        private String id;// 学习模块唯一标识Id
        private String isActivity;// 是否活动（0.否，1.是）
        private String module;// 模块表示
        private String moduleType;// 模块类型名
        private String title;
        private String sort;
        /**
         * Missing sort text becomes "0" and is stored, so a caller parsing it gets 0 instead of
         * failing on empty text; other text passes through unchanged.
         */
        public String getSort() {
            if (TextUtils.isEmpty(sort)) {
                sort = "0";
            }
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getModule() {
            return module;
        }

        public String getModuleType() {
            return moduleType;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}

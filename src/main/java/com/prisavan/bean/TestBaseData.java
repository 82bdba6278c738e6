/*
 * Holds a String status pair and a list of ModuleListsBean rows, each with descriptions, icon, id
 * and Module as Strings and no checks. ModuleListsBean is static, so rows can be built without a
 * TestBaseData instance, unlike TeacherDetailsData.ListBean.
 */
package com.prisavan.bean;

import java.util.List;

/**
 *
 * 课程类别
 */

public class TestBaseData {
    private String errcode;
    private String errmsg;
    /**
     * Null until setModuleLists runs; getModuleLists returns that same object.
     */
    private List<ModuleListsBean> moduleLists;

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

    public List<ModuleListsBean> getModuleLists() {
        return moduleLists;
    }

    public void setModuleLists(List<ModuleListsBean> moduleLists) {
        this.moduleLists = moduleLists;
    }

    public static class ModuleListsBean {

        private String descriptions;
        private String icon;
        private String id;
        /**
         * Module begins with a capital letter and its setter's parameter has the same name, which
         * is why the assignment goes through this.Module.
         */
        private String Module;

        public String getDescriptions() {
            return descriptions;
        }

        public void setDescriptions(String descriptions) {
            this.descriptions = descriptions;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getModule() {
            return Module;
        }

        public void setModule(String Module) {
            this.Module = Module;
        }
    }
}

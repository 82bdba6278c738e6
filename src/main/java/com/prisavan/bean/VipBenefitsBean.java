/*
 * Holds a memberSysId, price and contains, plus a list of modules that each carry only a title and
 * icon. All values are read-only strings.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VipBenefitsBean implements Serializable {

    private String memberSysId;
    private String price;
    private String contains;
    private List<ModuleListBean> moduleList;

    public String getMemberSysId() {
        return memberSysId;
    }

    public String getPrice() {
        return price;
    }

    public String getContains() {
        return contains;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public static class ModuleListBean implements Serializable {

        private String title;
        private String icon;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}

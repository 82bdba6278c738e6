/*
 * Serializable data holder for a VIP centre page: a purchase flag plus a list of modules, each
 * carrying a title, icon, cover, one-sentence introduction and privilege text. Only getters are
 * declared and no constructor, so every field stays null until something writes the private fields
 * directly.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VipCentreDetailsData implements Serializable {

    /**
     * Kept as a String, not a boolean, and returned unparsed.
     */
    private String isBuy;
    private List<ModuleListBean> moduleList;

    public String getIsBuy() {
        return isBuy;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public static class ModuleListBean implements Serializable {

        private String title;
        private String icon;
        private String cover;
        private String oneSentenceIntroduction;
        private String privilegeContent;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getCover() {
            return cover;
        }

        public String getOneSentenceIntroduction() {
            return oneSentenceIntroduction;
        }

        public String getPrivilegeContent() {
            return privilegeContent;
        }
    }
}

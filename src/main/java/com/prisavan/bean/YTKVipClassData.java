/*
 * Serializable holder of three separate module lists (vod, live and tiku), each entry giving a
 * module id, title and icon as strings; only live entries also carry a live id. Each list getter
 * returns its field as is, so a list absent from the data comes back null rather than empty.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class YTKVipClassData implements Serializable {

    private List<VodModuleList> vodModuleList;
    private List<LiveModuleList> liveModuleList;
    private List<TikuModuleList> tikuModuleList;

    public List<VodModuleList> getVodModuleList() {
        return vodModuleList;
    }

    public List<LiveModuleList> getLiveModuleList() {
        return liveModuleList;
    }

    public List<TikuModuleList> getTikuModuleList() {
        return tikuModuleList;
    }

    /**
     * Same three fields as TikuModuleList but a distinct type, so entries of the two lists are not
     * interchangeable.
     */
    public static class VodModuleList implements Serializable {

        private String moduleid;
        private String title;
        private String icon;

        public String getModuleid() {
            return moduleid;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * The only module type with a liveid alongside its moduleid.
     */
    public static class LiveModuleList implements Serializable {

        private String moduleid;
        private String liveid;
        private String title;
        private String icon;

        public String getModuleid() {
            return moduleid;
        }

        public String getLiveid() {
            return liveid;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * Mirrors VodModuleList field for field.
     */
    public static class TikuModuleList implements Serializable {

        private String moduleid;
        private String title;
        private String icon;

        public String getModuleid() {
            return moduleid;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}

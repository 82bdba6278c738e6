/*
 * Holds a Serializable three-level structure: an error code and message with a list of
 * MorningPaperBean sections, each having a title and a list of MorningPaperListBean items with
 * date, id, type, title and photo strings. The nested classes are inner, not static, so each
 * section and item keeps a reference to the object it was created from. toString at each level
 * prints its own fields and then its list, so one call on the top object prints the whole tree.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class MorningPaper implements Serializable {

    private int errcode;
    private String errmsg;
    private List<MorningPaperBean> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<MorningPaperBean> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<MorningPaperBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Builds the text from the fields as they are, and a null prints as the word null.
        // Example: errcode 0, errmsg null and list null give MorningPaper{errcode=0,
        // errmsg='null', list=null}.
        return "MorningPaper{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * As an inner class, an instance needs an enclosing MorningPaper and is created as paper.new
     * MorningPaperBean(). Serializing it also writes that enclosing object, which works because
     * MorningPaper is Serializable too.
     */
    public class MorningPaperBean implements Serializable {
        private String title;
        private List<MorningPaperListBean> list;

        public List<MorningPaperListBean> getList() {
            return list;
        }

        public String getTitle() {
            return title;
        }

        public void setList(List<MorningPaperListBean> list) {
            this.list = list;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "MorningPaperBean{" +
                    "title='" + title + '\'' +
                    ", list=" + list +
                    '}';
        }

        /**
         * Likewise needs an enclosing MorningPaperBean instance. All six values are plain strings,
         * and the dates are stored without parsing.
         */
        public class MorningPaperListBean implements Serializable {
            private String onlineDate;
            private String id;
            private String type;
            private String title;
            private String onlineDateTemp;
            private String weekPhoto;


            public String getId() {
                return id;
            }

            public String getOnlineDate() {
                return onlineDate;
            }

            public String getOnlineDateTemp() {
                return onlineDateTemp;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getWeekPhoto() {
                return weekPhoto;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setOnlineDate(String onlineDate) {
                this.onlineDate = onlineDate;
            }

            public void setOnlineDateTemp(String onlineDateTemp) {
                this.onlineDateTemp = onlineDateTemp;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setWeekPhoto(String weekPhoto) {
                this.weekPhoto = weekPhoto;
            }

            @Override
            public String toString() {
                return "MorningPaperListBean{" +
                        "onlineDate='" + onlineDate + '\'' +
                        ", id='" + id + '\'' +
                        ", title='" + title + '\'' +
                        ", type='" + type + '\'' +
                        ", onlineDateTemp='" + onlineDateTemp + '\'' +
                        '}';
            }
        }
    }
}

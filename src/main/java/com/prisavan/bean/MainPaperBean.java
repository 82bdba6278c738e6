/*
 * Holds one response: an error code, one morning paper and a list of evening entries that reuses
 * EveningPaper's nested EveningList type. The morning paper nests three levels deep: the paper
 * itself (id, title, date, month), then labelled groups (MorningList), then items that carry only
 * a title (LabelList).
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class MainPaperBean implements Serializable {

    /**
     * errcode is a String, so callers compare it as text, not as a number.
     */
    private String errcode;
    private MorningPaper morningPaper;
    private List<EveningPaper.EveningList> eveningPaper;

    public String getErrcode() {
        return errcode;
    }

    public MorningPaper getMorningPaper() {
        return morningPaper;
    }

    public List<EveningPaper.EveningList> getEveningPaper() {
        return eveningPaper;
    }

    public static class MorningPaper implements Serializable {

        private String id;
        private String title;
        /**
         * date and month are kept as two separate strings; nothing here derives one from the
         * other.
         */
        private String date;
        private String month;
        private List<MorningList> morningList;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getMonth() {
            return month;
        }

        public List<MorningList> getMorningList() {
            return morningList;
        }

        public static class MorningList implements Serializable {

            private String label;
            private List<LabelList> list;

            public String getLabel() {
                return label;
            }

            public List<LabelList> getList() {
                return list;
            }

            public static class LabelList implements Serializable {

                private String title;

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}

/*
 * Holds a three-level tree: fst entries contain snd entries, which contain trd items. The
 * structure and names are read-only. The only mutable state is the isdownall flag on the first two
 * levels and the check flag on snd, which callers set in place while the tree is shown.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ClassListBaen implements Serializable {

    private List<FstBean> fst;

    public List<FstBean> getFst() {
        return fst;
    }

    public static class FstBean implements Serializable {

        private String name;
        /**
         * Because the field is named isdownall, its accessors are isIsdownall and setIsdownall.
         */
        private boolean isdownall;
        private List<SndBean> snd;

        public String getName() {
            return name;
        }

        public boolean isIsdownall() {
            return isdownall;
        }

        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        public static class SndBean implements Serializable {

            private String name;
            /**
             * Defaults to false and changes only through setCheck.
             */
            private boolean check;
            private boolean isdownall;
            private List<TrdBean> trd;

            public String getName() {
                return name;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }

            public List<TrdBean> getTrd() {
                return trd;
            }

            public static class TrdBean implements Serializable {

                private String id;
                private String name;
                /**
                 * isbuy is a String while isfree is an int, so the two are tested differently:
                 * text comparison for one, numeric for the other.
                 */
                private String isbuy;
                private int isfree;
                /**
                 * Both sizes are kept as text and are not summed here.
                 */
                private String video_size;
                private String kejian_size;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public int getIsfree() {
                    return isfree;
                }

                public String getVideo_size() {
                    return video_size;
                }

                public String getKejian_size() {
                    return kejian_size;
                }
            }
        }
    }
}

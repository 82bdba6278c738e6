/*
 * Holds a playback-listing response: an error code and message, grade and teacher details, and a
 * three-level tree of entries. Each ListBean in list has a heading and an onelist of OnelistBean.
 * Each OnelistBean carries its own video fields and may hold a twolist of TwolistBean with the
 * same video fields. ListBean and OnelistBean add isCheck and isdownall flags; TwolistBean has
 * none. Getters return the stored lists themselves, so changes made through them reach this
 * object.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 查看回放
 *
 * 每日回放视频属性
 */

public class LivePlayback implements Serializable {

    /**
     * An int field, so it reads 0 when never set rather than null.
     */
    private int errcode;
    private String errmsg;
    private String grade;
    /**
     * Top of the tree; null until setList is called, so callers that iterate it need a null check.
     */
    private List<ListBean> list;
    private String teacher;
    private String teacherdetail;
    private String teachericon;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Returns the same List instance that was set, not a copy.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference; later changes to that list show up here.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * First tree level: one is the heading text and onelist holds its children.
     */
    public static class ListBean implements Serializable{

        private String one;
        private List<OnelistBean> onelist;
        /**
         * Defaults to false. Its accessors are isCheck and setCheck, so JavaBeans introspection
         * sees a property named check, not isCheck.
         */
        private boolean isCheck;
        /**
         * Set only by callers; nothing here derives it from the isdownall values of the children.
         */
        private boolean isdownall;

        public String getOne() {
            return one;
        }

        public void setOne(String one) {
            this.one = one;
        }

        /**
         * Null when no children were set.
         */
        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        public void setOnelist(List<OnelistBean> onelist) {
            this.onelist = onelist;
        }

        public boolean isIsdownall() {
            return isdownall;
        }

        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        /**
         * Second level: a node has its own video fields (title, vid, sizes, cover) and an optional
         * twolist whose heading is two.
         */
        public static class OnelistBean implements Serializable{

            /**
             * isfree and isbuy stay strings exactly as received; no getter turns them into
             * booleans.
             */
            private String isfree;
            private String isbuy;
            private String title;
            private String vid;
            private String state;
            private String time;
            /**
             * Sizes are strings, so any sum or comparison needs parsing by the caller.
             */
            private String video_size;
            private String kejian_size;
            private String cover;
            /**
             * Selection state separate from the parent ListBean's isCheck; setting one leaves the
             * other unchanged.
             */
            private boolean isCheck;
            private boolean isdownall;

            /**
             * Null when this node has no third-level entries.
             */
            private List<TwolistBean> twolist;

            private String two;

            public String getTwo() {
                return two;
            }

            public void setTwo(String two) {
                this.two = two;
            }

            public String getIsfree() {
                return isfree;
            }

            public void setIsfree(String isfree) {
                this.isfree = isfree;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public void setIsbuy(String isbuy) {
                this.isbuy = isbuy;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getVid() {
                return vid;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getVideo_size() {
                return video_size;
            }

            public void setVideo_size(String video_size) {
                this.video_size = video_size;
            }

            public String getKejian_size() {
                return kejian_size;
            }

            public void setKejian_size(String kejian_size) {
                this.kejian_size = kejian_size;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            /**
             * Returns the field isCheck; the accessor pair isCheck/setCheck follows the same
             * property naming as in ListBean.
             */
            public boolean isCheck() {
                return isCheck;
            }

            public void setCheck(boolean check) {
                isCheck = check;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }

            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            public void setTwolist(List<TwolistBean> twolist) {
                this.twolist = twolist;
            }

            /**
             * Third and last level: the same video fields as OnelistBean, but no selection flags
             * and no further list, so the tree ends here.
             */
            public static class TwolistBean implements Serializable{

                private String isfree;
                private String isbuy;
                private String title;
                private String vid;
                private String state;
                private String time;
                private String video_size;
                private String kejian_size;
                private String cover;

                public String getIsfree() {
                    return isfree;
                }

                public void setIsfree(String isfree) {
                    this.isfree = isfree;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public void setIsbuy(String isbuy) {
                    this.isbuy = isbuy;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getVid() {
                    return vid;
                }

                public void setVid(String vid) {
                    this.vid = vid;
                }

                public String getState() {
                    return state;
                }

                public void setState(String state) {
                    this.state = state;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getVideo_size() {
                    return video_size;
                }

                public void setVideo_size(String video_size) {
                    this.video_size = video_size;
                }

                public String getKejian_size() {
                    return kejian_size;
                }

                public void setKejian_size(String kejian_size) {
                    this.kejian_size = kejian_size;
                }

                public String getCover() {
                    // Returned exactly as set, with no fallback to any parent's cover.
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }
            }
        }
    }


    /**
     * Teacher name, detail and icon are flat strings on the response, unlike LiveParametersV2,
     * which nests them in TeacherBean.
     */
    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTeacherdetail() {
        return teacherdetail;
    }

    public void setTeacherdetail(String teacherdetail) {
        this.teacherdetail = teacherdetail;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public void setTeachericon(String teachericon) {
        this.teachericon = teachericon;
    }


}

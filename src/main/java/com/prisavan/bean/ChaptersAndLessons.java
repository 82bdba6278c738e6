/*
 * Models a three-level course outline. The outer object carries time totals, teacher details and
 * an error code and message. Its list holds ListBean entries; each of those holds OnelistBean
 * entries in onelist, and each of those holds TwolistBean leaves in twolist. All four classes are
 * Serializable, so the whole tree can be written out in one piece. Every level repeats isUnlock,
 * isbuy, isfree, unlockDays and unLockDate as Strings and keeps a boolean selection flag beside
 * its data. There is no logic beyond getters and setters.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class ChaptersAndLessons implements Serializable {
    /**
     * Fixed so that serialized outer objects stay readable after compatible changes to this class.
     * The three nested classes declare none, so Java computes theirs from their structure, and a
     * field change there makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1474856147690736681L;
    /**
     * Both time totals are Strings. Nothing here parses or adds them, so callers must convert them
     * before comparing or summing.
     */
    private String totalWatchTimeLength;
    private String memberSysId;
    private String totalTimeLength;
    /**
     * Serializing the outer object writes this list with it, so the List instance set here must
     * itself be Serializable, as an ArrayList is.
     */
    private List<ListBean> list;

    /**
     * Reads as 0 when never set, while errmsg stays null.
     */
    private int errcode;

    private String errmsg;

    private String teacher;
    private String grade;
    private String teachericon;
    private String teacherdetail;
    /**
     * isshare is a String rather than a boolean, and its values are not checked here.
     */
    private String isshare;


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

    public String getTotalWatchTimeLength() {
        return totalWatchTimeLength;
    }

    public void setTotalWatchTimeLength(String totalWatchTimeLength) {
        this.totalWatchTimeLength = totalWatchTimeLength;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    public void setMemberSysId(String memberSysId) {
        this.memberSysId = memberSysId;
    }

    public String getTotalTimeLength() {
        return totalTimeLength;
    }

    public void setTotalTimeLength(String totalTimeLength) {
        this.totalTimeLength = totalTimeLength;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this bean.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public void setTeachericon(String teachericon) {
        this.teachericon = teachericon;
    }

    public String getTeacherdetail() {
        return teacherdetail;
    }

    public void setTeacherdetail(String teacherdetail) {
        this.teacherdetail = teacherdetail;
    }

    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    /**
     * First level of the outline. Its children live in onelist, and jindu exists only on this
     * level.
     */
    public static class ListBean implements Serializable {
        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        /**
         * The flag is not transient, so a checked state is written out and restored with the rest
         * of the bean.
         */
        private boolean isCheck;//是否是一级目录中的数据

        /**
         * one is kept as an opaque String that nothing here reads.
         */
        private String one;
        /**
         * isdownall defaults to false. The other yes/no style fields here (isUnlock, isbuy,
         * isfree) are Strings whose values nothing here checks.
         */
        private boolean isdownall;
        private String title;
        private String unlockDays;
        private String unLockDate;
        private String isUnlock;
        private String isbuy;
        private String jindu;


        /**
         * vid appears on all three levels and each is set on its own, so a parent's vid says
         * nothing about its children.
         */
        private String vid;
        /**
         * May be null when no children were set; each OnelistBean in it may in turn hold a
         * twolist.
         */
        private List<OnelistBean> onelist;
        private String isfree;//免费接口

        public String getIsUnlock() {
            return isUnlock;
        }

        public void setIsUnlock(String isUnlock) {
            this.isUnlock = isUnlock;
        }

        public String getIsbuy() {
            return isbuy;
        }

        public void setIsbuy(String isbuy) {
            this.isbuy = isbuy;
        }

        public String getOne() {
            return one;
        }

        public void setOne(String one) {
            this.one = one;
        }

        public boolean isIsdownall() {
            return isdownall;
        }

        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUnlockDays() {
            return unlockDays;
        }

        public void setUnlockDays(String unlockDays) {
            this.unlockDays = unlockDays;
        }

        public String getUnLockDate() {
            return unLockDate;
        }

        public void setUnLockDate(String unLockDate) {
            this.unLockDate = unLockDate;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }


        /**
         * Returns the stored list, not a copy.
         */
        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        public void setOnelist(List<OnelistBean> onelist) {
            this.onelist = onelist;
        }

        public String getJindu() {
            return jindu;
        }

        public void setJindu(String jindu) {
            this.jindu = jindu;
        }

        public String getIsfree() {
            return isfree;
        }

        public void setIsfree(String isfree) {
            this.isfree = isfree;
        }

        /**
         * Second level. Besides its own twolist it carries the same item fields as a TwolistBean
         * (vid, state, cover, time, kejian_size, video_size), so one entry here can hold item data
         * and children at once.
         */
        public static class OnelistBean implements Serializable {
            /**
             * Unlike the other two levels, the selection flag here is read and written through
             * isChechk() and setChechk(). Code that handles every level must call these names on
             * this one.
             */
            public boolean isChechk() {
                return isChechk;
            }

            public void setChechk(boolean chechk) {
                isChechk = chechk;
            }

            /**
             * Defaults to false and, being non-transient, is serialized along with the entry.
             */
            private boolean isChechk;
            private String isUnlock;
            private String isbuy;
            private String isfree;
            private boolean isdownall;
            private String title;
            private String unLockDate;
            private String unlockDays;
            private String vid;
            /**
             * Null until set. TwolistBean has no child list, so the outline never goes deeper than
             * three levels.
             */
            private List<TwolistBean> twolist;
            private String state;
            private String cover;
            private String two;
            private String time;
            /**
             * Both size fields are Strings with no unit handling or parsing here.
             */
            private String kejian_size;
            private String video_size;

            public String getIsUnlock() {
                return isUnlock;
            }

            public void setIsUnlock(String isUnlock) {
                this.isUnlock = isUnlock;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public void setIsbuy(String isbuy) {
                this.isbuy = isbuy;
            }

            public String getIsfree() {
                return isfree;
            }

            public void setIsfree(String isfree) {
                this.isfree = isfree;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }


            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUnLockDate() {
                return unLockDate;
            }

            public void setUnLockDate(String unLockDate) {
                this.unLockDate = unLockDate;
            }

            public String getUnlockDays() {
                return unlockDays;
            }

            public void setUnlockDays(String unlockDays) {
                this.unlockDays = unlockDays;
            }

            public String getVid() {
                return vid;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }

            /**
             * Returns the stored list reference, so edits by callers show in this entry.
             */
            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            public void setTwolist(List<TwolistBean> twolist) {
                this.twolist = twolist;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getTwo() {
                return two;
            }

            public void setTwo(String two) {
                this.two = two;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getKejian_size() {
                return kejian_size;
            }

            public void setKejian_size(String kejian_size) {
                this.kejian_size = kejian_size;
            }

            public String getVideo_size() {
                return video_size;
            }

            public void setVideo_size(String video_size) {
                this.video_size = video_size;
            }

            /**
             * Leaf level of the outline: it holds item data and access fields but no list of
             * children.
             */
            public static class TwolistBean implements Serializable {
                public boolean isCheck() {
                    return isCheck;
                }

                public void setCheck(boolean check) {
                    isCheck = check;
                }

                /**
                 * Read through isCheck() and setCheck(), like ListBean and unlike OnelistBean's
                 * isChechk.
                 */
                private boolean isCheck;

                private String title;
                private String vid;
                private String state;
                private String cover;
                private String time;
                private String isUnlock;
                private String isbuy;
                private String kejian_size;
                private String video_size;
                /**
                 * unlockDays and unLockDate are separate Strings; nothing here derives one from
                 * the other.
                 */
                private String unlockDays;
                private String unLockDate;
                /**
                 * isfree, isUnlock and isbuy are set independently at every level, so a leaf's
                 * values are never taken from its parents here.
                 */
                private String isfree;

                public String getIsfree() {
                    return isfree;
                }

                public void setIsfree(String isfree) {
                    this.isfree = isfree;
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

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getIsUnlock() {
                    return isUnlock;
                }

                public void setIsUnlock(String isUnlock) {
                    this.isUnlock = isUnlock;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public void setIsbuy(String isbuy) {
                    this.isbuy = isbuy;
                }

                public String getKejian_size() {
                    return kejian_size;
                }

                public void setKejian_size(String kejian_size) {
                    this.kejian_size = kejian_size;
                }

                public String getVideo_size() {
                    return video_size;
                }

                public void setVideo_size(String video_size) {
                    this.video_size = video_size;
                }

                public String getUnlockDays() {
                    return unlockDays;
                }

                public void setUnlockDays(String unlockDays) {
                    this.unlockDays = unlockDays;
                }

                public String getUnLockDate() {
                    return unLockDate;
                }

                public void setUnLockDate(String unLockDate) {
                    this.unLockDate = unLockDate;
                }
            }
        }
    }
}

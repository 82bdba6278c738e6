/*
 * Holds a response nested three levels deep. The top list holds ListBeanX groups, each group has a
 * date string and its own list of ListBean items, and each item may carry one TeacherInfoBean.
 * Every class is plain fields with getters and setters, and nothing is parsed, validated or
 * defaulted. Unlike RankingData.getList, the getList methods here return null when no list was
 * set.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * Top-level response; errcode is an int here, whereas RankingData keeps it as a string.
 */
public class RecentLiveData {

    /**
     * An unset errcode reads as 0, and errmsg stays null until set.
     */
    private int errcode;
    private String errmsg;
    private List<ListBeanX> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Returns the stored list or null, so callers must check before iterating.
     */
    public List<ListBeanX> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Stores the list reference itself, so later changes to that list show through getList.
     */
    public void setList(List<ListBeanX> list) {
        this.list = list;
    }

    /**
     * One group of items under a single date. The date is kept as the text given and is never
     * parsed or compared.
     */
    public static class ListBeanX {

        private String date;
        private List<ListBean> list;

        public String getDate() {
            return date;
        }

        /**
         * May return null when no items were set for this date.
         */
        public List<ListBean> getList() {
            return list;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One item in a date group. String fields stay null until set. The int fields stateNum,
         * theDay, subNum and hasHomework read 0 when unset, so a 0 from them can't be told apart
         * from a missing value.
         */
        public static class ListBean {

            private String id;
            private String uuid;
            private String type;
            private String title;
            private String teacherid;
            private String teachercode;
            private String managercode;
            private String rate;
            private String playbackid;
            private String courseid;
            /**
             * subscribeNumber is a string while subNum is an int. They are separate fields and
             * nothing keeps them in step.
             */
            private String subscribeNumber;
            /**
             * qrcode, cover and filelink are kept as the strings given, and nothing here checks
             * their format.
             */
            private String qrcode;
            private String livesource;
            private String isSubscribe;
            private String filelink;
            /**
             * endtime and starttime are plain strings, and nothing checks that one comes before
             * the other.
             */
            private String endtime;
            private String starttime;
            private String cover;
            private int stateNum;
            /**
             * Null unless setTeacherInfo was called, so check it before reading teacher fields.
             */
            private TeacherInfoBean teacherInfo;
            /**
             * state sits beside the int stateNum. They are set independently and nothing here
             * keeps them consistent.
             */
            private String state;
            private int theDay;
            private String courseName;
            private String watchLiveNum;
            private int subNum;
            /**
             * dayOfWeek and theDay are stored apart from starttime, and none is derived from
             * another.
             */
            private String dayOfWeek;
            private String attr;
            /**
             * zy_courseid is stored apart from courseid, and neither is derived from the other.
             */
            private String zy_courseid;
            private int hasHomework;

            public String getAttr() {
                return attr;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCourseid() {
                return courseid;
            }

            public String getCover() {
                return cover;
            }

            public String getDayOfWeek() {
                return dayOfWeek;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getFilelink() {
                return filelink;
            }

            /**
             * Returns 0 when unset, and any other value is passed through unchecked.
             */
            public int getHasHomework() {
                return hasHomework;
            }

            public String getId() {
                return id;
            }

            public String getIsSubscribe() {
                return isSubscribe;
            }

            public String getLivesource() {
                return livesource;
            }

            public String getManagercode() {
                return managercode;
            }

            public String getPlaybackid() {
                return playbackid;
            }

            public String getQrcode() {
                return qrcode;
            }

            public String getRate() {
                return rate;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getState() {
                return state;
            }

            public int getStateNum() {
                return stateNum;
            }

            public int getSubNum() {
                return subNum;
            }

            public String getSubscribeNumber() {
                return subscribeNumber;
            }

            /**
             * Returns the teacher object itself, so changes made through it show up in this item.
             */
            public TeacherInfoBean getTeacherInfo() {
                return teacherInfo;
            }

            public String getTeachercode() {
                return teachercode;
            }

            public String getTeacherid() {
                return teacherid;
            }

            /**
             * Returns 0 when theDay was never set.
             */
            public int getTheDay() {
                return theDay;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getUuid() {
                return uuid;
            }

            public String getWatchLiveNum() {
                return watchLiveNum;
            }

            public String getZy_courseid() {
                return zy_courseid;
            }

            public void setAttr(String attr) {
                this.attr = attr;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setDayOfWeek(String dayOfWeek) {
                this.dayOfWeek = dayOfWeek;
            }

            public void setEndtime(String endtime) {
                this.endtime = endtime;
            }

            public void setFilelink(String filelink) {
                this.filelink = filelink;
            }

            public void setHasHomework(int hasHomework) {
                this.hasHomework = hasHomework;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsSubscribe(String isSubscribe) {
                this.isSubscribe = isSubscribe;
            }

            public void setLivesource(String livesource) {
                this.livesource = livesource;
            }

            public void setManagercode(String managercode) {
                this.managercode = managercode;
            }

            public void setPlaybackid(String playbackid) {
                this.playbackid = playbackid;
            }

            public void setQrcode(String qrcode) {
                this.qrcode = qrcode;
            }

            public void setRate(String rate) {
                this.rate = rate;
            }

            public void setStarttime(String starttime) {
                this.starttime = starttime;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setStateNum(int stateNum) {
                this.stateNum = stateNum;
            }

            public void setSubNum(int subNum) {
                this.subNum = subNum;
            }

            public void setSubscribeNumber(String subscribeNumber) {
                this.subscribeNumber = subscribeNumber;
            }

            /**
             * Stores the reference; passing null removes the teacher details.
             */
            public void setTeacherInfo(TeacherInfoBean teacherInfo) {
                this.teacherInfo = teacherInfo;
            }

            public void setTeachercode(String teachercode) {
                this.teachercode = teachercode;
            }

            public void setTeacherid(String teacherid) {
                this.teacherid = teacherid;
            }

            public void setTheDay(int theDay) {
                this.theDay = theDay;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setWatchLiveNum(String watchLiveNum) {
                this.watchLiveNum = watchLiveNum;
            }

            public void setZy_courseid(String zy_courseid) {
                this.zy_courseid = zy_courseid;
            }

            /**
             * Teacher details for one item, all plain strings. teachericon and teacher_photo are
             * separate fields.
             */
            public static class TeacherInfoBean {

                private String teachername;
                private String teachericon;
                private String teacher_photo;
                /**
                 * The field is named Id with a capital I, while its accessors are getId and setId.
                 * Code that binds by field name sees Id, and code that binds by accessor sees id.
                 */
                private String Id;
                private String teacherdetail;
                private String mainspeak;

                public String getId() {
                    return Id;
                }

                public String getMainspeak() {
                    return mainspeak;
                }

                public String getTeacher_photo() {
                    return teacher_photo;
                }

                public String getTeacherdetail() {
                    return teacherdetail;
                }

                public String getTeachericon() {
                    return teachericon;
                }

                public String getTeachername() {
                    return teachername;
                }

                public void setId(String id) {
                    // The parameter id differs from the field Id only in case, so this plain
                    // assignment reaches the field without this.
                    Id = id;
                }

                public void setMainspeak(String mainspeak) {
                    this.mainspeak = mainspeak;
                }

                public void setTeacher_photo(String teacher_photo) {
                    this.teacher_photo = teacher_photo;
                }

                public void setTeacherdetail(String teacherdetail) {
                    this.teacherdetail = teacherdetail;
                }

                public void setTeachericon(String teachericon) {
                    this.teachericon = teachericon;
                }

                public void setTeachername(String teachername) {
                    this.teachername = teachername;
                }
            }
        }
    }
}

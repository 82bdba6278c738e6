/*
 * Carries one set of data as plain mutable objects. The outer type holds a status code and
 * message, two counters, two title strings, a list of MyCourseListBean rows, and one
 * PlayBackLiveBean and one RecentLiveBean record, each of which holds its own TeacherInfoBean. No
 * method computes, validates or converts anything: every getter returns what the matching setter
 * last stored, and a field that was never set reads as null, or 0 for an int. All nested types are
 * static, so rows and records can be built on their own and attached to an outer instance through
 * its setters in any order. All six classes declare Serializable, so an outer instance can be
 * written with Java serialization along with everything it references, provided the List objects
 * stored in it are serializable.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field here or in a nested class changes that value, and instances written
 * before the change then fail to deserialize with InvalidClassException.
 */
public class AlreadyBought implements Serializable {

    /**
     * Defaults to 0 when never set, so a reader cannot tell a missing code from an explicit 0.
     * errmsg below stays null in the same case.
     */
    private int errcode;
    private String errmsg;
    /**
     * pagecount and total are stored independently of myCourseList. Nothing here keeps total equal
     * to the list size or derives pagecount from it, so total 25 with a 10-row list is an accepted
     * state.
     */
    private int pagecount;
    private int total;
    /**
     * Held by reference and null until setMyCourseList is called. The getter returns this same
     * list, so a caller that adds or removes rows also changes this object.
     */
    private List<MyCourseListBean> myCourseList;
    /**
     * firstTitle and secondTitle are filled only through their own setters; nothing here derives
     * them from the list or from the two live records.
     */
    private String firstTitle;
    private String secondTitle;

    /**
     * A single record each, not a list. Either one can be null on its own until its setter runs,
     * so check before reading nested values such as getTeacherInfo().
     */
    private PlayBackLiveBean playBackLive;
    private RecentLiveBean recentLive;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getPagecount() {
        return pagecount;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the stored reference itself, which is null if the setter was never called, so
     * callers must null-check before iterating.
     */
    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Stores the given list without copying. Later edits the caller makes to that list appear
     * through getMyCourseList, and passing null clears the field.
     */
    public void setMyCourseList(List<MyCourseListBean> myCourseList) {
        this.myCourseList = myCourseList;
    }


    public RecentLiveBean getRecentLive() {
        return recentLive;
    }

    public void setRecentLive(RecentLiveBean recentLive) {
        this.recentLive = recentLive;
    }

    public PlayBackLiveBean getPlayBackLive() {
        return playBackLive;
    }

    /**
     * Replaces the record reference outright; no values from the previous PlayBackLiveBean are
     * kept or merged.
     */
    public void setPlayBackLive(PlayBackLiveBean playBackLive) {
        this.playBackLive = playBackLive;
    }

    /**
     * One row of myCourseList. Apart from showState, remaindertime, CXMark and isHaveVideo, which
     * are int and read 0 when unset, every scalar field is a String held exactly as given, so any
     * text a caller wants to treat as a number must be parsed by that caller.
     */
    public static class MyCourseListBean implements Serializable {

        /**
         * Remainder is a String and is unrelated to the int remaindertime further down; setting
         * one never changes the other.
         */
        private String Remainder;
        private String curState;
        private String commodityId;
        /**
         * courseType and coursetype below are two separate fields that differ only in case. They
         * are reached through setCourseType/getCourseType and setCoursetype/getCoursetype
         * respectively, so mixing up the accessor pairs reads the other value.
         */
        private String courseType;
        private String depositValidity;
        private String buyDate;
        private String validity;
        private String validityDay;
        private String showType;
        private String subtitle;
        private String id;
        /**
         * CXState is a String while CXMark below is an int; each is stored and read through its
         * own accessors with no link between them.
         */
        private String CXState;
        private int showState;
        private String coursetype;
        private String categoryId;
        private String LearningTime;
        private String coursename;
        private String courseid;
        private String agreestate;
        private String examStartTime;
        private String jindu;
        private String endtimeid;
        private String agreementid;
        private String zyState;
        private String videotime;
        private String zyTrainingId;
        private String zyTrainingTitle;
        private int remaindertime;
        private String teachType;
        /**
         * coverUrl and cover are independent strings with their own accessors; when only one is
         * set, the other stays null.
         */
        private String coverUrl;
        private String cover;
        /**
         * Stored and returned by reference like myCourseList, so it is null until set and shared
         * with whoever passed it in.
         */
        private List<String> teacherIconList;
        private int CXMark;
        private String shuatitime;
        /**
         * An int rather than a boolean; when never set it reads 0, the same as an explicit 0.
         */
        private int isHaveVideo;
        private String state;

        public String getAgreementid() {
            return agreementid;
        }

        public void setAgreementid(String agreementid) {
            this.agreementid = agreementid;
        }

        public String getJindu() {
            return jindu;
        }

        public String getEndtimeid() {
            return endtimeid;
        }

        public void setJindu(String jindu) {
            this.jindu = jindu;
        }

        public void setEndtimeid(String endtimeid) {
            this.endtimeid = endtimeid;
        }

        /**
         * Reads the capitalised Remainder String, not the int that getRemaindertime returns.
         */
        public String getRemainder() {
            return Remainder;
        }

        public String getCurState() {
            return curState;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCourseType() {
            return courseType;
        }

        public String getDepositValidity() {
            return depositValidity;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public String getValidity() {
            return validity;
        }

        public String getValidityDay() {
            return validityDay;
        }

        public String getShowType() {
            return showType;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getId() {
            return id;
        }

        public String getCXState() {
            return CXState;
        }

        public int getShowState() {
            return showState;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getLearningTime() {
            return LearningTime;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getAgreestate() {
            return agreestate;
        }

        public int getIsHaveVideo() {
            return isHaveVideo;
        }

        public void setRemainder(String Remainder) {
            this.Remainder = Remainder;
        }

        public void setCurState(String curState) {
            this.curState = curState;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public void setDepositValidity(String depositValidity) {
            this.depositValidity = depositValidity;
        }

        public void setBuyDate(String buyDate) {
            this.buyDate = buyDate;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public void setValidityDay(String validityDay) {
            this.validityDay = validityDay;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCXState(String CXState) {
            this.CXState = CXState;
        }

        public void setShowState(int showState) {
            this.showState = showState;
        }

        public void setCoursetype(String coursetype) {
            this.coursetype = coursetype;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setLearningTime(String LearningTime) {
            this.LearningTime = LearningTime;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setAgreestate(String agreestate) {
            this.agreestate = agreestate;
        }

        public void setIsHaveVideo(int isHaveVideo) {
            this.isHaveVideo = isHaveVideo;
        }

        public String getExamStartTime() {
            return examStartTime;
        }

        public void setExamStartTime(String examStartTime) {
            this.examStartTime = examStartTime;
        }

        public String getZyState() {
            return zyState;
        }

        public void setZyState(String zyState) {
            this.zyState = zyState;
        }

        public String getVideotime() {
            return videotime;
        }

        public void setVideotime(String videotime) {
            this.videotime = videotime;
        }

        public String getZyTrainingId() {
            return zyTrainingId;
        }

        public void setZyTrainingId(String zyTrainingId) {
            this.zyTrainingId = zyTrainingId;
        }

        public String getZyTrainingTitle() {
            return zyTrainingTitle;
        }

        /**
         * Returns the int remaindertime, which has no relation to the String returned by
         * getRemainder.
         */
        public int getRemaindertime() {
            return remaindertime;
        }

        public void setRemaindertime(int remaindertime) {
            this.remaindertime = remaindertime;
        }

        public void setZyTrainingTitle(String zyTrainingTitle) {
            this.zyTrainingTitle = zyTrainingTitle;
        }

        public String getTeachType() {
            return teachType;
        }

        public void setTeachType(String teachType) {
            this.teachType = teachType;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public List<String> getTeacherIconList() {
            return teacherIconList;
        }

        /**
         * Keeps the caller's list object as is, so later changes to it show through
         * getTeacherIconList.
         */
        public void setTeacherIconList(List<String> teacherIconList) {
            this.teacherIconList = teacherIconList;
        }

        public int getCXMark() {
            return CXMark;
        }

        public void setCXMark(int CXMark) {
            this.CXMark = CXMark;
        }

        public String getShuatitime() {
            return shuatitime;
        }

        public void setShuatitime(String shuatitime) {
            this.shuatitime = shuatitime;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }


    /**
     * Same fields as PlayBackLiveBean, but a distinct type, including its own nested
     * TeacherInfoBean. Like the outer class and MyCourseListBean, it declares
     * Serializable.
     */
    public static class RecentLiveBean implements Serializable {

        /**
         * courseId and zy_courseid are separate strings with separate accessors; neither is
         * derived from the other.
         */
        private String courseId;
        private String cover;
        private String dayOfWeek;
        private String endtime;
        /**
         * hasHomework and stateNum are the only int fields of this record and read 0 when never
         * set; every other scalar field is a String.
         */
        private int hasHomework;
        private String id;
        private String livesource;
        private String managercode;
        private String rate;
        private String starttime;
        private String state;
        /**
         * stateNum sits beside the String state with no link between them. Updating one through
         * its setter leaves the other unchanged.
         */
        private int stateNum;
        /**
         * The type named here resolves to RecentLiveBean.TeacherInfoBean, the class nested below,
         * not the one inside PlayBackLiveBean.
         */
        private TeacherInfoBean teacherInfo;
        private String teachercode;
        private String teacherid;
        private String title;
        private String type;
        private String uuid;
        private String zyTrainingId;
        private String zyTrainingTitle;
        private String zy_courseid;

        public String getCourseId() {
            return courseId;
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

        public int getHasHomework() {
            return hasHomework;
        }

        public String getId() {
            return id;
        }

        public String getLivesource() {
            return livesource;
        }

        public String getManagercode() {
            return managercode;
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

        public TeacherInfoBean getTeacherInfo() {
            return teacherInfo;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public String getTeacherid() {
            return teacherid;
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

        public String getZyTrainingId() {
            return zyTrainingId;
        }

        public String getZyTrainingTitle() {
            return zyTrainingTitle;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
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

        public void setHasHomework(int hasHomework) {
            this.hasHomework = hasHomework;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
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

        /**
         * Accepts only RecentLiveBean.TeacherInfoBean. A teacher record taken from a
         * PlayBackLiveBean has to be copied field by field before it can be set here.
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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setZyTrainingId(String zyTrainingId) {
            this.zyTrainingId = zyTrainingId;
        }

        public void setZyTrainingTitle(String zyTrainingTitle) {
            this.zyTrainingTitle = zyTrainingTitle;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        /**
         * Static, so it can be created with new RecentLiveBean.TeacherInfoBean() without any
         * RecentLiveBean instance. All six of its fields are Strings.
         */
        public static class TeacherInfoBean implements Serializable {
            /**
             * The capitalised Id is reached through getId and setId and is separate from the id
             * field of the enclosing record.
             */
            private String Id;
            private String mainspeak;
            private String teacher_photo;
            private String teacherdetail;
            private String teachericon;
            private String teachername;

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

            public void setId(String Id) {
                this.Id = Id;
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

    /**
     * Neither this class nor RecentLiveBean extends the other, and their only shared supertypes
     * are Object and Serializable. Code that handles both must therefore be written once per type,
     * or copy values across by hand.
     */
    public static class PlayBackLiveBean implements Serializable {

        private String courseId;
        private String cover;
        private String dayOfWeek;
        private String endtime;
        private int hasHomework;
        private String id;
        private String livesource;
        private String managercode;
        private String rate;
        private String starttime;
        private String state;
        private int stateNum;
        /**
         * Resolves to PlayBackLiveBean.TeacherInfoBean below. getTeacherInfo here therefore
         * returns a different type from RecentLiveBean.getTeacherInfo, even though the fields
         * match.
         */
        private TeacherInfoBean teacherInfo;
        private String teachercode;
        private String teacherid;
        private String title;
        private String type;
        private String uuid;
        private String zyTrainingId;
        private String zyTrainingTitle;
        /**
         * zy_courseid is independent of courseId at the top of the field list, as in
         * RecentLiveBean.
         */
        private String zy_courseid;

        public String getCourseId() {
            return courseId;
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

        public int getHasHomework() {
            return hasHomework;
        }

        public String getId() {
            return id;
        }

        public String getLivesource() {
            return livesource;
        }

        public String getManagercode() {
            return managercode;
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

        public TeacherInfoBean getTeacherInfo() {
            return teacherInfo;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public String getTeacherid() {
            return teacherid;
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

        public String getZyTrainingId() {
            return zyTrainingId;
        }

        public String getZyTrainingTitle() {
            return zyTrainingTitle;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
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

        public void setHasHomework(int hasHomework) {
            this.hasHomework = hasHomework;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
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

        /**
         * Sets only the int. getState keeps returning whatever String was last set through
         * setState.
         */
        public void setStateNum(int stateNum) {
            this.stateNum = stateNum;
        }

        /**
         * Accepts only PlayBackLiveBean.TeacherInfoBean, the nested class below.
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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setZyTrainingId(String zyTrainingId) {
            this.zyTrainingId = zyTrainingId;
        }

        public void setZyTrainingTitle(String zyTrainingTitle) {
            this.zyTrainingTitle = zyTrainingTitle;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        /**
         * Static like its RecentLiveBean counterpart, so it is created on its own and attached
         * through setTeacherInfo.
         */
        public static class TeacherInfoBean implements Serializable {
            /**
             * This Id belongs to the teacher record and is separate from the enclosing
             * PlayBackLiveBean's id.
             */
            private String Id;
            private String mainspeak;
            private String teacher_photo;
            private String teacherdetail;
            private String teachericon;
            private String teachername;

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

            public void setId(String Id) {
                this.Id = Id;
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

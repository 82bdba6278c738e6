/*
 * Carries one bundle of course study data as plain mutable fields: a status code and message,
 * enrollment and learning-time values, and three separate entry lists, each entry type paired with
 * its own nested teacher-detail type. There is no logic beyond getters and setters, so nothing is
 * validated, converted or defaulted; unset references stay null and unset numbers stay 0. Getters
 * return the stored references themselves, so a list taken from getPreviewList, getVideoList or
 * getLiveList is the same object held here and changes to it show through. All nested types are
 * static, so each can be created on its own without an enclosing MainStudyCourseData.
 */
package com.prisavan.bean;

import java.util.List;

public class MainStudyCourseData {

    /**
     * Only stored and returned; nothing in this class reacts to a non-zero value, so the lists
     * come back whatever this holds.
     */
    private int errcode;
    private String errmsg;
    /**
     * Kept as a String, unlike learntime, which is a long; no parsing happens here, so whatever
     * text is set comes back unchanged.
     */
    private String syncLearnTime;
    /**
     * An int rather than a boolean; any value is accepted and returned as-is, and it reads 0 until
     * set.
     */
    private int isEnrollment;
    /**
     * A long, so it can hold values beyond the int range; it reads 0 until set.
     */
    private long learntime;
    /**
     * Null until setPreviewList is called; the three lists are independent of each other and may
     * differ in size or be null separately.
     */
    private List<PreviewListBean> previewList;
    private List<VideoListBean> videoList;
    private List<LiveListBean> liveList;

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

    public String getSyncLearnTime() {
        return syncLearnTime;
    }

    public void setSyncLearnTime(String syncLearnTime) {
        this.syncLearnTime = syncLearnTime;
    }

    public int getIsEnrollment() {
        return isEnrollment;
    }

    public void setIsEnrollment(int isEnrollment) {
        this.isEnrollment = isEnrollment;
    }

    public long getLearntime() {
        return learntime;
    }

    public void setLearntime(long learntime) {
        this.learntime = learntime;
    }

    /**
     * Returns the stored list reference, not a copy, and returns null if no list was ever set.
     */
    public List<PreviewListBean> getPreviewList() {
        return previewList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list are visible
     * through getPreviewList.
     */
    public void setPreviewList(List<PreviewListBean> previewList) {
        this.previewList = previewList;
    }

    public List<VideoListBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoListBean> videoList) {
        this.videoList = videoList;
    }

    public List<LiveListBean> getLiveList() {
        return liveList;
    }

    public void setLiveList(List<LiveListBean> liveList) {
        this.liveList = liveList;
    }

    /**
     * Preview entry; it has the same fields in the same order as VideoListBean but uses its own
     * TeacherInfoBean type, so the two entry classes cannot be swapped for each other without
     * copying field by field.
     */
    public static class PreviewListBean {

        private String cover;
        private String filelink;
        private String id;
        private String livesource;
        /**
         * The only numeric field of the entry; it reads 0 when never set, which cannot be told
         * apart from a stored 0.
         */
        private int rate;
        private String teacherid;
        private String title;
        private String type;
        private String uuid;
        private String videocode;
        /**
         * Field, getter and setter all keep the underscore spelling, so the field and the bean
         * property share the name zy_courseid.
         */
        private String zy_courseid;
        /**
         * Null until set, so a caller reading teacher details through getTeacherInfo needs a null
         * check first.
         */
        private TeacherInfoBean teacherInfo;
        /**
         * A String, so no unit or number format is enforced here.
         */
        private String timelength;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getFilelink() {
            return filelink;
        }

        public void setFilelink(String filelink) {
            this.filelink = filelink;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getVideocode() {
            return videocode;
        }

        public void setVideocode(String videocode) {
            this.videocode = videocode;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        public TeacherInfoBean getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(TeacherInfoBean teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }



        /**
         * Eight String fields of teacher detail, laid out exactly like TeacherInfoBeanX and
         * TeacherInfoBeanXX but a separate type, so an instance of one cannot be assigned where
         * another is expected.
         */
        public static class TeacherInfoBean  {


            private String Id;
            private String courseid;
            private String cover;
            private String description;
            private String module;
            private String professional;
            private String teachericon;
            private String teachername;


            public String getCourseid() {
                return courseid;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getId() {
                return Id;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public String getModule() {
                return module;
            }

            public void setModule(String module) {
                this.module = module;
            }

            public String getProfessional() {
                return professional;
            }

            public void setProfessional(String professional) {
                this.professional = professional;
            }

            public String getTeachericon() {
                return teachericon;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }
        }
    }

    /**
     * Video entry with the same fields and order as PreviewListBean; only the teacher-detail type
     * differs.
     */
    public static class VideoListBean {

        private String cover;
        private String filelink;
        private String id;
        private String livesource;
        /**
         * Defaults to 0 when never set, the same as PreviewListBean.rate.
         */
        private int rate;
        private String teacherid;
        private String title;
        private String type;
        private String uuid;
        private String videocode;
        private String zy_courseid;
        /**
         * Typed as TeacherInfoBeanX, so a TeacherInfoBean taken from a PreviewListBean cannot be
         * passed to setTeacherInfo here.
         */
        private TeacherInfoBeanX teacherInfo;
        private String timelength;


        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getFilelink() {
            return filelink;
        }

        public void setFilelink(String filelink) {
            this.filelink = filelink;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getVideocode() {
            return videocode;
        }

        public void setVideocode(String videocode) {
            this.videocode = videocode;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        public TeacherInfoBeanX getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(TeacherInfoBeanX teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }



        /**
         * Same eight String fields as TeacherInfoBean, kept as its own type for VideoListBean
         * entries.
         */
        public static class TeacherInfoBeanX  {


            /**
             * Same split as in TeacherInfoBean: the field is named Id while the accessors are
             * getId and setId.
             */
            private String Id;
            private String courseid;
            private String cover;
            private String description;
            private String module;
            private String professional;
            private String teachericon;
            private String teachername;

            public String getCourseid() {
                return courseid;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getId() {
                return Id;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public String getModule() {
                return module;
            }

            public void setModule(String module) {
                this.module = module;
            }

            public String getProfessional() {
                return professional;
            }

            public void setProfessional(String professional) {
                this.professional = professional;
            }

            public String getTeachericon() {
                return teachericon;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }
        }
    }

    /**
     * Live entry; unlike the other two entry types it has day, start, end, room and state fields
     * and no rate, type, videocode or timelength.
     */
    public static class LiveListBean {

        private String cover;
        /**
         * Stored as a String; nothing here checks it against starttime or endtime.
         */
        private String dayOfWeek;
        private String endtime;
        private String filelink;
        /**
         * Kept as an int, not converted to boolean; it reads 0 until set and any value is
         * accepted.
         */
        private int hasHomework;
        private String id;
        private String livesource;
        private String managercode;
        /**
         * Declared as Object, so it can hold a value of any type; code reading it through
         * getPlaybackid has to check the runtime type before casting, and it may be null.
         */
        private Object playbackid;
        private String roomid;
        /**
         * starttime and endtime are plain Strings, so no ordering between them is checked and no
         * date parsing happens here.
         */
        private String starttime;
        /**
         * A String with no fixed set of values checked by this class.
         */
        private String state;
        private TeacherInfoBeanXX teacherInfo;
        private String teachercode;
        private String teacherid;
        private String title;
        private String uuid;
        private String zy_courseid;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getFilelink() {
            return filelink;
        }

        public void setFilelink(String filelink) {
            this.filelink = filelink;
        }

        public int getHasHomework() {
            return hasHomework;
        }

        public void setHasHomework(int hasHomework) {
            this.hasHomework = hasHomework;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public String getManagercode() {
            return managercode;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
        }

        public Object getPlaybackid() {
            return playbackid;
        }

        public void setPlaybackid(Object playbackid) {
            this.playbackid = playbackid;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public TeacherInfoBeanXX getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(TeacherInfoBeanXX teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public void setTeachercode(String teachercode) {
            this.teachercode = teachercode;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        /**
         * Third copy of the teacher-detail layout, used only by LiveListBean.teacherInfo.
         */
        public static class TeacherInfoBeanXX  {


            /**
             * Same capital-I field with getId and setId accessors as the other two teacher-detail
             * types.
             */
            private String Id;
            private String courseid;
            private String cover;
            private String description;
            private String module;
            private String professional;
            private String teachericon;
            private String teachername;

            public String getCourseid() {
                return courseid;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getId() {
                return Id;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public String getModule() {
                return module;
            }

            public void setModule(String module) {
                this.module = module;
            }

            public String getProfessional() {
                return professional;
            }

            public void setProfessional(String professional) {
                this.professional = professional;
            }

            public String getTeachericon() {
                return teachericon;
            }

            public void setTeachericon(String teachericon) {
                this.teachericon = teachericon;
            }

            public String getTeachername() {
                return teachername;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }
        }
    }
}

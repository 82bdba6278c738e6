/*
 * Wraps a live-detail response: an error code and message plus one LiveDetails object under data.
 * LiveDetails gathers the session's descriptive fields and its start and end, both as text and as
 * long timestamps. It also holds a Parameters object of string settings, a TeacherInfo and a list
 * of LiveGoods. All nested types are non-static inner classes, so each instance holds a hidden
 * reference to its enclosing object and must be made through one, as in bean.new LiveDetails() or
 * details.new Parameters(). Except for two getters that turn null into an empty string, every
 * member only stores or returns a value.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 直播详情
 */
public class LiveDetailsBean implements Serializable {

    /**
     * Kept as a String, so callers check it with equals on text rather than by numeric comparison,
     * and it is null when never set.
     */
    private String errcode;
    private String errmsg;
    /**
     * Null until set; callers must check it before reaching into any nested object.
     */
    private LiveDetails data;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public LiveDetails getData() {
        return data;
    }

    public void setData(LiveDetails data) {
        this.data = data;
    }

    /**
     * Inner, not static, so serializing a LiveDetails also writes its enclosing LiveDetailsBean
     * through the hidden outer reference. This works because that class is Serializable too.
     */
    public class LiveDetails implements Serializable {

        private String id;
        private String cover;
        private String ytkCourseid;
        private String livesource;
        /**
         * getParameters returns this same object, so edits made through it change this
         * LiveDetails.
         */
        private Parameters parameters;
        /**
         * Start and end exist both as strings here and as startTimestamp and endTimestamp below.
         * Nothing in this class keeps the two forms in step, so code that changes one must change
         * the other.
         */
        private String starttime;
        /**
         * The textual state and the numeric stateNum are stored separately, and neither is derived
         * from the other here.
         */
        private String state;
        private String title;
        private String dayOfWeek;
        /**
         * Primitive long, so it reads 0 when never set; the same holds for endTimestamp and
         * startTimestamp.
         */
        private long currentDate;
        private long endTimestamp;
        private String playbackid;
        private String teacherid;
        private String type;
        private String endtime;
        private String filelink;
        private long startTimestamp;
        private String teachercode;
        private String channelnumber;
        /**
         * Unlike liveType and fakeLiveType, its getter returns null as is, so callers must guard
         * before calling methods on it.
         */
        private String definition;
        //直播的类型
        private String liveType;
        private String categoryId;
        private String uuid;
        //假直播类型的id
        private String fakeLiveType;
        /**
         * Defaults to 0 when unset, so a stored 0 cannot be told apart from a value that was never
         * given.
         */
        private int stateNum;
        //第三方直播参数
        private String talkroomid;//第三方聊天室id
        private String zy_courseid;//课程id
        private String mainArea;//主播展示区
        private String managercode;//讲师code
        /**
         * May be null; no default TeacherInfo is created.
         */
        private TeacherInfo teacherInfo;//讲师信息
        /**
         * getLiveGoods returns this list object itself, so callers that add or remove items change
         * the goods held here. It is null when never set.
         */
        private List<LiveGoods> liveGoods;//直播商品

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getYtkCourseid() {
            return ytkCourseid;
        }

        public void setYtkCourseid(String ytkCourseid) {
            this.ytkCourseid = ytkCourseid;
        }

        public String getLivesource() {
            return livesource;
        }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public Parameters getParameters() {
            return parameters;
        }

        public void setParameters(Parameters parameters) {
            this.parameters = parameters;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public long getCurrentDate() {
            return currentDate;
        }

        public void setCurrentDate(long currentDate) {
            this.currentDate = currentDate;
        }

        public long getEndTimestamp() {
            return endTimestamp;
        }

        public void setEndTimestamp(long endTimestamp) {
            this.endTimestamp = endTimestamp;
        }

        public String getPlaybackid() {
            return playbackid;
        }

        public void setPlaybackid(String playbackid) {
            this.playbackid = playbackid;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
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

        public long getStartTimestamp() {
            return startTimestamp;
        }

        public void setStartTimestamp(long startTimestamp) {
            this.startTimestamp = startTimestamp;
        }

        public String getTeachercode() {
            return teachercode;
        }

        public void setTeachercode(String teachercode) {
            this.teachercode = teachercode;
        }

        public String getChannelnumber() {
            return channelnumber;
        }

        public void setChannelnumber(String channelnumber) {
            this.channelnumber = channelnumber;
        }

        public String getDefinition() {
            return definition;
        }

        public String getLiveType() {
            // Returns an empty string instead of null, so a caller may call equals or switch on
            // the result without a null check. The field itself can still hold null.
            return liveType == null ? "" : liveType;
        }

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public void setLiveType(String liveType) {
            this.liveType = liveType;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getFakeLiveType() {
            // Same null-to-empty rule as getLiveType, so setFakeLiveType(null) still reads back as
            // an empty string.
            return fakeLiveType == null ? "" : fakeLiveType;
        }

        public void setFakeLiveType(String fakeLiveType) {
            this.fakeLiveType = fakeLiveType;
        }

        public int getStateNum() {
            return stateNum;
        }

        public void setStateNum(int stateNum) {
            this.stateNum = stateNum;
        }

        public String getTalkroomid() {
            return talkroomid;
        }

        public void setTalkroomid(String talkroomid) {
            this.talkroomid = talkroomid;
        }

        public String getZy_courseid() {
            return zy_courseid;
        }

        public void setZy_courseid(String zy_courseid) {
            this.zy_courseid = zy_courseid;
        }

        public String getMainArea() {
            return mainArea;
        }

        public void setMainArea(String mainArea) {
            this.mainArea = mainArea;
        }

        public String getManagercode() {
            return managercode;
        }

        public void setManagercode(String managercode) {
            this.managercode = managercode;
        }

        public TeacherInfo getTeacherInfo() {
            return teacherInfo;
        }

        public void setTeacherInfo(TeacherInfo teacherInfo) {
            this.teacherInfo = teacherInfo;
        }

        public List<LiveGoods> getLiveGoods() {
            return liveGoods;
        }

        public void setLiveGoods(List<LiveGoods> liveGoods) {
            this.liveGoods = liveGoods;
        }

        /**
         * A flat set of string settings. No field is validated, combined or derived, and each
         * getter returns exactly what its setter stored, null included. As an inner class of
         * LiveDetails, it can only be created through a LiveDetails instance.
         */
        public class Parameters implements Serializable {
            /**
             * number and replaynumber are independent fields; setting one leaves the other
             * unchanged.
             */
            private String number;
            private String domain;

            private String bjy_uid;
            private String avatar;
            private String sign;
            private String roomid;
            private String replaynumber;
            private String sdkid;
            /**
             * token, studentToken and studentClientToken are three separate fields, and this class
             * never copies one into another.
             */
            private String token;
            private String uid;
            private String recordId;
            private String replaysdkid;
            private String username;
            private String serviceType;
            private String cc_userid;
            private String cc_uid;
            private String videoid;
            private String studentcode;
            private String studentToken;
            private String studentClientToken;

            public String getBjy_uid() {
                return bjy_uid;
            }

            public void setBjy_uid(String bjy_uid) {
                this.bjy_uid = bjy_uid;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public String getRoomid() {
                return roomid;
            }

            public void setRoomid(String roomid) {
                this.roomid = roomid;
            }

            public String getReplaynumber() {
                return replaynumber;
            }

            public void setReplaynumber(String replaynumber) {
                this.replaynumber = replaynumber;
            }

            public String getSdkid() {
                return sdkid;
            }

            public void setSdkid(String sdkid) {
                this.sdkid = sdkid;
            }

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getRecordId() {
                return recordId;
            }

            public void setRecordId(String recordId) {
                this.recordId = recordId;
            }

            public String getReplaysdkid() {
                return replaysdkid;
            }

            public void setReplaysdkid(String replaysdkid) {
                this.replaysdkid = replaysdkid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getServiceType() {
                return serviceType;
            }

            public void setServiceType(String serviceType) {
                this.serviceType = serviceType;
            }

            public String getCc_uid() {
                return cc_uid;
            }

            public void setCc_uid(String cc_uid) {
                this.cc_uid = cc_uid;
            }

            public String getCc_userid() {
                return cc_userid;
            }

            public void setCc_userid(String cc_userid) {
                this.cc_userid = cc_userid;
            }

            public String getVideoid() {
                return videoid;
            }

            public void setVideoid(String videoid) {
                this.videoid = videoid;
            }

            public String getStudentcode() {
                return studentcode;
            }

            public void setStudentcode(String studentcode) {
                this.studentcode = studentcode;
            }

            public String getStudentToken() {
                return studentToken;
            }

            public void setStudentToken(String studentToken) {
                this.studentToken = studentToken;
            }

            public String getStudentClientToken() {
                return studentClientToken;
            }

            public void setStudentClientToken(String studentClientToken) {
                this.studentClientToken = studentClientToken;
            }

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }
        }

        /**
         * Inner class of LiveDetails holding one teacher's descriptive strings. Like the other
         * nested types, it needs an enclosing LiveDetails to be created.
         */
        public class TeacherInfo implements Serializable {

            private String courseid;
            private String cover;
            private String description;
            private String Id;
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

            /**
             * The field is spelled Id, so the assignment below needs no this qualifier: the
             * parameter id differs from it only in case.
             */
            public void setId(String id) {
                Id = id;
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

        /**
         * One item of the goods list. price is a String, so any sum or comparison needs the caller
         * to parse it first, and a value such as 9.90 keeps its trailing zero as given.
         */
        public class LiveGoods implements Serializable {

            /**
             * Separate from the courseid in TeacherInfo; nothing here links the two.
             */
            private String courseid;
            private String cover;
            private String id;
            private String price;
            private String title;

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

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

    }
}

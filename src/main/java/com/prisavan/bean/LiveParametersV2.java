/*
 * Holds the parameters used to send a live-class courseware entry. Callers fill it through setters
 * and read it through getters, with a nested TeacherBean and a ParametersBean of room, user and
 * token strings. A few getters do more than return a field: the courseware id falls back to
 * talkroomid, cover and kejiancover fall back to each other, the live start and end getters build
 * a date-time string from date, and uid is parsed to a Long. Several of these getters write their
 * fallback back into the field, so the order of getter and setter calls changes what later calls
 * return.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 直播发送课件的实体类
 */
public class LiveParametersV2 implements Serializable {
    /**
     * Read through getCover, which returns kejiancover instead when this is null or empty.
     */
    private String cover;
    /**
     * Prefix that getLiveStartTime and getLiveEndTime put before a bare time; string concatenation
     * turns a null date into the text "null".
     */
    private String date;
    /**
     * May hold a full date-time, a bare time or nothing; getLiveEndTime rewrites it in place.
     */
    private String endtime;
    private String kejian;//课件
    /**
     * Read through getKejianId, which returns talkroomid instead when this is null or empty.
     */
    private String kejianId;

    /**
     * 获取课件id,没有时返回互动直播间id
     */
    public String getKejianId() {
        // Both null and "" trigger the fallback; if talkroomid is also unset, the result is null.
        if (kejianId == null || kejianId.isEmpty()) {
            return talkroomid;
        }
        return kejianId;
    }

    /**
     * Counterpart of cover; getKejiancover falls back to cover.
     */
    private String kejiancover;
    private String livesource;
    private String livetype;
    /**
     * Stays null until setParameters is called, so callers reading its fields must check it first.
     */
    private ParametersBean parameters;
    private String starttime;
    private String state;
    /**
     * Besides naming the talk room, this value is what getKejianId returns when kejianId is unset.
     */
    private String talkroomid;
    private TeacherBean teacher;
    private String title;
    private String videocode;
    private String xin_yuxiziliao;  //新预习资料
    private String yuxiziliao;//预习资料

    public String getCover() {
        // The assignment inside the return copies kejiancover into cover, so later calls keep that
        // value even if setKejiancover changes kejiancover. When both fields are empty, the empty
        // value of kejiancover (null or "") is returned.
        if (TextUtils.isEmpty(cover)) {
            return cover = kejiancover;
        }
        return cover;
    }

    public String getKejiancover() {
        // Mirror of getCover: when kejiancover is null or empty, this copies cover into it and
        // returns that value.
        if (TextUtils.isEmpty(kejiancover)){
            return kejiancover =cover;
        }
        return kejiancover;
    }

    public String getLiveEndTime() {
        // With no end time, the result is date followed by " 00:00:00", which is midnight of that
        // day.
        if (TextUtils.isEmpty(endtime)) {
            endtime = date + " 00:00:00";
        } else {
            // A '-' is taken to mean the string already carries a date, so the value is returned
            // unchanged.
            if (!endtime.contains("-")) {
                // For "19:30" the last ':' is at index 2, so the value becomes date + " 19:30:00".
                // For "19:30:00" it is at index 5, so that value is kept with no date added. A
                // time with no ':' gives -1, so "19" becomes date + " 19:00".
                if (endtime.lastIndexOf(":") != 5) {
                    // The rewrite is stored in endtime, so getEndtime returns it afterwards. A
                    // repeat call leaves it alone only if the new string contains '-' or has its
                    // last ':' at index 5.
                    endtime = date + " " + endtime + ":00";
                }
            }
        }
        return endtime;
    }

    public String getLiveStartTime() {
        // Same rules as getLiveEndTime, applied to starttime and written back into it.
        if (TextUtils.isEmpty(starttime)) {
            starttime = date + " 00:00:00";
        } else {
            if (!starttime.contains("-")) {
                if (starttime.lastIndexOf(":") != 5) {
                    starttime = date + " " + starttime + ":00";
                }
            }
        }
        return starttime;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the field as stored, which is the rewritten value once getLiveEndTime has run.
     */
    public String getEndtime() {
        return endtime;
    }

    public String getKejian() {
        return kejian;
    }

    public String getLivesource() {
        return livesource;
    }

    public String getLivetype() {
        return livetype;
    }

    public ParametersBean getParameters() {
        return parameters;
    }

    /**
     * Returns the rewritten value once getLiveStartTime has run, otherwise the value that was set.
     */
    public String getStarttime() {
        return starttime;
    }

    public String getState() {
        return state;
    }

    public String getTalkroomid() {
        return talkroomid;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public String getTitle() {
        return title;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getXin_yuxiziliao() {
        return xin_yuxiziliao;
    }

    public String getYuxiziliao() {
        return yuxiziliao;
    }

    /**
     * Setting cover after getKejiancover has copied it does not update kejiancover, which keeps
     * the earlier copy.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setKejian(String kejian) {
        this.kejian = kejian;
    }

    public void setKejianId(String kejianId) {
        this.kejianId = kejianId;
    }

    public void setKejiancover(String kejiancover) {
        // Setting this after getCover has copied it does not change cover.
        this.kejiancover = kejiancover;
    }

    public void setLivesource(String livesource) {
        this.livesource = livesource;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTalkroomid(String talkroomid) {
        this.talkroomid = talkroomid;
    }

    public void setTeacher(TeacherBean teacher) {
        this.teacher = teacher;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public void setXin_yuxiziliao(String xin_yuxiziliao) {
        this.xin_yuxiziliao = xin_yuxiziliao;
    }

    public void setYuxiziliao(String yuxiziliao) {
        this.yuxiziliao = yuxiziliao;
    }

    /**
     * Teacher shown with the courseware: icon, jieshao and truename are kept and returned exactly
     * as set.
     */
    public static class TeacherBean implements Serializable {
        private String icon;
        private String jieshao;
        private String truename;

        public String getIcon() {
            return icon;
        }

        public String getJieshao() {
            return jieshao;
        }

        public String getTruename() {
            return truename;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setJieshao(String jieshao) {
            this.jieshao = jieshao;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }
    }

    /**
     * Groups room, user, replay and token strings for the live session; only getServiceType and
     * getUid change what they return.
     */
    public static class ParametersBean implements Serializable {

        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        private String cc_uid;
        private String cc_userid;

        private String studentcode;
        private String username;
        /**
         * Token strings are stored and returned as given; nothing in this class checks or
         * transforms them.
         */
        private String token;
        private String domain;
        private String number;

        private String recordId;
        private String room_id;
        private String studentClientToken;
        private String studentToken;
        private String serviceType;
        private String replaysdkid;
        private String replaynumber;
        private String httpsOfflinePackageUrl;

        private String sdkid;
        private String roomid;
        private String videoid;
        private String bjy_uid;
        private String uid;

        public String getHttpsOfflinePackageUrl() {
            return httpsOfflinePackageUrl;
        }

        public void setHttpsOfflinePackageUrl(String httpsOfflinePackageUrl) {
            this.httpsOfflinePackageUrl = httpsOfflinePackageUrl;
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

        public String getStudentcode() {
            return studentcode;
        }

        public void setStudentcode(String studentcode) {
            this.studentcode = studentcode;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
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

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getStudentClientToken() {
            return studentClientToken;
        }

        public void setStudentClientToken(String studentClientToken) {
            this.studentClientToken = studentClientToken;
        }

        public String getStudentToken() {
            return studentToken;
        }

        public void setStudentToken(String studentToken) {
            this.studentToken = studentToken;
        }

        public String getServiceType() {
            // Null and "" both come back as "", so callers can compare or concatenate without a
            // null check.
            return TextUtils.isEmpty(serviceType) ? "" : serviceType;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public String getReplaysdkid() {
            return replaysdkid;
        }

        public void setReplaysdkid(String replaysdkid) {
            this.replaysdkid = replaysdkid;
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

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getVideoid() {
            return videoid;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public String getBjy_uid() {
            return bjy_uid;
        }

        public void setBjy_uid(String bjy_uid) {
            this.bjy_uid = bjy_uid;
        }

        /**
         * uid 转为数字，无法解析时返回 0
         */
        public Long getUid() {
            // Long.parseLong throws NumberFormatException for a null uid and for values beyond
            // Long's range, such as "9223372036854775808". Both cases therefore also yield 0L, and
            // the boxed result is never null.
            try {
                return Long.parseLong(uid);
            } catch (NumberFormatException e) {
                // The failure is only printed; a uid of "0" and an unparseable uid both give 0L.
                e.printStackTrace();
            }
            return 0L;
        }

        /**
         * Kept as text; getUid parses it again on each call.
         */
        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}

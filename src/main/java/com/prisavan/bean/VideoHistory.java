/*
 * Records one played video for a history list: ids, title, watch time, playback progress in
 * milliseconds and URLs per definition level. Instances sort by watch time through compareTo,
 * choose a playback URL from the shared static MainActivity.videoDefinition, format progress into
 * Chinese text and serialize themselves to JSON with Gson. Static helpers strip or read definition
 * markers in URLs ("-ld/-sd/-hd" for video, "_lud/_lhd/_lsd/_lld" for live) and open one of two
 * preference stores.
 */
package com.prisavan.bean;

import android.content.Context;
import android.text.TextUtils;

import com.prisavan.activities.MainActivity;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.PrefsStore;

/**
 * 播放历史
 */
public class VideoHistory implements Serializable, Comparable<VideoHistory> {


    /**
     * Orders by getWatchTime ascending. Because getWatchTime substitutes the current time for a
     * null field, an entry with no watch time sorts as if it were watched now; comparing
     * yesterday's entry with such an entry returns a negative value.
     */
    @Override
    public int compareTo(VideoHistory another) {
        if (another.getWatchTime() == null) {
            return 1;
        }
        Date date = another.getWatchTime();
        if (getWatchTime() == null) {
            return -1;
        } else {
            return getWatchTime().compareTo(date);
        }
    }

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 9013356046495041374L;
    //SharedPreferences缓存名称常量
    private final static String LOCAL_SHAREPREFERENCE_NAME = "LOCAL_VIDEO_PREFERENCES";
    private final static String SHAREPREFERENCE_NAME = "VIDEO_PREFERENCES";

    private String courseId;
    private String moduleId;
    private Date watchTime;
    private String TypeName;
    private String url;// 特殊，返回的网址，需要根据渲染标识（ld,sd,hd）去跟选择的渲染比较
    private String ldUrl;// 同上，只是标注的是不同渲染的网址
    private String hdUrl;// 同上，只是标注的是不同渲染的网址
    private String sdUrl;// 同上，只是标注的是不同渲染的网址
    private String title;
    private String vid;
    private String learntype;
    private String remark;// 特殊请注意：不同的业务逻辑，该字段表示的含义不同
    private Course course;
    /**
     * Playback position in milliseconds, with two sentinel values read by getSecond: -1 for
     * finished and 0 for not watched.
     */
    private long progress;

    /**
     * Values of videoDefinition outside 0-2 return the raw url field, which may be null, unlike the other
     * getters.
     */
    public String getDownloadUrl() {
        // Reads a static shared setting, so the same instance can return different URLs after that
        // setting changes. Cases 0–2 go through the fallback getters; with only url set, case 2
        // walks hd→sd→ld→url and returns url.
        switch (MainActivity.videoDefinition) {
            case 0:
                return getLdUrl();
            case 1:
                return getSdUrl();
            case 2:
                return getHdUrl();
            default:
                return url;
        }
    }

    /**
     * Checks -ld, then -hd, then -sd, and removes every occurrence of the first marker found, so
     * "v-hd.mp4" becomes "v.mp4". If nothing matched, or removal left an empty string, the input
     * is returned unchanged; null or empty input yields "".
     */
    public static String deleteDefitionFlag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String revise = "";
        if (url.contains("-ld")) {
            revise = url.replace("-ld", "");
        } else if (url.contains("-hd")) {
            revise = url.replace("-hd", "");
        } else if (url.contains("-sd")) {
            revise = url.replace("-sd", "");
        }
        return TextUtils.isEmpty(revise) ? url : revise;
    }

    /**
     * Same scheme for live markers, checked in the order _lud, _lhd, _lsd, _lld, so "s_lhd.m3u8"
     * becomes "s.m3u8".
     */
    public static String deleteDefitionLiveFlag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String revise = "";
        if (url.contains("_lud")) {
            revise = url.replace("_lud", "");
        } else if (url.contains("_lhd")) {
            revise = url.replace("_lhd", "");
        } else if (url.contains("_lsd")) {
            revise = url.replace("_lsd", "");
        } else if (url.contains("_lld")) {
            revise = url.replace("_lld", "");
        }
        return TextUtils.isEmpty(revise) ? url : revise;
    }

    /**
     * Maps markers to the indices that getDownloadUrl switches on (0 ld, 1 sd, 2 hd) and defaults
     * to 0. url must not be null, because contains is called on it directly.
     */
    public static int getDefinitionFlag(String url) {
        if (url.contains("-ld")) {
            return 0;
        } else if (url.contains("-sd")) {
            return 1;
        } else if (url.contains("-hd")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Returns a Chinese label for the marker; 普清 is used both for -ld and when no marker is found.
     */
    public static String getDefinitionString(String url) {
        String modle = "普清";
        if (url.contains("-ld")) {
            modle = "普清";
        } else if (url.contains("-sd")) {
            modle = "标清";
        } else if (url.contains("-hd")) {
            modle = "高清";
        }
        return modle;
    }

    /**
     * Unlike getDefinitionString, a URL with no live marker is labelled 原画 rather than 普清.
     */
    public static String getDefinitionLiveString(String url) {
        String modle = "普清";
        if (url.contains("_lud")) {
            modle = "超清";
        } else if (url.contains("_lhd")) {
            modle = "高清";
        } else if (url.contains("_lsd")) {
            modle = "标清";
        } else if (url.contains("_lld")) {
            modle = "普清";
        } else {

            modle = "原画";

        }
        return modle;
    }

    /**
     * Each call builds a new PrefsStore in MODE_PRIVATE; isLocal selects LOCAL_VIDEO_PREFERENCES,
     * otherwise VIDEO_PREFERENCES is used.
     */
    public static PrefsStore getSharedPreferences(Context context, boolean isLocal) {
        if (isLocal) {
            return new PrefsStore(context, LOCAL_SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        } else {
            return new PrefsStore(context, SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getFormatProgress() {
        StringBuilder sb = new StringBuilder();
        StringBuilder second = getSecond(progress);
        return sb.append(second).toString();
    }

    /**
     * Reads the field rather than getWatchTime, because the getter would substitute now and make
     * every unset entry count as today. Dates are compared as yyyy-MM-dd strings in the default
     * time zone.
     */
    public boolean isToday() {
        if (watchTime == null) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String w = sdf.format(watchTime).toString();
        String n = sdf.format(new Date()).toString();
        if (w.equals(n)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds. For example, 3725000 ms is 3725 s and
     * gives 已观看1时2分5秒, while 90000 ms has no hour part and gives 已观看1分30秒.
     */
    private StringBuilder getSecond(long watchProgress) {
        StringBuilder sb = new StringBuilder();
        if (watchProgress == -1) {
            sb.append(new String("已看完"));
        } else if (watchProgress == 0) {
            sb.append(new String("未观看"));
        } else {
            int second, minute, hour;
            second = (int) (watchProgress / 1000) % 60;
            minute = (int) (watchProgress / 1000) / 60 % 60;
            hour = (int) (watchProgress / 1000) / 3600;
            if (hour > 0) {
                sb.append(new String("已观看" + hour + "时" + minute + "分" + second + "秒"));
            } else if (minute > 0) {
                sb.append(new String("已观看" + minute + "分" + second + "秒"));

            } else {
                sb.append(new String("已观看" + second + "秒"));
            }
        }
        return sb;
    }

    public Course getCourse() {
        return course;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getHdUrl() {
        // The fallbacks chain hd→sd→ld→url and end in "" from getUrl, so none of these URL getters
        // returns null.
        return TextUtils.isEmpty(hdUrl) ? getSdUrl() : hdUrl;
    }

    public String getLdUrl() {
        return TextUtils.isEmpty(ldUrl) ? getUrl() : ldUrl;
    }

    public String getLearntype() {
        return learntype;
    }

    public String getModuleId() {
        return moduleId;
    }

    public long getProgress() {
        return progress;
    }

    public String getRemark() {
        return remark;
    }

    public String getSdUrl() {
        return TextUtils.isEmpty(sdUrl) ? getLdUrl() : sdUrl;
    }
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "未知视频标题" : title;
    }

    public String getTypeName() {
        return TypeName;
    }

    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public String getVid() {
        return vid;
    }

    public Date getWatchTime() {
        return watchTime == null ? new Date() : watchTime;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setLdUrl(String ldUrl) {
        this.ldUrl = ldUrl;
    }

    public void setLearntype(String learntype) {
        this.learntype = learntype;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }

    /**
     * 转成json
     *
     * @return json
     */
    public String toJson() {
        // Gson writes the non-static fields, including the nested Course, so the static preference
        // names are not part of the JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

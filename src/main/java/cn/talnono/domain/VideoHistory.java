/*
 * Records one watched video and its playback state, serialized as a whole by Gson through toJson.
 * The quality getters fall back step by step from high to low definition and then to the base url.
 * The static helpers read, strip or name the definition tags inside a url: -ld, -sd and -hd for
 * on-demand urls, and _lud, _lhd, _lsd and _lld for live ones. getDownloadUrl picks a quality from
 * MainAct.downloadDefinition using the same 0, 1, 2 codes that getDefinitionFlag returns.
 */
package cn.talnono.domain;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import cn.talnono.main.MainAct;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.prisavan.bean.Course;

/**
 * 视频观看记录
 *
 */
public class VideoHistory implements Serializable,Comparable<VideoHistory> {

    private static final long serialVersionUID = 9013356046495041374L;
    /**
     * getSharedPreferences opens LOCAL_VIDEO_PREFERENCES when its flag is true and
     * VIDEO_PREFERENCES otherwise, both in private mode.
     */
    private final static String SHAREPREFERENCE_NAME = "VIDEO_PREFERENCES";
    private final static String LOCAL_SHAREPREFERENCE_NAME = "LOCAL_VIDEO_PREFERENCES";
    private Course course;// 课程信息
    private String TypeName;//学科类别名称
    private String url;   //视频地址
    private String learntype;//课程类型
    private String title;   //视频标题
    private String remark;   //备注
    private String ldUrl;   //普清视频地址
    private String sdUrl;   //标清视频地址
    private String hdUrl;   //高清视频地址
    private String vid;   //点播vid
    /**
     * May stay null. getWatchTime then returns a new current Date on every call, while isToday
     * reads this field directly.
     */
    private Date watchTime;
    /**
     * Counted in milliseconds, since getFormatProgress divides by 1000; -1 shows as 已看完 and 0 as
     * 未观看.
     */
    private long progress;  //已观看进度


    public VideoHistory() {
    }

    /**
     * Never returns null, so the quality chain below ends in an empty string at worst.
     */
    public String getUrl() {
        return TextUtils.isEmpty(url)?"":url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title)?"未知视频标题":title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Fallback chain: getHdUrl tries hd, then sd, then ld, then url, so an item with only url set
     * returns it from every quality getter.
     */
    public String getLdUrl() {
        return TextUtils.isEmpty(ldUrl)?getUrl():ldUrl;
    }

    public void setLdUrl(String ldUrl) {
        this.ldUrl = ldUrl;
    }

    public String getSdUrl() {
        return TextUtils.isEmpty(sdUrl)?getLdUrl():sdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public String getHdUrl() {
        return TextUtils.isEmpty(hdUrl)?getSdUrl():hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public Date getWatchTime() {
        return watchTime == null?new Date():watchTime;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public String getLearntype() {
        return learntype;
    }

    public void setLearntype(String learntype) {
        this.learntype = learntype;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        this.TypeName = typeName;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getFormatProgress() {
        if(progress == -1){
            return new String("已看完");
        }
        if(progress == 0){
            return new String("未观看");
        }
        // Example: progress 3725000 gives 3725 seconds, second 5, minutes 62, minute 2, hour 1, so
        // "已观看1时2分5秒". The minute and second parts show without zero padding.
        int seconds = (int)(progress/1000);
        int second = seconds % 60;
        int minutes = seconds / 60;
        int minute = minutes % 60;
        int hour = minutes / 60;
        if(hour > 0){
            return new String("已观看"+hour+"时"+minute+"分"+second+"秒");
        }else if(minute> 0){
            return new String("已观看"+minute+"分"+second+"秒");
        }
        return new String("已观看"+second+"秒");

    }

    /**
     * Compares calendar days as yyyy-MM-dd strings in the default time zone; an unset watch time
     * counts as not today.
     */
    public boolean isToday(){
        if(watchTime == null){
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String recordTime = sdf.format(watchTime).toString();
        String systemTime = sdf.format(new Date()).toString();
        if(recordTime.equals(systemTime)){
            return true;
        }
        return false;
    }

    public static String deleteDefitionLiveFlag(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String temp = "";
        // Only the first tag found, checked in the order _lud, _lhd, _lsd, _lld, is removed, along
        // with every repeat of that tag; e.g. "room_lhd" becomes "room". If removal leaves
        // nothing, the original url is returned.
        if(url.contains("_lud")){
            temp = url.replace("_lud","");
        }else if(url.contains("_lhd")){
            temp = url.replace("_lhd","");
        }else if(url.contains("_lsd")){
            temp = url.replace("_lsd","");
        }else if(url.contains("_lld")){
            temp = url.replace("_lld","");
        }
        if(!TextUtils.isEmpty(temp)){
            return temp;
        }else{
            return url;
        }
    }

    public static String deleteDefitionFlag(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }

        String temp = "";
        // Same rule as the live version but for -ld, -hd and -sd; "lesson-hd" becomes "lesson".
        if(url.contains("-ld")){
            temp = url.replace("-ld","");
        }else if(url.contains("-hd")){
            temp = url.replace("-hd","");
        }else if(url.contains("-sd")){
            temp = url.replace("-sd","");
        }
        if(!TextUtils.isEmpty(temp)){
            return temp;
        }else{
            return url;
        }
    }

    /**
     * A url with no tag yields 0, the same as -ld; when several tags are present, -ld wins over
     * -sd and -sd over -hd.
     */
    public static int getDefinitionFlag(String url){
        if(url.contains("-ld")){
            return 0;
        }else if(url.contains("-sd")){
            return 1;
        }else if(url.contains("-hd")){
            return 2;
        }
        return 0;
    }

    public static String getDefinitionLiveString(String url){
        // Any url without a live tag is labelled 原画.
        String content = "原画";
        if(url.contains("_lud")){
            content =  "超清";
        }else if(url.contains("_lhd")){
            content =  "高清";
        }else if(url.contains("_lsd")){
            content = "标清";
        }else if(url.contains("_lld")){
            content =  "普清";
        }
        return content;
    }

    public static String getDefinitionString(String url){
        // The default label equals the -ld label, matching getDefinitionFlag returning 0 for
        // untagged urls.
        String content = "普清";
        if(url.contains("-ld")){
            content =  "普清";
        }else if(url.contains("-sd")){
            content = "标清";
        }else if(url.contains("-hd")){
            content =  "高清";
        }
        return content;
    }

    public  String toJson() {
        // Gson writes every non-static, non-transient field, including the nested course, so
        // Course must be serializable by Gson too.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static SharedPreferences getSharedPreferences(Context context,boolean localOrYun){
        if(localOrYun){
            return context.getSharedPreferences(LOCAL_SHAREPREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
        }
        return context.getSharedPreferences(SHAREPREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
    }

    public String getDownloadUrl(){
        String url = "";
        // Codes 0, 1 and 2 pick ld, sd and hd with their fallbacks; any other value returns the
        // raw url field, which may be null.
        switch (MainAct.downloadDefinition){
            case 0:
                url = getLdUrl();
                break;
            case 1:
                url = getSdUrl();
                break;
            case 2:
                url = getHdUrl();
                break;
            default:
                url = this.url;
                break;
        }
        return url;
    }

    @Override
    public int compareTo(@NonNull VideoHistory another) {
        if(another.getWatchTime() == null){
            return 1;
        }
        Date anotherDate = another.getWatchTime();
        if(getWatchTime() == null){
            return -1;
        }
        return getWatchTime().compareTo(anotherDate);
    }
}

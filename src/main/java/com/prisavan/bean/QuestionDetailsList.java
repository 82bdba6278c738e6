/*
 * Holds one reply in a question thread, with helpers that shape its raw values for display.
 * getAddtime cleans the stored time in place, and getTime formats it relative to the current date.
 * getFirstPicUrl and getPicCount lazily split the attachment string into picture urls and cache
 * the array in picUrls. That cache is built once, so a later setReply_attachment does not change
 * what the picture getters or getPicUrls return.
 */
package com.prisavan.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppUtils;

public class QuestionDetailsList implements Serializable{

    //回复时间
    private String addtime;
    // 回复内容
    private String reply_content;
    // 回复图片
    private String reply_attachment;
    private String userid;
    private String username;
    private String workerid;
    private String workername;
    //星级评价
    private int starRank=0;

    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int closeState=-1;
    // 回复关闭的状态码

    public String getAddtime() {
        if(TextUtils.isEmpty(addtime))
            addtime ="";
        else if( addtime.contains(".")){//删除多余的毫秒数
            // For a value like HH:mm:ss.SSS the fraction is cut and the trimmed text is written
            // back, so later reads and isEmptyTime see the stored result.
            addtime = addtime.substring(0,addtime.indexOf("."));
        }

        return addtime;
    }

    public int getCloseState() {
        return closeState;
    }

    private String time= "";//转化后获得的时间

    /**
     * Null until getFirstPicUrl or getPicCount first sees a non-empty attachment; getPicUrls
     * returns null before then.
     */
    private String[] picUrls;//储存图片路径的url

    /**
     * 获得第一张图片的地址
     */
    public String getFirstPicUrl(){
        // An empty attachment returns "" without caching, so getPicCount still reports 0.
        if( picUrls == null ){
            if( TextUtils.isEmpty(reply_attachment)){
                return "";
            }else{
                // The "|" separator wins over ",": "a.jpg,b.jpg" becomes two urls and returns
                // a.jpg, while "a.jpg" alone becomes a one-element array.
                if(reply_attachment.contains("|")) {
                    picUrls = reply_attachment.split("\\|");
                }else if( reply_attachment.contains(",")){
                    picUrls = reply_attachment.split(",");
                }else{
                    picUrls = new String[]{reply_attachment};
                }
            }
        }
        return picUrls[0];
    }

    /**
     * 获得当前回复图片的数量
     */
    public int getPicCount(){
        // Builds the same array as getFirstPicUrl, so whichever runs first fills the cache for
        // both.
        if( picUrls == null ){
            if( !TextUtils.isEmpty(reply_attachment)){
                if(reply_attachment.contains("|")) {
                    picUrls = reply_attachment.split("\\|");
                }else if( reply_attachment.contains(",")){
                    picUrls = reply_attachment.split(",");
                }else{
                    picUrls = new String[]{reply_attachment};
                }
            }
        }
        // Null only when the attachment was empty.
        return picUrls==null||picUrls.length==0?0:picUrls.length;
    }

    /**
     * 转换时间
     */
    @SuppressLint("SimpleDateFormat")
    public String  getTime(){
        try {
            String time= getAddtime();
               // The pattern expects seconds, so text ending at minutes fails to parse; the catch
               // then leaves this.time at its earlier value, "" at first.
               SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               Date oldData =format.parse(time);
               Date currentDate=new Date();

                if(AppUtils.isSameDay(currentDate,oldData)){//同一天，显示时:分
                    this.time=new SimpleDateFormat("HH:mm").format(oldData);
                }else if(AppUtils.isSameYear(currentDate,oldData)){//同一年，显示月-日 时:分
                    this.time=new SimpleDateFormat("MM-dd HH:mm").format(oldData);
                }else {
                    // For an older year, yyyy-MM-dd HH:mm:ss text is cut at its last colon,
                    // leaving yyyy-MM-dd HH:mm.
                    this.time=time.substring(0,time.lastIndexOf(":"));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.time;
    }

    public String[] getPicUrls() {
        return picUrls;
    }

    public String getReply_attachment() {
        return reply_attachment;
    }

    public String getReply_content() {
        return reply_content;
    }

    public int getStarRank() {
        return starRank;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getWorkerid() {
        return workerid;
    }

    public String getWorkername() {
        return workername;
    }

    /**
     * reply_content是否为空
     */
    public boolean isEmptyReplyContent(){
        return TextUtils.isEmpty(reply_content);
    }

    /**
     * reply_attachment是否为空
     */
    public boolean isEmptyReplyAttachment(){
        return TextUtils.isEmpty(reply_attachment);
    }

    /**
     * time是否为空
     */
    public boolean isEmptyTime(){
        // Reads the raw field, before any trimming by getAddtime.
        return TextUtils.isEmpty(addtime);
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setCloseState(int closeState) {
        this.closeState = closeState;
    }

    public void setReply_attachment(String reply_attachment) {
        this.reply_attachment = reply_attachment;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public void setStarRank(int starRank) {
        this.starRank = starRank;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWorkerid(String workerid) {
        this.workerid = workerid;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }
}

/*
 * Holds one reply in a question thread, together with display helpers that turn its raw time and
 * attachment string into ready-to-show values. getAddtime trims the stored time, and getTime
 * parses that trimmed value and formats it against the current date. replyState splits the
 * attachment string into voice entries and picture urls and keeps both lists in fields.
 * getFirstPicUrl, getPicCount, getPicUrls and getVoiceList therefore reflect the last replyState
 * call and are empty or null before it. Several getters write their cleaned value back into the
 * field they read.
 */
package com.prisavan.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;

public class QuestionDetailsCopyList implements Serializable {
    private boolean isAddView;//是否是添加布局
    private String time= "";//转化时间
    private int starRank = 0; //星级评价
    /**
     * Defaults are -1 here and 0 for starRank, the values seen until a setter runs.
     */
    private int closeState = -1; //关闭状态

    private String addtime;

    private String reply_content;
    private String reply_attachment;//回复的附件

    /**
     * Filled only by replyState, which clears and refills it; there is no setter.
     */
    private List<String> picUrls;//储存图片路径的url


    /**
     * 转换时间
     */
    public String getAddtime() {
        // Normalizes the field itself: null becomes "", and anything from the first dot on is
        // dropped, so a value like HH:mm:ss.SSS loses its .SSS fraction for every later read too.
        if(TextUtils.isEmpty(addtime))
            addtime="";
        else if( addtime.contains(".")) {
            addtime = addtime.substring(0,addtime.indexOf("."));
        }
        return addtime;

    }

    /**
     * 转换时间
     */
    @SuppressLint("SimpleDateFormat")
    public String  getTime(){
        try {
            String time= getAddtime();
            // parse reads only from the start of the text and ignores what follows, so a value
            // that still has seconds parses to the minute.
            SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date oldData =format.parse(time);
            Date currentDate=new Date();

            // Same-day and same-year dates are both printed as yyyy-MM-dd, two spaces, HH:mm;
            // older ones keep the text up to its last colon, which drops the seconds.
            if(AppUtils.isSameDay(currentDate,oldData)){
                this.time=new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(oldData);
            }else if(AppUtils.isSameYear(currentDate,oldData)){
                this.time=new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(oldData);
            }else {
                this.time=time.substring(0,time.lastIndexOf(":"));
            }
        } catch (Exception e) {
            // On any failure, such as an empty time that cannot be parsed, the earlier value of
            // this.time is returned, which is "" the first time.
            e.printStackTrace();
        }
        return this.time;
    }

    private List<VoiceData> voiceList;//储存语音信息

    /**
     * 按附件拆分语音与图片，返回 -1 无附件，0 语音，1 图片，2 混合
     */
    public int replyState(){
        // Both lists are emptied before parsing so repeated calls do not pile up entries; because
        // setVoiceList stores the caller's list, clear also empties that list.
        if(voiceList==null){
            voiceList=new ArrayList<VoiceData>();
        }else {
            voiceList.clear();
        }

        if(picUrls==null){
            picUrls=new ArrayList<String>();
        }else {
            picUrls.clear();
        }
        if(reply_attachment!=null&&!reply_attachment.isEmpty()){
            // The "|" separator is checked before ",", so in a "|" list any commas stay inside the
            // parts.
            if(reply_attachment.contains("|")){
                String[] arr=reply_attachment.split("\\|");
                for(int i=0;i<arr.length;i++) {
                    // A part is voice when it contains ".mp3" anywhere, otherwise it is a picture
                    // url. For "a.mp3@12|b.jpg" the voice list gets url a.mp3 with time 12,
                    // picUrls gets b.jpg, and neither count equals 2, so the result is 2.
                    if(arr[i].contains(".mp3")){
                        if(arr[i].contains("@")){
                            // "a.mp3@12" gives url "a.mp3" and time "12"; a part ending in "@"
                            // gives an empty time.
                            String[] arr2=arr[i].split("@", -1);
                            VoiceData data=new VoiceData();
                            data.setUrl(arr2[0]);
                            data.setTime(arr2[1]);
                            voiceList.add(data);
                        }else {
                            VoiceData data=new VoiceData();
                            data.setUrl(arr[i]);
                            data.setTime("");
                            voiceList.add(data);
                        }

                    }else {
                        picUrls.add(arr[i]);
                    }
                }
                // split drops trailing empty parts, so "a.jpg|" gives one part and returns 1,
                // while an empty part in the middle is counted as a picture.
                if(arr.length==voiceList.size()){//语音文件
                    return 0;
                }
                if(arr.length==picUrls.size()){//图片文件
                    return 1;
                }
                return 2;//语音和图片都有，混合数据
            }else if(reply_attachment.contains(",")){
                String[] arr=reply_attachment.split(",");
                for(int i=0;i<arr.length;i++) {
                    if(arr[i].contains(".mp3")){
                        if(arr[i].contains("@")){
                            String[] arr2=arr[i].split("@", -1);
                            VoiceData data=new VoiceData();
                            data.setUrl(arr2[0]);
                            data.setTime(arr2[1]);
                            voiceList.add(data);
                        }else {
                            VoiceData data=new VoiceData();
                            data.setUrl(arr[i]);
                            data.setTime("");
                            voiceList.add(data);
                        }

                    }else {
                        picUrls.add(arr[i]);
                    }
                }
                if(arr.length==voiceList.size()){//语音文件
                    return 0;
                }
                if(arr.length==picUrls.size()){//图片文件
                    return 1;
                }
                return 2;//语音和图片都有，混合数据
            }else if(reply_attachment.contains(".mp3")){//单语音资源
                if(reply_attachment.contains("@")){
                    String[] arr=reply_attachment.split("@", -1);
                    VoiceData data=new VoiceData();
                    data.setUrl(arr[0]);
                    data.setTime(arr[1]);
                    voiceList.add(data);
                }else {
                    VoiceData data=new VoiceData();
                    data.setUrl(reply_attachment);
                    data.setTime("");
                    voiceList.add(data);
                }
                return 0;
            }else {//单图片资源
                picUrls.add(reply_attachment);
                return 1;
            }
        }else{
            return -1;
        }

    }

    public boolean isAddView() {
        return isAddView;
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
        // Checks the raw field, without the trimming done in getAddtime.
        return TextUtils.isEmpty(addtime);
    }

    // 语音的地址等数据
    private String playPath;

    public int getCloseState() {
        return closeState;
    }

    public String getFirstPicUrl() {
        // A null or empty picUrls, for example after replyState() with voice only, gives "".
        return picUrls==null||picUrls.isEmpty()?"":picUrls.get(0);
    }

    public int getPicCount() {
        return picUrls==null?0:picUrls.size();
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public String getPlayPath() {
        return playPath==null?"":playPath;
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

    private String userid;
    private String workerid;
    private String username;
    private String workername;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public List<VoiceData> getVoiceList() {
        return voiceList;
    }

    public String getWorkerid() {
        return workerid;
    }

    public String getWorkername() {
        return workername;
    }

    public void setAddView(boolean addView) {
        isAddView = addView;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setCloseState(int closeState) {
        this.closeState = closeState;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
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

    public void setVoiceList(List<VoiceData> voiceList) {
        this.voiceList = voiceList;
    }

    public void setWorkerid(String workerid) {
        this.workerid = workerid;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }

    /**
     * Inner rather than static, so each entry holds its enclosing reply and can only be created
     * through one; replyState builds them.
     */
    public class VoiceData implements Serializable{
        private String url;
        private String time;

        /**
         * A null time reads as "", matching the empty time replyState stores for voice parts
         * without "@".
         */
        public String getTime() {
            return time==null?"":time;
        }

        public String getUrl() {
            return url;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

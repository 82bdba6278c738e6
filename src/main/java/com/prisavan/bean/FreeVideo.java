/*
 * Holds a limitedTime and titled groups of Video entries. Both classes keep limitedTime as text
 * and parse it on every read. The outer getter falls back to 60 for null, empty or unparsable
 * text, while Video's getter returns null in those cases, leaving the caller to decide what an
 * unset per-video limit means.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class FreeVideo implements Serializable{

    private String limitedTime;
    private List<ListBean> list;

    /**
     * 为空或无法解析时返回 60
     */
    public long getLimitedTime() {
        // "120" gives 120; null or "" gives 60; "1.5", "abc" or " 5" make Long.valueOf throw
        // NumberFormatException, which is caught, printed, and turned into 60.
        try {
            if (TextUtils.isEmpty(limitedTime)) {
                return 60L;
            }
            return Long.valueOf(limitedTime);
        } catch (Exception e) {
            e.printStackTrace();
            return 60L;
        }
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setLimitedTime(String limitedTime) {
        this.limitedTime = limitedTime;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * A titled group whose videoList may be null if never set.
     */
    public static class ListBean implements Serializable{

        private String title;
        private List<Video> videoList;

        public String getTitle() {
            return title;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideoList(List<Video> videoList) {
            this.videoList = videoList;
        }

        public static class Video implements Serializable{

            private String Id;
            private String Title;
            private String cover;
            /**
             * timelength is kept as text and never parsed here, unlike limitedTime.
             */
            private String timelength;
            private String videosource;
            private String VideoCode;
            private String limitedTime;

            /**
             * Declaring the four-argument constructor removes Java's implicit no-argument one, so
             * this one is written out; it leaves every field null.
             */
            public Video() {
            }

            /**
             * Returns a boxed Long so null can mean unset or unparsable: "30" gives 30, "" gives
             * null, "x" prints a stack trace and gives null. Unboxing the result into a long
             * without a null check throws NullPointerException.
             */
            public Long getLimitedTime() {
                try {
                    if (TextUtils.isEmpty(limitedTime)) return null;
                    return Long.valueOf(limitedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            /**
             * Sets only title, id, timelength and limitedTime, leaving cover, videosource and
             * VideoCode null. Note that title comes before id in the parameter order.
             */
            public Video(String title, String id, String timelength, String limitedTime) {
                Title = title;
                Id = id;
                this.timelength = timelength;
                this.limitedTime = limitedTime;
            }

            public String getCover() {
                return cover;
            }

            public String getId() {
                return Id;
            }

            public String getTimelength() {
                return timelength;
            }

            public String getTitle() {
                return Title;
            }

            public String getVideoCode() {
                return VideoCode;
            }

            public String getVideosource() {
                return videosource;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setId(String id) {
                Id = id;
            }

            public void setLimitedTime(String limitedTime) {
                this.limitedTime = limitedTime;
            }

            public void setTimelength(String timelength) {
                this.timelength = timelength;
            }

            public void setTitle(String title) {
                Title = title;
            }

            public void setVideoCode(String videoCode) {
                VideoCode = videoCode;
            }

            public void setVideosource(String videosource) {
                this.videosource = videosource;
            }
        }
    }
}

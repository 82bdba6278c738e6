/*
 * Serializable holder of four viewing statistics, all strings: today's time length, total time
 * length, videos watched and time watched, exposed through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class VodHeadData implements Serializable {

    private String todayTimeLength;
    private String total_timelength;
    private String watch_video_number;
    private String watch_video_timelength;

    public String getTodayTimeLength() {
        return todayTimeLength;
    }

    public String getTotal_timelength() {
        return total_timelength;
    }

    public String getWatch_video_number() {
        return watch_video_number;
    }

    public String getWatch_video_timelength() {
        return watch_video_timelength;
    }
}

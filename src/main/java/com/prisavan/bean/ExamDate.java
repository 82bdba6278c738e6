/*
 * Holds an exam period's title, year-month and start time as strings, and builds an instance from
 * JSON.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 考期
 */
public class ExamDate implements Serializable {
    /**
     * 考期标题
     */
    private String title;
    /// <summary>
    ///考期年份月份
    /// </summary>
    private String kaoqi;
    /// <summary>
    ///考试开始时间
    /// </summary>
    private String starttime;

    public String getKaoqi() {
        return kaoqi;
    }

    public void setKaoqi(String kaoqi) {
        this.kaoqi = kaoqi;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A new Gson is created on each call and maps the keys title, kaoqi and starttime onto the
     * fields by name. Malformed JSON makes Gson throw a JsonSyntaxException, and a null json
     * yields null.
     */
    public static ExamDate parseJson(String json) {
        return new Gson().fromJson(json, ExamDate.class);
    }
}

/*
 * Describes a downloadable study item, exposing its size as a number while keeping the raw text;
 * the title getter never returns null.
 */
package com.prisavan.bean;

import android.text.TextUtils;

public class StudyData {

    private String id;
    private String title;
    private String url;
    private String effectiveDataNum;//有效数据量
    private String size;//文件大小

    /**
     * Parses the size text, so "2.5" gives 2.5; null, empty, or text that fails to parse such as
     * "2MB" gives 0 after printing the stack trace, so 0 also covers bad input.
     */
    public double getSize() {
        if (!TextUtils.isEmpty(size)) {
            try {
                return Double.valueOf(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getEffectiveDataNum() {
        return effectiveDataNum;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setEffectiveDataNum(String effectiveDataNum) {
        this.effectiveDataNum = effectiveDataNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

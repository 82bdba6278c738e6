/*
 * Describes one downloadable item by title, url and a type suffix, and derives an icon resource id
 * from that suffix. Both the constructor with arguments and setType pass the type through
 * fileState, so icon and type stay in step unless setIconId is called afterwards. The no-argument
 * constructor leaves both type and icon null.
 */
package com.prisavan.bean;

import cn.talnono.R;

public class Attachment {
    private Integer iconId;//图标ID号
    private String title;//标题
    private String url;//资料地址
    private String type;//资料类型

    public Attachment() {
    }

    public void setType(String type) {
        this.type = type;
        // Recomputes the icon on every type change. A null type makes the switch in fileState
        // throw NullPointerException.
        setIconId(fileState(type));
    }

    public Attachment(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
        setIconId(fileState(type));
    }

    /**
     * Matches the whole string, case-sensitively and including the dot. For example, ".docx" gives
     * edit_state_word, while "docx" or ".DOCX" fall through to the default image icon.
     */
    private int fileState(String state) {
        switch (state){
            case ".txt":
                return R.mipmap.edit_state_txt;
            case ".zip":
                return R.mipmap.edit_state_zip;
            case ".rar":
                return R.mipmap.edit_state_rar;
            case ".xls":
            case ".xlsx":
                return R.mipmap.edit_state_excel;
            case ".doc":
            case ".docx":
                return R.mipmap.edit_state_word;
            case ".ppt":
            case ".pdf":
            case ".pptm":
            case ".ppts":
                return R.mipmap.edit_state_p;
            default:
                return R.mipmap.edit_state_image;
        }
    }

    public Integer getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Attachment{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", iconId=" + iconId +
                '}';
    }
}

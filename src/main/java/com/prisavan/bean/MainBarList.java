/*
 * Holds one tab of the main page's bottom bar: title, a local selector icon id, an id, normal and
 * highlighted icon strings, and a type kept as text. It is Serializable, and getType fills in a
 * missing type on first read.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 主页底部的栏信息
 */
public class MainBarList implements Serializable {

    private  String title;
    private  int selectorIconId;
    private String id;
    private String icon;//标签图片
    private String selectionIcon;//标签高亮之后的图片
    private String type;// 标签类型，为空时按 1 处理

    /**
     * When type is null or empty, writes "1" into the field before returning it, so the default
     * sticks; after setType(null), the next call yields "1" again.
     */
    public String getType() {
        if(TextUtils.isEmpty(type)){
            type=String.valueOf(1);
        }
        return type;
    }

    /**
     * Stores the int type as its decimal string, so 2 becomes "2"; id and both icon strings stay
     * null.
     */
    public MainBarList(int selectorIconId, String title, int type) {
        this.selectorIconId = selectorIconId;
        this.title = title;
        this.type=String.valueOf(type);
    }

    public MainBarList() {
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getSelectionIcon() {
        return selectionIcon;
    }

    public int getSelectorIconId() {
        return selectorIconId;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelectionIcon(String selectionIcon) {
        this.selectionIcon = selectionIcon;
    }

    public void setSelectorIconId(int selectorIconId) {
        this.selectorIconId = selectorIconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(String type) {
        this.type = type;
    }
}

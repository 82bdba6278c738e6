/*
 * Holds a recording's title and description, filled by a constructor, the setters, the JSON
 * constructor, or key by key through parse.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecordInfo
 */
public class RecordInfo {

    // 录制信息的描述
    private String description;
    // 录制信息的标题
    private String title;

    /**
     * Empty constructor for building the object field by field through parse or the setters.
     */
    public RecordInfo(){ }

    /**
     * Sets the field matching the key and ignores any other key; String.valueOf turns a null value
     * into the text "null".
     */
    public void parse(String name, Object value) throws JSONException {
        switch (name) {
            case "title":
                title = String.valueOf(value);
                break;
            case "description":
                description = String.valueOf(value);
                break;
        }
    }

    public RecordInfo(String description, String title) {
        this.description = description;
        this.title = title;
    }

    /**
     * A null object or a missing key leaves that field null; keys that are present are read with
     * optString.
     */
    public RecordInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("description"))
                description = jsonObject.optString("description");
            if (jsonObject.has("title"))
                title = jsonObject.optString("title");
        }
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "RecordInfo{" +
                "description='" + description + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}

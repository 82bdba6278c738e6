/*
 * Holds five String properties and can build itself from JSON with Gson; it is Serializable with a
 * fixed serialVersionUID.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class PublicCourse implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after class changes that keep serialization
     * compatible.
     */
    private static final long serialVersionUID = -2448242539315413232L;
    private String categoryid;
    private String cover;
    private String prompt;
    private String state;
    private String title;

    /**
     * Creates a new Gson on each call and maps JSON keys onto fields by name; it returns null for
     * null or empty input and throws on malformed JSON.
     */
    public static PublicCourse loadJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PublicCourse.class);

    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getCover() {
        return cover;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

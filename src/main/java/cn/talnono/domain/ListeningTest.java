/*
 * Read-only holder of a category's id and title; no setters exist, so the fields are filled
 * without them.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * One category of trial-listening videos.
 */
public class ListeningTest implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

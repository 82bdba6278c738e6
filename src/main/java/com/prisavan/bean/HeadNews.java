/*
 * Holds one news item with an id, type, title, content, link and creation time. Only id, type and
 * content can be set after creation.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class HeadNews implements Serializable {

    private String id;
    private String type;
    private String title;
    private String content;
    private String link;
    /**
     * The creation time is kept as text and is not parsed here.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public String getCreateTime() {
        return createTime;
    }
}

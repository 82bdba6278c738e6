/*
 * Mutable title, content and boolean state, each with its own getter and setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class RightsManagementData implements Serializable {

    private String title;
    private String content;
    /**
     * state starts false and stays so until setState is called or the object is otherwise filled.
     */
    private boolean state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}

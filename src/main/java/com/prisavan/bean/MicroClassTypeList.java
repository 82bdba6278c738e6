/*
 * Holds one entry's id and title as strings, with getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MicroClassTypeList implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Read-only title and description pair, with no constructor or setters.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class ProblemData implements Serializable {

    private String title;
    private String describe;

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }
}

/*
 * Holds a single status string, read through getResultStatus, with no setter.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Result implements Serializable {

    private String resultStatus;

    public String getResultStatus() {
        return resultStatus;
    }
}

/*
 * Holds a module string and its descriptions text, exposed through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class DoExercise implements Serializable {

    private String module;
    private String descriptions;

    public String getModule() {
        return module;
    }

    public String getDescriptions() {
        return descriptions;
    }
}

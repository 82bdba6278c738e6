package cn.talnono.domain;

import java.io.Serializable;

/**
 * One module the home page shows: its module id ("m" and a number) and title.
 */
public class ShowModuleToHome implements Serializable {

    private String module;
    private String title;

    public String getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }
}

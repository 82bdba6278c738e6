/*
 * Holds a title, fileUrl, id and type, all fixed by the constructor. No getter exposes id.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class DownDialogData implements Serializable {

    private String title;
    private String fileUrl;
    private String id;
    private String type;

    /**
     * All four parameters are Strings, so the argument order title, fileUrl, id, type is not
     * checked by the compiler.
     */
    public DownDialogData(String title, String fileUrl, String id, String type) {
        this.title = title;
        this.fileUrl = fileUrl;
        this.id = id;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}

package com.prisavan.bean;

import java.io.Serializable;

public class DownDialogData implements Serializable {

    private String title;
    private String type;
    private String fileUrl;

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

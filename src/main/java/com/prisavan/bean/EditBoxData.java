/*
 * Holds a file's name, its URL and an int pro value as one editable record.
 */
package com.prisavan.bean;

public class EditBoxData {

    private String fileName;
    private String fileUrl;
    private int pro;

    /**
     * This is the only constructor and it takes all three values, so no instance exists without
     * them. Each value can still be replaced later through its setter.
     */
    public EditBoxData(String fileName, String fileUrl, int pro) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.pro = pro;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

}

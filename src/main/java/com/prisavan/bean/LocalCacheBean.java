/*
 * Holds one locally cached group of files: category, commodity, course and module ids with their
 * titles, plus the total file size and file count. It is a plain Serializable bean that only
 * stores and returns values.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class LocalCacheBean implements Serializable {

    /**
     * Ids and titles are independent strings; nothing checks that a title matches its id.
     */
    private String categoryid;
    private String categorytitle;
    private String commodityid;
    private String commoditytitle;
    private String courseid;
    private String coursetitle;
    private String moduleid;
    private String moduletitle;
    /**
     * A long, so totals above Integer.MAX_VALUE fit; it reads 0 until set.
     */
    private long filesize;
    /**
     * An int count that reads 0 until set.
     */
    private int filenums;

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategorytitle() {
        return categorytitle;
    }

    public void setCategorytitle(String categorytitle) {
        this.categorytitle = categorytitle;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    public String getCommoditytitle() {
        return commoditytitle;
    }

    public void setCommoditytitle(String commoditytitle) {
        this.commoditytitle = commoditytitle;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public String getModuletitle() {
        return moduletitle;
    }

    public void setModuletitle(String moduletitle) {
        this.moduletitle = moduletitle;
    }

    public long getFilesize() {
        return filesize;
    }

    /**
     * Stores the value as given; negative sizes are not rejected.
     */
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getFilenums() {
        return filenums;
    }

    public void setFilenums(int filenums) {
        this.filenums = filenums;
    }
}

/*
 * Serializable record of one course entry: its id, name, remark, current state, added time and
 * advice, all held as strings through plain getters and setters. Nothing is validated or
 * converted, so callers get back exactly the strings they set, or null for fields never set.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class RestudyCourse implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the fields stay the
     * same.
     */
    private static final long serialVersionUID = -723000528650583282L;
    private String courseid;
    private String coursename;
    private String remark;
    private String curstate;
    private String addtime;
    private String advise;

    public String getCourseid() {
        return courseid;
    }
    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }
    public String getCoursename() {
        return coursename;
    }
    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getCurstate() {
        return curstate;
    }
    public void setCurstate(String curstate) {
        this.curstate = curstate;
    }
    public String getAddtime() {
        return addtime;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public String getAdvise() {
        return advise;
    }
    public void setAdvise(String advise) {
        this.advise = advise;
    }
}

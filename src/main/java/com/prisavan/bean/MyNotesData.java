/*
 * Holds a notes response: a text error code and message plus a list of NotesListBean entries, each
 * carrying num, unitid, Title and an int studytype, all set and read through plain accessors.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class MyNotesData implements Serializable{

    /**
     * Text here, unlike the int errcode in MyCourseZy, so a success test needs equals rather than
     * ==.
     */
    private String errcode;
    private String errmsg;
    private List<NotesListBean> notesList;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<NotesListBean> getNotesList() {
        return notesList;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setNotesList(List<NotesListBean> notesList) {
        this.notesList = notesList;
    }

    public   static class NotesListBean implements Serializable{

        private String num;
        private String unitid;
        private String Title;
        private int studytype;

        public String getNum() {
            return num;
        }

        public int getStudytype() {
            return studytype;
        }

        public String getTitle() {
            return Title;
        }

        public String getUnitid() {
            return unitid;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setStudytype(int studytype) {
            this.studytype = studytype;
        }

        /**
         * this is required because the parameter has exactly the field's name Title; without it,
         * the assignment would change only the parameter.
         */
        public void setTitle(String Title) {
            this.Title = Title;
        }

        public void setUnitid(String unitid) {
            this.unitid = unitid;
        }
    }
}

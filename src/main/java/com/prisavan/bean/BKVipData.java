/*
 * Holds what a member can access, split into course, live, recorded and question-bank module
 * lists, plus two String fields. Every list field is public and also has a getter and setter, so
 * values can be read or replaced either way, and all of them start null. The nested types each
 * model one entry of a list: LiveModule and liveModuleNew are static, while VodModule, CourseList
 * and TikuModuleList are inner classes tied to an enclosing BKVipData. The outer class and all
 * nested types implement Serializable, so the whole graph can be written out together.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class BKVipData implements Serializable {
    /**
     * NOMODULE and PURCHASED are string codes "0" and "1", so any value compared with them must be
     * checked with equals, not ==. The reason is that == compares references, and a string built
     * at run time need not be the same object as these constants.
     */
    public static final String NOMODULE="0";//无该模块
    public static final String PURCHASED="1";

    /**
     * The list setters store the given objects and the getters return them as they are, so an edit
     * made through a getter is visible to every holder of this object.
     */
    public List<CourseList> courseList;
    public List<LiveModule> live_module;//直播模块
    public List<VodModule> vod_module;//录播模块
    /**
     * The field is named liveModuleNew, but its getter and setter are getModuleListNew and
     * setModuleListNew. Anything that pairs accessors by name therefore sees a property called
     * moduleListNew.
     */
    public List<liveModuleNew> liveModuleNew;//直播模块数据
    public List<TikuModuleList> tikuModuleList;
    public String m22;
    public String m74;

    public List<CourseList> getCourseList() {
        return courseList;
    }

    public List<LiveModule> getLive_module() {
        return live_module;
    }

    public String getM22() {
        return m22;
    }

    public String getM74() {
        return m74;
    }

    public List<liveModuleNew> getModuleListNew() {
        return liveModuleNew;
    }

    public List<TikuModuleList> getTikuModuleList() {
        return tikuModuleList;
    }

    public List<VodModule> getVod_module() {
        return vod_module;
    }

    public void setCourseList(List<CourseList> courseList) {
        this.courseList = courseList;
    }

    public void setLive_module(List<LiveModule> live_module) {
        this.live_module = live_module;
    }

    public void setM22(String m22) {
        this.m22 = m22;
    }

    public void setM74(String m74) {
        this.m74 = m74;
    }

    public void setModuleListNew(List<liveModuleNew> moduleListNew) {
        this.liveModuleNew = moduleListNew;
    }

    public void setTikuModuleList(List<TikuModuleList> tikuModuleList) {
        this.tikuModuleList = tikuModuleList;
    }

    public void setVod_module(List<VodModule> vod_module) {
        this.vod_module = vod_module;
    }

    @Override
    public String toString() {
        return "BKVipData{" +
                "live_module=" + live_module +
                ", vod_module=" + vod_module +
                '}';
    }

    /**
     * One term's live entries: termId, termTitle, teacherNames and the list of ListBean items. It
     * is declared static, so it can be built without a BKVipData instance.
     */
    public static class liveModuleNew implements Serializable{
        private String termId;
        private String teacherNames;
        private String termTitle;
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public String getTeacherNames() {
            return teacherNames;
        }

        public String getTermId() {
            return termId;
        }

        public String getTermTitle() {
            return termTitle;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setTeacherNames(String teacherNames) {
            this.teacherNames = teacherNames;
        }

        public void setTermId(String termId) {
            this.termId = termId;
        }

        public void setTermTitle(String termTitle) {
            this.termTitle = termTitle;
        }

        @Override
        public String toString() {
            return "liveModuleNew{" +
                    "termId='" + termId + '\'' +
                    ", teacherNames='" + teacherNames + '\'' +
                    ", termTitle='" + termTitle + '\'' +
                    ", list=" + list +
                    '}';
        }

        /**
         * Not declared static, so each ListBean holds a reference to an enclosing liveModuleNew
         * and can only be created through one, as in term.new ListBean(). Serializing a ListBean
         * also writes that enclosing object.
         */
        public class ListBean implements Serializable {
            /**
             * Every field, including isDoubleTeacher and livestate, is a String, so flag-like
             * values are compared as text.
             */
            private String isDoubleTeacher;
            /**
             * termId and termTitle share the names of fields on the enclosing liveModuleNew but
             * are separate values, and setting one does not change the other.
             */
            private String termId;
            private String teacherId;
            private String teacher;
            private String shorttitle;
            private String livestate;
            private String icon;
            private String termTitle;
            private String title;
            private String liveid;

            public String getIcon() {
                return icon;
            }

            public String getIsDoubleTeacher() {
                return isDoubleTeacher;
            }

            public String getLiveid() {
                return liveid;
            }

            public String getLivestate() {
                return livestate;
            }

            public String getShorttitle() {
                return shorttitle;
            }

            public String getTeacher() {
                return teacher;
            }

            public String getTeacherId() {
                return teacherId;
            }

            public String getTermId() {
                return termId;
            }

            public String getTermTitle() {
                return termTitle;
            }

            public String getTitle() {
                return title;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setIsDoubleTeacher(String isDoubleTeacher) {
                this.isDoubleTeacher = isDoubleTeacher;
            }

            public void setLiveid(String liveid) {
                this.liveid = liveid;
            }

            public void setLivestate(String livestate) {
                this.livestate = livestate;
            }

            public void setShorttitle(String shorttitle) {
                this.shorttitle = shorttitle;
            }

            public void setTeacher(String teacher) {
                this.teacher = teacher;
            }

            public void setTeacherId(String teacherId) {
                this.teacherId = teacherId;
            }

            public void setTermId(String termId) {
                this.termId = termId;
            }

            public void setTermTitle(String termTitle) {
                this.termTitle = termTitle;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            @Override
            public String toString() {
                return "ListBean{" +
                        "isDoubleTeacher='" + isDoubleTeacher + '\'' +
                        ", termId='" + termId + '\'' +
                        ", teacherId='" + teacherId + '\'' +
                        ", teacher='" + teacher + '\'' +
                        ", shorttitle='" + shorttitle + '\'' +
                        ", livestate='" + livestate + '\'' +
                        ", icon='" + icon + '\'' +
                        ", termTitle='" + termTitle + '\'' +
                        ", title='" + title + '\'' +
                        ", liveid='" + liveid + '\'' +
                        '}';
            }
        }
    }

    /**
     * One live entry with public fields and a single nine-argument constructor. There is no
     * no-argument constructor, so code creating it directly must pass all nine values in the
     * declared order, liveid first and teacher last.
     */
    public static class LiveModule implements Serializable {
        /**
         * The fields are public, so they can be changed directly as well as through the setters,
         * with no check either way.
         */
        public String liveid;
        public String title;
        public String shorttitle;
        public String livestate;
        public String icon;
        /**
         * termid here is spelled with a lowercase i, unlike termId in liveModuleNew, so code
         * moving values between the two has to map the names by hand.
         */
        public String termid;//学期ID号
        public String cover;
        public String teacherId;
        public String teacher;

        /**
         * Arguments are assigned by position, so swapping two adjacent String arguments such as
         * teacherId and teacher still compiles and stores each value in the other's field.
         */
        public LiveModule(String liveid, String title, String shorttitle, String livestate, String icon, String termid, String cover, String teacherId, String teacher) {
            this.liveid = liveid;
            this.title = title;
            this.shorttitle = shorttitle;
            this.livestate = livestate;
            this.icon = icon;
            this.termid = termid;
            this.cover = cover;
            this.teacherId = teacherId;
            this.teacher = teacher;
        }

        public String getCover() {
            return cover;
        }

        public String getIcon() {
            return icon;
        }

        public String getLiveid() {
            return liveid;
        }

        public String getLivestate() {
            return livestate;
        }

        public String getShorttitle() {
            return shorttitle;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public String getTermid() {
            return termid;
        }

        public String getTitle() {
            return title;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLiveid(String liveid) {
            this.liveid = liveid;
        }

        public void setLivestate(String livestate) {
            this.livestate = livestate;
        }

        public void setShorttitle(String shorttitle) {
            this.shorttitle = shorttitle;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public void setTermid(String termid) {
            this.termid = termid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "LiveModule{" +
                    "liveid='" + liveid + '\'' +
                    ", title='" + title + '\'' +
                    ", shorttitle='" + shorttitle + '\'' +
                    ", livestate='" + livestate + '\'' +
                    ", icon='" + icon + '\'' +
                    ", termid='" + termid + '\'' +
                    ", cover='" + cover + '\'' +
                    ", teacherId='" + teacherId + '\'' +
                    ", teacher='" + teacher + '\'' +
                    '}';
        }
    }

    /**
     * Not declared static, so each VodModule keeps a reference to an enclosing BKVipData and is
     * created through one, as in data.new VodModule(). Serializing it also writes that BKVipData.
     */
    public class VodModule implements Serializable {
        public String action;
        public String icon;
        public String module;
        public String title;
        public String state;
        public String termid;//学期ID号

        public String getAction() {
            return action;
        }

        public String getIcon() {
            return icon;
        }

        public String getModule() {
            return module;
        }

        public String getState() {
            return state;
        }

        public String getTermid() {
            return termid;
        }

        public String getTitle() {
            return title;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTermid(String termid) {
            this.termid = termid;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        @Override
        public String toString() {
            return "VodModule{" +
                    "action='" + action + '\'' +
                    ", module='" + module + '\'' +
                    ", title='" + title + '\'' +
                    ", state='" + state + '\'' +
                    '}';
        }
    }

    /**
     * An inner class like VodModule, holding one course's id and name, both as Strings with plain
     * accessors.
     */
    public class CourseList implements Serializable {
        private String courseId;
        private String courseName;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }
    }

    /**
     * An inner class like VodModule, holding one question-bank module entry.
     */
    public class TikuModuleList implements Serializable {
        public String module;
        public String icon;
        /**
         * sort is a String, so comparing it as text puts "10" before "9"; numeric order needs
         * parsing first.
         */
        public String sort;
        public String title;

        public String getIcon() {
            return icon;
        }

        public String getModule() {
            return module;
        }

        public String getSort() {
            return sort;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        @Override
        public String toString() {
            return "TikuModuleList{" +
                    "module='" + module + '\'' +
                    ", icon='" + icon + '\'' +
                    ", sort='" + sort + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }
}

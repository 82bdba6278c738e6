/*
 * Holds a larger record as mutable fields, each with a getter and setter, plus nested beans for
 * its lists and for one single nested object. Nothing validates or converts. References start
 * null, isCollect starts at 0 and ModuleListBean.key starts false, and each getter returns what
 * was last set. The outer class and every nested type implement Serializable, so a whole instance,
 * with its lists and nested beans, can go through Java serialization when the list objects
 * themselves are serializable. No method depends on another, so calls may come in any order.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested beans, so the JVM derives one from each
 * class's structure. Adding, removing or retyping a field changes it, and data written before the
 * change can then no longer be read back.
 */
public class CommodityData implements Serializable{

    /**
     * Kept as a String here, while Commodity holds its error code as an Integer, so code handling
     * both must compare them differently.
     */
    private String errcode;
    private String errmsg;
    private String id;
    private String bigclass;
    private String categoryid;
    private String categoryname;
    private String title;
    private String subtitle;
    private String state;
    /**
     * price and costprice are text. Nothing here parses them, so callers convert them and must
     * handle null or non-numeric values.
     */
    private String price;
    private String costprice;
    private String banxing;
    private String cover;
    private String buynumber;
    /**
     * A single nested object rather than a list. It stays null until setRecentVodStudy runs, so
     * callers check it before reading its fields.
     */
    private RecentVodStudyBean recentVodStudy;
    private String wap_coursedetail;
    private List<String> tagList;
    private String validity;
    /**
     * A primitive int, so it reads 0 both when set to 0 and when never set. Callers cannot tell
     * those two cases apart from this field alone.
     */
    private int isCollect;
    private String courseid;
    private String coursename;
    private String studyState;
    /**
     * courseList, moduleList and teachers are stored and returned by reference, not copied.
     * Changes made through a returned list show up in this object.
     */
    private List<CourseBean> courseList;
    private List<ModuleListBean> moduleList;
    private List<TeacherBean> teachers;
    /**
     * The element type is the inner class goodsList, whose name starts in lowercase and matches
     * the field name. Elements need an enclosing CommodityData, and the class implements
     * Serializable.
     */
    private List<goodsList> goodsList;
    /**
     * Accessed through getList and setList. Its ListBean elements each hold a further list of
     * BanxinglistBean entries.
     */
    private List<ListBean> list;
    /**
     * validday and validity are separate fields with their own accessors. Neither is derived from
     * or checked against the other.
     */
    private String validday;

    public void setRecentVodStudy(RecentVodStudyBean recentVodStudy) {
        this.recentVodStudy = recentVodStudy;
    }

    public String getBanxing() {
        return banxing;
    }

    public String getBigclass() {
        return bigclass;
    }

    public String getBuynumber() {
        return buynumber;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getCostprice() {
        return costprice;
    }

    public List<CourseBean> getCourseList() {
        return courseList;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCover() {
        return cover;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<goodsList> getGoodsList() {
        return goodsList;
    }

    public String getId() {
        return id;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getPrice() {
        return price;
    }

    public RecentVodStudyBean getRecentVodStudy() {
        return recentVodStudy;
    }

    public String getState() {
        return state;
    }

    public String getStudyState() {
        return studyState;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public List<TeacherBean> getTeachers() {
        return teachers;
    }

    public String getTitle() {
        return title;
    }

    public String getValidday() {
        return validday;
    }

    public String getValidity() {
        return validity;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    public void setBigclass(String bigclass) {
        this.bigclass = bigclass;
    }

    public void setBuynumber(String buynumber) {
        this.buynumber = buynumber;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public void setCourseList(List<CourseBean> courseList) {
        this.courseList = courseList;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Stores the list as given, without copying. Because its elements are inner objects, nothing
     * here checks that they were created through this CommodityData rather than another one.
     */
    public void setGoodsList(List<goodsList> goodsList) {
        this.goodsList = goodsList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setModuleList(List<ModuleListBean> moduleList) {
        this.moduleList = moduleList;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStudyState(String studyState) {
        this.studyState = studyState;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public void setTeachers(List<TeacherBean> teachers) {
        this.teachers = teachers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidday(String validday) {
        this.validday = validday;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setWap_coursedetail(String wap_coursedetail) {
        this.wap_coursedetail = wap_coursedetail;
    }

    /**
     * Static and Serializable, with four String fields, and it uses nothing from CommodityData.
     */
    public static class RecentVodStudyBean implements Serializable{

        private String courseid;
        private String videoid;
        private String title;
        private String module;

        public String getCourseid() {
            return courseid;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoid() {
            return videoid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }
    }

    /**
     * Static bean of two Strings. courseId is camelCase here, while the outer class and
     * RecentVodStudyBean spell it courseid, so the accessor names differ (getCourseId versus
     * getCourseid).
     */
    public static class CourseBean implements Serializable{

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

    public static class ModuleListBean implements Serializable{

        private String type;
        private String module;
        private String title;
        /**
         * The only field in this file with an explicit initializer, so it is false on a new
         * instance until setKey runs. Its accessors isKey and setKey make it a boolean bean
         * property named key.
         */
        private boolean key = false;

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public boolean isKey() {
            return key;
        }

        public void setKey(boolean key) {
            this.key = key;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Static bean of six Strings. avgXing is text too, so any numeric use must parse it and handle
     * null.
     */
    public static class TeacherBean implements Serializable{

        private String avgXing;
        private String teacherid;
        private String mainspeak;
        private String teacherDetail;
        private String teacherName;
        private String teacherIcon;

        public String getAvgXing() {
            return avgXing;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public String getTeacherDetail() {
            return teacherDetail;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTeacherid() {
            return teacherid;
        }

        public void setAvgXing(String avgXing) {
            this.avgXing = avgXing;
        }

        public void setMainspeak(String mainspeak) {
            this.mainspeak = mainspeak;
        }

        public void setTeacherDetail(String teacherDetail) {
            this.teacherDetail = teacherDetail;
        }

        public void setTeacherIcon(String teacherIcon) {
            this.teacherIcon = teacherIcon;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }
    }

    /**
     * Non-static, unlike the other nested beans, but Serializable. It cannot be created without
     * a CommodityData instance, and serializing an element also writes its enclosing CommodityData.
     */
    public class goodsList implements Serializable{

        /**
         * costPrice and courseId use camelCase here, unlike costprice and courseid in the outer
         * class, so getCostPrice and getCourseId are the matching accessors.
         */
        private String id;
        private String title;
        private String banxing;
        private String price;
        private String costPrice;
        private String courseId;

        public String getBanxing() {
            return banxing;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Static and Serializable, and each instance owns its own banxinglist.
     */
    public static class ListBean implements Serializable {

        /**
         * A String rather than a boolean, stored as given. What its text means is left to callers.
         */
        private String selected;
        private String courseid;
        private String title;
        private List<BanxinglistBean> banxinglist;

        public List<BanxinglistBean> getBanxinglist() {
            return banxinglist;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getSelected() {
            return selected;
        }

        public String getTitle() {
            return title;
        }

        public void setBanxinglist(List<BanxinglistBean> banxinglist) {
            this.banxinglist = banxinglist;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Static inside a static class, so outside code names it
         * CommodityData.ListBean.BanxinglistBean and creates it without any ListBean or
         * CommodityData instance.
         */
        public static class BanxinglistBean implements Serializable {

            private String courseid;
            private String id;
            private String title;
            private String price;
            /**
             * A per-entry text flag, set independently of the selected field on ListBean. Nothing
             * here keeps the two consistent.
             */
            private String selected;
            private String cover;

            public String getCourseid() {
                return courseid;
            }

            public String getCover() {
                return cover;
            }

            public String getId() {
                return id;
            }

            public String getPrice() {
                return price;
            }

            public String getSelected() {
                return selected;
            }

            public String getTitle() {
                return title;
            }

            public void setCourseid(String courseid) {
                this.courseid = courseid;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSelected(String selected) {
                this.selected = selected;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}

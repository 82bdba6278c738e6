/*
 * Holds one main-page course-finder response: errcode and errmsg, title and template strings,
 * paging totals, and four lists of nested row types for tab-bar entries, course entries and two
 * course listings. Every field is a plain value with a getter and setter, and nothing is validated
 * or defaulted. Unset strings and lists read back as null and unset ints as 0. Numeric-looking
 * values such as pagecount and recordcount are kept as strings, so any arithmetic needs parsing by
 * the caller. toString prints most top-level fields but leaves out zxList.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 主页找课程bean
 */

public class MainFindCourseData {

    /**
     * errcode is stored as text along with errmsg and is not checked here, so callers decide
     * success by comparing strings, and a null code must be handled before any comparison.
     */
    private String errcode;
    private String examTitle;
    private String errmsg;
    private String shortTitle;
    private String templateId;
    /**
     * This flag is held as a string, not a boolean, so its meaning rests on whatever text callers
     * compare it against; a null value matches no literal.
     */
    private String isShowUnit;
    /**
     * The paging totals stay as strings, so a value such as "3" must be parsed before it is
     * compared with a page index, and a null or non-numeric value makes Integer.parseInt throw.
     */
    private String pagecount;
    private String recordcount;
    /**
     * Each list may be null when it was never set, and a caller iterating it must check for that
     * first.
     */
    private List<AppTabbarListBean> appTabbarList;
    private List<CourseListBean> courseList;
    private List<ListBean> list;
    /**
     * These rows have the same fields as those in list but use their own ZxListBean type, so the
     * two lists cannot be merged into one typed list without converting each row.
     */
    private List<ZxListBean> zxList;

    /**
     * Returns the stored reference itself, so adding or removing entries through it changes this
     * object's contents.
     */
    public List<AppTabbarListBean> getAppTabbarList() {
        return appTabbarList;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    /**
     * Returns the raw code string, possibly null, so calling equals on it directly can throw a
     * NullPointerException.
     */
    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getIsShowUnit() {
        return isShowUnit;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Returns the text exactly as stored; converting it to a number is left to the caller.
     */
    public String getPagecount() {
        return pagecount;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getTemplateId() {
        return templateId;
    }

    public List<ZxListBean> getZxList() {
        return zxList;
    }

    public void setAppTabbarList(List<AppTabbarListBean> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * Keeps the given reference as it is, null included, so later changes to that list are visible
     * through getCourseList.
     */
    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setIsShowUnit(String isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setZxList(List<ZxListBean> zxList) {
        this.zxList = zxList;
    }

    /**
     * Joins the fields in a fixed order. Lists print through their own toString, so ListBean rows
     * show their fields, while AppTabbarListBean and CourseListBean rows, which do not override
     * toString, print as class name and hash code. zxList is not included, so its rows do not
     * appear in this output.
     */
    @Override
    public String toString() {
        return "MainFindCourseData{" +
                "errcode='" + errcode + '\'' +
                ", examTitle='" + examTitle + '\'' +
                ", errmsg='" + errmsg + '\'' +
                ", shortTitle='" + shortTitle + '\'' +
                ", templateId='" + templateId + '\'' +
                ", isShowUnit='" + isShowUnit + '\'' +
                ", appTabbarList=" + appTabbarList +
                ", courseList=" + courseList +
                ", pagecount='" + pagecount + '\'' +
                ", recordcount='" + recordcount + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * One tab-bar entry with the same five string fields as MainBarList's id, title, type, icon
     * and selectionIcon. Unlike MainBarList, it has no int icon id and is not Serializable.
     */
    public static class AppTabbarListBean {
        private String id;
        private String title;
        private String type;
        private String icon;
        private String selectionIcon;
        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getSelectionIcon() {
            return selectionIcon;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns type as stored, null included. MainBarList.getType substitutes "1" for an empty
         * value, so a null copied from here into MainBarList.setType is read back there as "1".
         */
        public String getType() {
            return type;
        }


        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSelectionIcon(String selectionIcon) {
            this.selectionIcon = selectionIcon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    /**
     * One course entry in which every field is a string, including counts such as unReadNum and
     * queNum and flags such as isLive, isMember and isBuyVipCourse.
     */
    public static class CourseListBean {
        private String isBuyVipCourse;
        private String iconUrl;
        private String title;
        private String validay;
        private String isMember;
        /**
         * These counts are held as text, so an empty or null value is not treated as zero unless a
         * caller converts it that way.
         */
        private String unReadNum;
        private String id;
        private String shortTitle;
        private String isLive;
        private String coverUrl;
        private String queNum;

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getId() {
            return id;
        }

        public String getIsBuyVipCourse() {
            return isBuyVipCourse;
        }

        public String getIsLive() {
            return isLive;
        }

        public String getIsMember() {
            return isMember;
        }

        public String getQueNum() {
            return queNum;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the unread count as stored text; displaying it as a badge number requires
         * parsing, and null must be handled first.
         */
        public String getUnReadNum() {
            return unReadNum;
        }

        public String getValiday() {
            return validay;
        }


        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsBuyVipCourse(String isBuyVipCourse) {
            this.isBuyVipCourse = isBuyVipCourse;
        }

        public void setIsLive(String isLive) {
            this.isLive = isLive;
        }

        public void setIsMember(String isMember) {
            this.isMember = isMember;
        }

        public void setQueNum(String queNum) {
            this.queNum = queNum;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnReadNum(String unReadNum) {
            this.unReadNum = unReadNum;
        }

        public void setValiday(String validay) {
            this.validay = validay;
        }
    }

    /**
     * One course listing row. buynumber and studytime are the only int fields, so they read as 0
     * when they are absent. price and costprice are strings that need parsing before any
     * arithmetic, such as comparing the two.
     */
    public static class ListBean {
        private String id;
        private String courseid;
        private String categoryid;
        private String coursename;
        private String subtitle;
        private String refund;
        private String state;
        private int buynumber;
        private String costprice;
        private String title;
        private String cover;
        private String categorytitle;
        private String sonsitecover;
        private String restudy;
        private String banxing;
        private String price;
        private String validday;
        private int studytime;
        /**
         * teacherIconList holds strings. tagList is declared with a wildcard, so its elements come
         * back as Object and must be cast by the caller.
         */
        private List<String> teacherIconList;
        private List<?> tagList;

        public String getBanxing() {
            return banxing;
        }

        /**
         * Returns 0 both when the value was never set and when it was set to 0, and the two cases
         * cannot be told apart.
         */
        public int getBuynumber() {
            return buynumber;
        }

        public String getCategoryid() {
            return categoryid;
        }

        public String getCategorytitle() {
            return categorytitle;
        }

        public String getCostprice() {
            return costprice;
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

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }


        public String getRefund() {
            return refund;
        }

        public String getRestudy() {
            return restudy;
        }

        public String getSonsitecover() {
            return sonsitecover;
        }

        public String getState() {
            return state;
        }

        public int getStudytime() {
            return studytime;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Because of the wildcard type, nothing except null can be added through the returned
         * list; it is only usable for reading elements as Object.
         */
        public List<?> getTagList() {
            return tagList;
        }

        public List<String> getTeacherIconList() {
            return teacherIconList;
        }

        public String getTitle() {
            return title;
        }

        public String getValidday() {
            return validday;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setBuynumber(int buynumber) {
            this.buynumber = buynumber;
        }

        public void setCategoryid(String categoryid) {
            this.categoryid = categoryid;
        }

        public void setCategorytitle(String categorytitle) {
            this.categorytitle = categorytitle;
        }

        public void setCostprice(String costprice) {
            this.costprice = costprice;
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

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRefund(String refund) {
            this.refund = refund;
        }

        public void setRestudy(String restudy) {
            this.restudy = restudy;
        }

        public void setSonsitecover(String sonsitecover) {
            this.sonsitecover = sonsitecover;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStudytime(int studytime) {
            this.studytime = studytime;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTagList(List<?> tagList) {
            this.tagList = tagList;
        }

        public void setTeacherIconList(List<String> teacherIconList) {
            this.teacherIconList = teacherIconList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidday(String validday) {
            this.validday = validday;
        }

        /**
         * Lists the fields in an order different from their declaration. The two list fields print
         * through List.toString, so a null list shows as null and each element shows through its
         * own toString.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "coursename='" + coursename + '\'' +
                    ", buynumber=" + buynumber +
                    ", validday='" + validday + '\'' +
                    ", costprice='" + costprice + '\'' +
                    ", title='" + title + '\'' +
                    ", sonsitecover='" + sonsitecover + '\'' +
                    ", categorytitle='" + categorytitle + '\'' +
                    ", cover='" + cover + '\'' +
                    ", studytime=" + studytime +
                    ", banxing='" + banxing + '\'' +
                    ", price='" + price + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", id='" + id + '\'' +
                    ", state='" + state + '\'' +
                    ", restudy='" + restudy + '\'' +
                    ", courseid='" + courseid + '\'' +
                    ", categoryid='" + categoryid + '\'' +
                    ", refund='" + refund + '\'' +
                    ", teacherIconList=" + teacherIconList +
                    ", tagList=" + tagList +
                    '}';
        }
    }

    /**
     * Has the same twenty fields and types as ListBean, with tagList declared before
     * teacherIconList. Because it is a separate class, a ZxListBean cannot be placed in a
     * List<ListBean>.
     */
    public static class ZxListBean{
        private String id;
        private String courseid;
        private String categoryid;
        private String coursename;
        private String subtitle;
        private String refund;
        private String state;
        private int buynumber;
        private String costprice;
        private String title;
        private String cover;
        private String categorytitle;
        private String sonsitecover;
        private String restudy;
        private String banxing;
        private String price;
        private String validday;
        private int studytime;
        private List<?> tagList;
        private List<String> teacherIconList;

        public String getBanxing() {
            return banxing;
        }

        /**
         * As in ListBean, a missing count and a real 0 both come back as 0.
         */
        public int getBuynumber() {
            return buynumber;
        }

        public String getCategoryid() {
            return categoryid;
        }

        public String getCategorytitle() {
            return categorytitle;
        }

        public String getCostprice() {
            return costprice;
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

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }


        public String getRefund() {
            return refund;
        }

        public String getRestudy() {
            return restudy;
        }

        public String getSonsitecover() {
            return sonsitecover;
        }

        public String getState() {
            return state;
        }

        public int getStudytime() {
            return studytime;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Elements come back as Object because of the wildcard, so callers must cast each one to
         * its actual type.
         */
        public List<?> getTagList() {
            return tagList;
        }

        public List<String> getTeacherIconList() {
            return teacherIconList;
        }

        public String getTitle() {
            return title;
        }

        public String getValidday() {
            return validday;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
        }

        public void setBuynumber(int buynumber) {
            this.buynumber = buynumber;
        }

        public void setCategoryid(String categoryid) {
            this.categoryid = categoryid;
        }

        public void setCategorytitle(String categorytitle) {
            this.categorytitle = categorytitle;
        }

        public void setCostprice(String costprice) {
            this.costprice = costprice;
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

        public void setId(String id) {
            this.id = id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRefund(String refund) {
            this.refund = refund;
        }

        public void setRestudy(String restudy) {
            this.restudy = restudy;
        }

        public void setSonsitecover(String sonsitecover) {
            this.sonsitecover = sonsitecover;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStudytime(int studytime) {
            this.studytime = studytime;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTagList(List<?> tagList) {
            this.tagList = tagList;
        }

        public void setTeacherIconList(List<String> teacherIconList) {
            this.teacherIconList = teacherIconList;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidday(String validday) {
            this.validday = validday;
        }

        /**
         * The output begins with "ListBean{" and uses ListBean's field order, so in logs a
         * ZxListBean reads the same as a ListBean with equal values.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "coursename='" + coursename + '\'' +
                    ", buynumber=" + buynumber +
                    ", validday='" + validday + '\'' +
                    ", costprice='" + costprice + '\'' +
                    ", title='" + title + '\'' +
                    ", sonsitecover='" + sonsitecover + '\'' +
                    ", categorytitle='" + categorytitle + '\'' +
                    ", cover='" + cover + '\'' +
                    ", studytime=" + studytime +
                    ", banxing='" + banxing + '\'' +
                    ", price='" + price + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", id='" + id + '\'' +
                    ", state='" + state + '\'' +
                    ", restudy='" + restudy + '\'' +
                    ", courseid='" + courseid + '\'' +
                    ", categoryid='" + categoryid + '\'' +
                    ", refund='" + refund + '\'' +
                    ", teacherIconList=" + teacherIconList +
                    ", tagList=" + tagList +
                    '}';
        }
    }
}

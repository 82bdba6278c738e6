/*
 * Holds the data for a question bank screen as one Serializable tree: a top-level object with
 * String fields and four lists of nested beans, where each MiddleAdListBean also carries one
 * PushBean. Every class is a mutable holder with getters and setters and no validation, so counts,
 * rates and flags such as accuracy, totalDay or isActivity stay as text and callers must parse
 * them. Only MiddleAdListBean turns null or empty Strings into "" on read, and only PushBean
 * starts most of its fields at "" instead of null. Java serialization of the tree works only if
 * each list object set here is itself serializable.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A new instance has null in every field, and no setter is called by the class itself, so
 * getStudyList(), getModuleList() and the other list getters can return null and need a check
 * before iterating.
 */
public class FragmentQuestionBankData implements Serializable {
    /**
     * accuracy is kept as text with no parsing or range check, so "", "abc" or "150" are stored
     * exactly as set.
     */
    private String accuracy;
    private List<AuthArrayBean> authArray;
    private String courseId;
    /**
     * errcode and errmsg are only stored and returned; nothing in this class reads them, so any
     * success or failure test on them is done by the caller.
     */
    private String errcode;
    private String errmsg;
    private List<MiddleAdListBean> middleAdList;//中间广告
    private List<ModuleListBean> moduleList;//功能模块
    /**
     * shuatiTimeLength is a String with no unit conversion here; any arithmetic on it needs
     * parsing first.
     */
    private String shuatiTimeLength;
    private List<StudyListBean> studyList;
    private String totalDay;//坚持了几天
    /**
     * totalNum is text, so comparing two values as Strings orders "10" before "9"; parse to a
     * number before comparing or summing.
     */
    private String totalNum;
    /**
     * Each getter of the top-level class returns the field as stored, with no null or empty
     * fallback, unlike MiddleAdListBean's getters.
     */
    public String getAccuracy() {
        return accuracy;
    }

    /**
     * Returns the stored list object itself, so adding or removing elements through it changes
     * this bean for every holder of the reference.
     */
    public List<AuthArrayBean> getAuthArray() {
        return authArray;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * May return null or an empty list; each element's String getters then fall back to "" but
     * getPush() may still be null.
     */
    public List<MiddleAdListBean> getMiddleAdList() {
        return middleAdList;
    }

    /**
     * Same rule as getAuthArray: the live list or null, never a copy.
     */
    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getShuatiTimeLength() {
        return shuatiTimeLength;
    }

    /**
     * Returns the live list; sorting it in place reorders the data held by this bean.
     */
    public List<StudyListBean> getStudyList() {
        return studyList;
    }

    public String getTotalDay() {
        return totalDay;
    }


    public String getTotalNum() {
        return totalNum;
    }

    /**
     * Setters store the given value unchecked, including null, which replaces any earlier value.
     */
    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * The list reference is kept, not copied, so later changes the caller makes to that list show
     * up here too.
     */
    public void setAuthArray(List<AuthArrayBean> authArray) {
        this.authArray = authArray;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setMiddleAdList(List<MiddleAdListBean> middleAdList) {
        this.middleAdList = middleAdList;
    }

    public void setModuleList(List<ModuleListBean> moduleList) {
        this.moduleList = moduleList;
    }

    public void setShuatiTimeLength(String shuatiTimeLength) {
        this.shuatiTimeLength = shuatiTimeLength;
    }

    /**
     * Passing null clears the study list; getStudyList() then returns null again.
     */
    public void setStudyList(List<StudyListBean> studyList) {
        this.studyList = studyList;
    }

    /**
     * totalDay stays a String; "3" and "03" are stored as different values.
     */
    public void setTotalDay(String totalDay) {
        this.totalDay = totalDay;
    }

 

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * AuthArrayBean has the same seven String fields as ModuleListBean but is a separate type, so
     * a list of one cannot be assigned to a list of the other; converting means copying each
     * field.
     */
    public static class AuthArrayBean implements Serializable {

        private String icon;
        private String id;
        /**
         * isActivity is a String, and no true or false encoding is defined here, so any test on it
         * compares text.
         */
        private String isActivity;
        private String module;
        private String moduleType;
        /**
         * sort is text, so a lexical sort puts "10" before "2"; parse to an int if ordering
         * matters.
         */
        private String sort;
        private String title;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getModule() {
            return module;
        }

        public String getModuleType() {
            return moduleType;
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

        public void setId(String id) {
            this.id = id;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * StudyListBean holds six Strings with no defaults; state is free text, not an enum, so checks
     * on it compare Strings.
     */
    public static class StudyListBean implements Serializable {

        private String module;
        private String moduleName;
        /**
         * paperId and unitId are stored separately, and either may be null while the other is set.
         */
        private String paperId;
        private String state;
        private String title;
        private String unitId;

        public String getModule() {
            return module;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getPaperId() {
            return paperId;
        }

        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getUnitId() {
            return unitId;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public void setPaperId(String paperId) {
            this.paperId = paperId;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnitId(String unitId) {
            this.unitId = unitId;
        }
    }

    /**
     * ModuleListBean mirrors AuthArrayBean field for field, so a change to one type's fields is
     * not reflected in the other.
     */
    public static class ModuleListBean implements Serializable {

        private String icon;
        private String id;
        private String isActivity;
        private String module;
        private String moduleType;
        private String sort;
        private String title;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getModule() {
            return module;
        }

        public String getModuleType() {
            return moduleType;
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

        public void setId(String id) {
            this.id = id;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Unlike its sibling beans, this one's String getters never return null: each null or empty
     * field is read back as "". getPush() is the one getter without this fallback.
     */
    public static class MiddleAdListBean implements Serializable {

        private String id;
        private String imgUrl;
        private String position;
        private PushBean push;
        private String title;

        public String getId() {
            // TextUtils.isEmpty is true for null and for length 0, so id null or "" gives "" and
            // "7" gives "7"; a blank " " is not empty and is returned as is.
            return TextUtils.isEmpty(id) ? "" : id;
        }

        public String getImgUrl() {
            return TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
        }

        public String getPosition() {
            return TextUtils.isEmpty(position) ? "" : position;
        }

        /**
         * Not normalized: returns null when no PushBean was set, so callers must check before
         * reading its fields.
         */
        public PushBean getPush() {
            return push;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? "" : title;
        }

        /**
         * The raw value, null included, is stored; the "" fallback happens only when reading, so
         * the field itself may still hold null.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setPush(PushBean push) {
            this.push = push;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Eighteen of PushBean's twenty fields start as "", so their getters return "" rather than
         * null until a setter stores null. courseName and shortTitle, declared after the methods,
         * have no initializer and start as null.
         */
        public static class PushBean implements Serializable {

            /**
             * SpecifiedPageTitle and SpecifiedPageId keep a capital first letter, unlike the other
             * fields, and their accessors use the same capitalized spelling.
             */
            private String SpecifiedPageTitle = "";
            private String isUrl="";
            private String SpecifiedPageId="";
            private String anyPage="";
            private String type="";
            private String title="";
            private String body="";
            private String jumpUrl="";
            private String taskId="";
            private String chapter="";
            private String videoId="";
            private String knot="";
            private String moduleId="";
            private String courseId="";
            private String categoryId="";
            private String smallProgramAppId="";
            private String commodityId="";
            private String couponsActivityId="";

            public String getSpecifiedPageTitle() {
                return SpecifiedPageTitle;
            }

            public String getIsUrl() {
                return isUrl;
            }

            public String getSpecifiedPageId() {
                return SpecifiedPageId;
            }

            public String getAnyPage() {
                return anyPage;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getBody() {
                return body;
            }

            /**
             * Returns "" by default, so an unset jumpUrl is empty text, not null.
             */
            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getTaskId() {
                return taskId;
            }

            public String getChapter() {
                return chapter;
            }

            public String getVideoId() {
                return videoId;
            }

            public String getKnot() {
                return knot;
            }

            public String getModuleId() {
                return moduleId;
            }

            public String getCourseId() {
                return courseId;
            }

            public String getCategoryId() {
                return categoryId;
            }

            public String getSmallProgramAppId() {
                return smallProgramAppId;
            }

            public String getCommodityId() {
                return commodityId;
            }

            public String getCouponsActivityId() {
                return couponsActivityId;
            }

            /**
             * Accepts null, which replaces the "" default; later reads of this field then return
             * null.
             */
            public void setSpecifiedPageTitle(String SpecifiedPageTitle) {
                this.SpecifiedPageTitle = SpecifiedPageTitle;
            }

            public void setIsUrl(String isUrl) {
                this.isUrl = isUrl;
            }

            public void setSpecifiedPageId(String SpecifiedPageId) {
                this.SpecifiedPageId = SpecifiedPageId;
            }

            public void setAnyPage(String anyPage) {
                this.anyPage = anyPage;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setTaskId(String taskId) {
                this.taskId = taskId;
            }

            public void setChapter(String chapter) {
                this.chapter = chapter;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public void setKnot(String knot) {
                this.knot = knot;
            }

            public void setModuleId(String moduleId) {
                this.moduleId = moduleId;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public void setSmallProgramAppId(String smallProgramAppId) {
                this.smallProgramAppId = smallProgramAppId;
            }

            public void setCommodityId(String commodityId) {
                this.commodityId = commodityId;
            }

            public void setCouponsActivityId(String couponsActivityId) {
                this.couponsActivityId = couponsActivityId;
            }

            /**
             * Returns null until setCourseName is called, since courseName has no initial value.
             */
            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public String getShortTitle() {
                return shortTitle;
            }

            public void setShortTitle(String shortTitle) {
                this.shortTitle = shortTitle;
            }
            /**
             * Declared after the accessors; Java allows this, and with no initializer both fields
             * start null.
             */
            private String courseName;
            private String shortTitle;

            @Override
            public String toString() {
                return "{" +
                        "SpecifiedPageTitle:'" + SpecifiedPageTitle + '\'' +
                        ", isUrl:'" + isUrl + '\'' +
                        ", SpecifiedPageId:'" + SpecifiedPageId + '\'' +
                        ", anyPage:'" + anyPage + '\'' +
                        ", type:'" + type + '\'' +
                        ", title:'" + title + '\'' +
                        ", body:'" + body + '\'' +
                        ", jumpUrl:'" + jumpUrl + '\'' +
                        ", taskId:'" + taskId + '\'' +
                        ", chapter:'" + chapter + '\'' +
                        ", videoId:'" + videoId + '\'' +
                        ", knot:'" + knot + '\'' +
                        ", moduleId:'" + moduleId + '\'' +
                        ", courseId:'" + courseId + '\'' +
                        ", categoryId:'" + categoryId + '\'' +
                        ", smallProgramAppId:'" + smallProgramAppId + '\'' +
                        ", commodityId:'" + commodityId + '\'' +
                        ", couponsActivityId:'" + couponsActivityId + '\'' +
                        '}';
            }
        }
    }
}

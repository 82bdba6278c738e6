/*
 * Describes one course entry together with an optional PushBean, which is a group of eighteen
 * string values. The scalar fields here are plain text with null defaults and simple accessors.
 * push stays null until one of the two setPush overloads runs. The object overload stores a given
 * PushBean as is, while the long overload creates a new PushBean, passes each string to the
 * matching PushBean setter, and installs the result, so callers holding only raw values need not
 * build one themselves. PushBean's own fields start as empty strings, and its toString renders
 * them in a quoted, brace-wrapped text form.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyCourseNewModel implements Serializable {

    private String courseId;
    private String id;
    private String module;
    private String courseName;
    private String type;
    private String title;
    private String shortTitle;
    /**
     * sort is text, so ordering entries by it compares strings, where "10" comes before "9",
     * unless the caller parses it to a number first.
     */
    private String sort;
    /**
     * Purchase, update and activity flags here are Strings, so checks need equals against text
     * such as "1"; comparing one with an int does not compile.
     */
    private String isBuy;
    /**
     * Held as text, so computing with it, such as counting days down, needs parsing to a number
     * first.
     */
    private String restDay;
    private String icon;
    private String grade;
    private String isUpdate;//是否有更新：0否，1是
    private String moduleType;//条目跳转状态：0，自身跳转学习，1，跳外部小程序（H5）
    /**
     * Null until either setPush overload runs. getPush returns the stored object itself, so
     * changes made through the returned PushBean alter this model's push data.
     */
    private PushBean push;
    private String isActivity;//是否是 开班小程序
    private String templateType;//视频排序

    /**
     * Keeps the caller's PushBean reference, null included, and replaces any earlier one.
     */
    public void setPush(PushBean push) {
        this.push = push;
    }

    /**
     * Builds a fresh PushBean, calls its setters in parameter order, and assigns it to push only
     * after the last setter ran, so the previous push stays visible until the new one is filled.
     * The parameters type, title and courseId share names with this model's fields and shadow them
     * inside the method. They therefore feed only the PushBean and leave this model's own type,
     * title and courseId unchanged.
     */
    public void setPush(String specifiedPageTitle, String isUrl, String specifiedPageId, String anyPage, String type,
                        String title, String body, String jumpUrl, String taskId, String chapter, String videoId, String knot,
                        String moduleId, String courseId, String categoryId, String smallProgramAppId,
                        String commodityId, String couponsActivityId) {
        PushBean pushBean = new PushBean();
        pushBean.setSpecifiedPageTitle(specifiedPageTitle);
        pushBean.setIsUrl(isUrl);
        pushBean.setSpecifiedPageId(specifiedPageId);
        pushBean.setAnyPage(anyPage);
        pushBean.setType(type);
        pushBean.setTitle(title);
        pushBean.setBody(body);
        pushBean.setJumpUrl(jumpUrl);
        pushBean.setTaskId(taskId);
        pushBean.setChapter(chapter);
        pushBean.setVideoId(videoId);
        pushBean.setKnot(knot);
        pushBean.setModuleId(moduleId);
        pushBean.setCourseId(courseId);
        pushBean.setCategoryId(categoryId);
        pushBean.setSmallProgramAppId(smallProgramAppId);
        pushBean.setCommodityId(commodityId);
        pushBean.setCouponsActivityId(couponsActivityId);
        push = pushBean;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getGrade() {
        return grade;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getModule() {
        return module;
    }

    public String getModuleType() {
        return moduleType;
    }

    public PushBean getPush() {
        return push;
    }

    public String getRestDay() {
        return restDay;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getSort() {
        return sort;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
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

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setRestDay(String restDay) {
        this.restDay = restDay;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Static nested, so it can be built without an enclosing model. Every field starts as "", so
     * getters on a fresh instance return empty text rather than null.
     */
    public static class PushBean implements Serializable {

        /**
         * The two capitalised field names appear exactly as written as keys in the toString
         * output.
         */
        private String SpecifiedPageTitle = "";
        private String isUrl = "";
        private String SpecifiedPageId = "";
        private String anyPage = "";
        private String type = "";
        private String title = "";
        private String body = "";
        private String jumpUrl = "";
        private String taskId = "";
        private String chapter = "";
        private String videoId = "";
        private String knot = "";
        private String moduleId = "";
        private String courseId = "";
        private String categoryId = "";
        private String smallProgramAppId = "";
        private String commodityId = "";
        private String couponsActivityId = "";

        public String getAnyPage() {
            return anyPage;
        }

        public String getBody() {
            return body;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getChapter() {
            return chapter;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCouponsActivityId() {
            return couponsActivityId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getIsUrl() {
            return isUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getKnot() {
            return knot;
        }

        public String getModuleId() {
            return moduleId;
        }

        public String getSmallProgramAppId() {
            return smallProgramAppId;
        }

        public String getSpecifiedPageId() {
            return SpecifiedPageId;
        }

        public String getSpecifiedPageTitle() {
            return SpecifiedPageTitle;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setAnyPage(String anyPage) {
            this.anyPage = anyPage;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setChapter(String chapter) {
            this.chapter = chapter;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCouponsActivityId(String couponsActivityId) {
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setIsUrl(String isUrl) {
            this.isUrl = isUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setKnot(String knot) {
            this.knot = knot;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public void setSmallProgramAppId(String smallProgramAppId) {
            this.smallProgramAppId = smallProgramAppId;
        }

        /**
         * No this is needed here: the parameter specifiedPageId differs from the field
         * SpecifiedPageId in the case of its first letter, so the bare name on the left is the
         * field.
         */
        public void setSpecifiedPageId(String specifiedPageId) {
            SpecifiedPageId = specifiedPageId;
        }

        public void setSpecifiedPageTitle(String specifiedPageTitle) {
            SpecifiedPageTitle = specifiedPageTitle;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public String toString() {
            // Builds text of the form {SpecifiedPageTitle:'…', isUrl:'…', …}, listing every field
            // in declaration order with its value in single quotes and without escaping. A fresh
            // instance prints each value as '', and a field holding null prints as 'null' through
            // string concatenation.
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

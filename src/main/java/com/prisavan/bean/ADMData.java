/*
 * Holds the server response behind the home page as Serializable, string-valued beans: an ad type,
 * a try-login flag, an error code and message, and a list of ListBean items. Each item carries an
 * image, link, title, id, position and course id, plus an optional AppPageBean and PushBean.
 * Convenience overloads build those nested beans from plain strings and replace whatever was there
 * before. The toString methods dump fields in a brace-delimited form with string values in single
 * quotes, so the beans can be logged.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据
 */

public class ADMData implements Serializable {

    private String adType;
    /**
     * Kept as a String like every other flag here, so callers compare text rather than a boolean.
     */
    private String isShowTryLogin;
    private String errcode;
    private String errmsg;
    /**
     * Stays null until setList is called, so callers must check for null before iterating.
     */
    private List<ListBean> list;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getIsShowTryLogin() {
        return isShowTryLogin;
    }

    public void setIsShowTryLogin(String isShowTryLogin) {
        this.isShowTryLogin = isShowTryLogin;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry in the list; every scalar field is a String and starts as null unless set.
     */
    public static class ListBean implements Serializable {

        private String img;
        private String urlType;
        private String link;
        private AppPageBean appPage;
        private String title;
        private String id;
        private String position;

        /**
         * Tested by isEmptyCourseid rather than by callers checking it directly.
         */
        private String courseid;

        private String imgUrl;
        private PushBean push;

        /**
         * Stores the given bean as is; the two-string overload below builds a fresh one instead.
         */
        public void setAppPage(AppPageBean appPage) {
            this.appPage = appPage;
        }

        // 课程id是否为空
        public boolean isEmptyCourseid() {
            // TextUtils.isEmpty treats both null and "" as empty, so this is true for an unset
            // course id as well as a blank one.
            return TextUtils.isEmpty(courseid);
        }

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrlType() {
            return urlType;
        }

        public void setUrlType(String urlType) {
            this.urlType = urlType;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * Returns null until one of the setAppPage overloads has run.
         */
        public AppPageBean getAppPage() {
            return appPage;
        }

        /**
         * Always creates a new AppPageBean, so any earlier bean and its values are discarded
         * rather than updated.
         */
        public void setAppPage(String adType, String module) {
            appPage = new AppPageBean();
            appPage.setAdType(adType);
            appPage.setModule(module);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        /**
         * Returns null until one of the setPush overloads has run; the defaults inside PushBean
         * apply only once a bean exists.
         */
        public PushBean getPush() {
            return push;
        }

        public void setPush(PushBean push) {
            this.push = push;
        }

        /**
         * Builds a new PushBean and copies the eighteen arguments into the fields of the same
         * names, replacing any earlier bean. All parameters are Strings, so passing two in the
         * wrong order still compiles and quietly swaps values. courseName and shortTitle are not
         * among the arguments and stay null on the new bean.
         */
        public void setPush(String SpecifiedPageTitle, String isUrl, String SpecifiedPageId, String anyPage, String type, String title, String body, String jumpUrl, String taskId, String chapter, String videoId, String knot, String moduleId, String courseId, String categoryId, String smallProgramAppId, String commodityId, String couponsActivityId) {
            push = new PushBean();
            push.setSpecifiedPageTitle(SpecifiedPageTitle);
            push.setIsUrl(isUrl);
            push.setSpecifiedPageId(SpecifiedPageId);
            push.setAnyPage(anyPage);
            push.setType(type);
            push.setTitle(title);
            push.setBody(body);
            push.setJumpUrl(jumpUrl);
            push.setTaskId(taskId);
            push.setChapter(chapter);
            push.setVideoId(videoId);
            push.setKnot(knot);
            push.setModuleId(moduleId);
            push.setCourseId(courseId);
            push.setCategoryId(categoryId);
            push.setSmallProgramAppId(smallProgramAppId);
            push.setCommodityId(commodityId);
            push.setCouponsActivityId(couponsActivityId);
        }

        @Override
        public String toString() {
            // Null fields print as the text null inside the quotes. AppPageBean has no toString
            // override, so appPage prints in Object's default class-and-hash form, while push uses
            // PushBean's own field dump.
            return "{" +
                    "img:'" + img + '\'' +
                    ", urlType:'" + urlType + '\'' +
                    ", link:'" + link + '\'' +
                    ", appPage:" + appPage +
                    ", title:'" + title + '\'' +
                    ", courseid:'" + courseid + '\'' +
                    ", id:'" + id + '\'' +
                    ", position:'" + position + '\'' +
                    ", imgUrl:'" + imgUrl + '\'' +
                    ", push:" + push +
                    '}';
        }

        /**
         * Pairs an ad type with a module name; both are null until set.
         */
        public static class AppPageBean implements Serializable {

            private String adType;
            private String module;

            public String getAdType() {
                return adType;
            }

            public void setAdType(String adType) {
                this.adType = adType;
            }

            public String getModule() {
                return module;
            }

            public void setModule(String module) {
                this.module = module;
            }
        }

        /**
         * Holds the routing and display values for one item. The eighteen fields set by the long
         * setPush overload start as "", so their getters return "" rather than null unless a
         * setter stores null. courseName and shortTitle have no default and start as null.
         */
        public static class PushBean implements Serializable {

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
            private String courseName;
            private String shortTitle;

            public String getSpecifiedPageTitle() {
                return SpecifiedPageTitle;
            }

            /**
             * Any setter can overwrite the "" default with null, so the non-null default holds
             * only for fields that were never set.
             */
            public void setSpecifiedPageTitle(String SpecifiedPageTitle) {
                this.SpecifiedPageTitle = SpecifiedPageTitle;
            }

            public String getIsUrl() {
                return isUrl;
            }

            public void setIsUrl(String isUrl) {
                this.isUrl = isUrl;
            }

            public String getSpecifiedPageId() {
                return SpecifiedPageId;
            }

            public void setSpecifiedPageId(String SpecifiedPageId) {
                this.SpecifiedPageId = SpecifiedPageId;
            }

            public String getAnyPage() {
                return anyPage;
            }

            public void setAnyPage(String anyPage) {
                this.anyPage = anyPage;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getBody() {
                return body;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public String getTaskId() {
                return taskId;
            }

            public void setTaskId(String taskId) {
                this.taskId = taskId;
            }

            public String getChapter() {
                return chapter;
            }

            public void setChapter(String chapter) {
                this.chapter = chapter;
            }

            public String getVideoId() {
                return videoId;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public String getKnot() {
                return knot;
            }

            public void setKnot(String knot) {
                this.knot = knot;
            }

            public String getModuleId() {
                return moduleId;
            }

            public void setModuleId(String moduleId) {
                this.moduleId = moduleId;
            }

            public String getCourseId() {
                return courseId;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            /**
             * Not covered by the "" defaults, so this returns null until setCourseName is called.
             */
            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public String getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public String getSmallProgramAppId() {
                return smallProgramAppId;
            }

            public void setSmallProgramAppId(String smallProgramAppId) {
                this.smallProgramAppId = smallProgramAppId;
            }

            public String getCommodityId() {
                return commodityId;
            }

            public void setCommodityId(String commodityId) {
                this.commodityId = commodityId;
            }

            public String getCouponsActivityId() {
                return couponsActivityId;
            }

            public void setCouponsActivityId(String couponsActivityId) {
                this.couponsActivityId = couponsActivityId;
            }

            /**
             * Like courseName, starts as null and is never filled by the long setPush overload.
             */
            public String getShortTitle() {
                return shortTitle;
            }

            public void setShortTitle(String shortTitle) {
                this.shortTitle = shortTitle;
            }

            @Override
            public String toString() {
                // Lists the eighteen defaulted fields in declaration order, each in single quotes;
                // courseName and shortTitle are left out of the output.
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

/*
 * Holds an ad list result as plain Serializable data: a header of adType, errcode, errmsg and
 * isShowTryLogin strings plus a list of ListBean entries, each of which may carry a nested
 * AppPageBean and PushBean. Nothing is computed except the isEmptyCourseid check and the toString
 * renderings; the other members only store or return a field. A ListBean is filled either through
 * its single-field setters or through the setAppPage and setPush overloads that take plain
 * strings. Those overloads build a fresh nested bean on every call, and callers read it back
 * through the getters.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Each class in this graph (this one, ListBean, AppPageBean, PushBean) implements Serializable
 * without declaring a serialVersionUID, so the runtime derives one from each class's structure,
 * and adding, removing or retyping fields makes previously serialized instances fail to
 * deserialize.
 */
public class AdListData implements Serializable {

    private String adType;
    /**
     * Kept as a String, unlike the int errcode in AgreementNextData, so any comparison against it
     * has to be textual.
     */
    private String errcode;
    private String errmsg;
    /**
     * Null until setList is called. The getter returns the stored reference itself, so changes
     * made through it alter this object's list. For the outer object to serialize, the list
     * instance stored here must itself be serializable.
     */
    private List<ListBean> list;
    /**
     * Stored as a String and never parsed or compared here, so any flag meaning is left to the
     * caller.
     */
    private String isShowTryLogin;


    public String getAdType() {
        return adType;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getIsShowTryLogin() {
        return isShowTryLogin;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setIsShowTryLogin(String isShowTryLogin) {
        this.isShowTryLogin = isShowTryLogin;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of the list. Its nine String fields start as empty strings, so their getters
     * return "" rather than null unless a setter is handed null. appPage and push start as null
     * and stay null until one of their setters runs.
     */
    public static class ListBean implements Serializable{

        private String img = "";
        private String urlType = "";
        private String link = "";
        private AppPageBean appPage;
        private String title = "";
        private String courseid = "";
        private String id = "";
        private String position = "";
        private String imgUrl = "";

        private PushBean push;

        public void setAppPage(AppPageBean appPage) {
            this.appPage = appPage;
        }

        public void setPush(PushBean push) {
            this.push = push;
        }

        /**
         * This overload discards any existing AppPageBean and builds a new one from the two
         * values, so calling it after setAppPage(AppPageBean) replaces the caller's instance
         * rather than editing it.
         */
        public void setAppPage(String adType, String module) {
            appPage = new AppPageBean();
            appPage.setAdType(adType);
            appPage.setModule(module);
        }

        /**
         * Builds a new PushBean from eighteen positional String arguments, each passed to the
         * setter of the same name in the order given. Because every parameter is a String,
         * swapping two arguments still compiles and silently stores the values in the wrong
         * fields. courseName and shortTitle are not among the parameters, so on the new bean they
         * stay null. Any earlier push is replaced whole, not merged.
         */
        public void setPush(String specifiedPageTitle, String isUrl, String specifiedPageId, String anyPage, String type,
                            String title, String body, String jumpUrl, String taskId, String chapter, String videoId,
                            String knot, String moduleId, String courseId, String categoryId,
                            String smallProgramAppId, String commodityId, String couponsActivityId) {

            push = new PushBean();
            push.setSpecifiedPageTitle(specifiedPageTitle);
            push.setIsUrl(isUrl);
            push.setSpecifiedPageId(specifiedPageId);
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

        public AppPageBean getAppPage() {
            return appPage;
        }

        /**
         * Returns null if neither setPush overload has run.
         */
        public PushBean getPush() {
            return push;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getLink() {
            return link;
        }

        public String getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        public String getUrlType() {
            return urlType;
        }

        /**
         * Uses TextUtils.isEmpty, so it is true for both null and "". With the default "" it is
         * true until a non-empty value is stored; for example, setCourseid("12") makes it false
         * and setCourseid(null) makes it true again.
         */
        public boolean isEmptyCourseid() {
            return TextUtils.isEmpty(courseid);
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrlType(String urlType) {
            this.urlType = urlType;
        }

        /**
         * Renders the entry as braces around name:'value' pairs, where a null String shows as
         * 'null'. appPage and push are appended through their own toString, or as null when unset.
         * AppPageBean does not override toString, so a set appPage appears in the default Object
         * form of class name and hash code.
         */
        @Override
        public String toString() {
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
         * Holds two Strings that start null. It is filled either directly or through
         * ListBean.setAppPage(String, String).
         */
        public static class AppPageBean implements Serializable{

            private String adType;
            private String module;

            public String getAdType() {
                return adType;
            }

            public String getModule() {
                return module;
            }

            public void setAdType(String adType) {
                this.adType = adType;
            }

            public void setModule(String module) {
                this.module = module;
            }

        }

        /**
         * Most fields start as empty strings, but courseName and shortTitle start as null and
         * change only through their own setters.
         */
        public static class PushBean implements Serializable{

            /**
             * SpecifiedPageTitle and SpecifiedPageId begin with a capital letter. Their setters
             * can therefore assign without this, because the lower-case parameter names do not
             * shadow them. Their getters and setters still use the usual camel-case names.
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
            private String courseId = "";//课程ID
            private String courseName;//课程名称
            private String categoryId = "";//类目ID
            private String smallProgramAppId = "";
            private String commodityId = "";//商品ID
            private String couponsActivityId = "";
            private String shortTitle;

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

            public String getCourseName() {
                return courseName;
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

            public String getShortTitle() {
                return shortTitle;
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
                this.couponsActivityId = couponsActivityId;
            }

            public void setCourseId(String courseId) {
                this.courseId = courseId;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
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

            public void setShortTitle(String shortTitle) {
                this.shortTitle = shortTitle;
            }

            public void setSmallProgramAppId(String smallProgramAppId) {
                this.smallProgramAppId = smallProgramAppId;
            }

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

            /**
             * Lists every field except courseName and shortTitle, so those two never appear in the
             * output. The keys keep the capitalised spelling of the SpecifiedPage fields.
             */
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

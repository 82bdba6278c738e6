/*
 * Describes where the app should navigate: a target page id plus whatever id, link, title or
 * mini-program path that page reads. It is filled from a ViewPagerBanner, an ADMData.ListBean, or
 * a JSON push payload given to setGtPush. The two object constructors fall back to setGtPush when
 * their routing fields do not apply and a push is present. Several getters write a derived default
 * back into the field on first read, so reading can change state: getPageId turns an empty id into
 * "-1", and getTitle, getCourseId and getMinProgramPath store what they compute. Fields start as
 * empty strings so that TextUtils.isEmpty treats unset fields as absent.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.App;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.AppLog;

/**
 * 通用实体，跳转页面
 */
public class JumpParam implements Serializable {
    /**
     * Empty means no target. getPageId reports it as "-1" and stores that value, after which
     * isEmptyPageId returns false.
     */
    private String pageId = "";// 页面ID，（不能为空）
    private String link = "";// h5链接
    private String useBrowser = "";// 是否使用外置浏览器
    private String noticeId = "";// 通知消息ID
    private String commodityId = "";// vip课id,商品ID
    private String moduleId = "";// 模块ID
    private String videoId = "";// 视频id
    private String courseId = "";// 课程ID
    private String categoryId = "";// 返回首页时的课程ID，用于选择课程
    private String channelNumber = "";// 直播频道号
    private String minProgramPath = "";// 小程序跳转路径
    private String title = "";// 标题
    private String anyPage = "";// 首页标题修改(即修改后的标题)
    /**
     * Keeps the raw push JSON even when parsing fails or routing stops early.
     */
    private String transmissionContent = "";// 个推传输数据
    private String taskId = "";// 任务id
    private String smallProgramAppId = "";// 小程序appId
    private String grade = "";//年级
    private String couponsActivityId = "";//优惠券活动id

    public String getCouponsActivityId() {
        return couponsActivityId;
    }

    // 不保存传入的值
    public void setCouponsActivityId(String couponsActivityId) {
    }

    public JumpParam() {
    }

    public JumpParam(String pageId) {
        this.pageId = pageId;
    }

    /**
     * 创建跳转页面参数条件
     */
    public JumpParam(ViewPagerBanner banner) {
        // Chooses a route by urlType. A value of "1" keeps only the H5 link. A value of "2" with
        // an app page maps adType to a native page id and the id field that page reads. A value of
        // "3" with a non-empty link opens the mini program. Anything else uses the push payload if
        // one exists. Because the tests form an else-if chain, a type "2" banner without an app
        // page drops through to the push branch.
        if ("1".equals(banner.getUrlType())) {
            setLink(banner.getLink());
        } else if ("2".equals(banner.getUrlType()) && banner.getAppPage() != null) {
            // courseId and title are set before the adType switch, so an adType with no matching
            // case still keeps them. In that case pageId stays empty and reads back as "-1".
            setCourseId(banner.getCourseid());
            setTitle(banner.getTitle());
            ViewPagerBanner.AppPageBean page = banner.getAppPage();
            // The module value means something different in each case: a module id for page 1, a
            // category id for 18, a commodity id for 19, 10 and 17, and a notice id for 11. For
            // example, adType "3" with module "42" gives pageId "19" and commodityId "42". Pages
            // 8, 9 and 15 get no id.
            switch (page.getAdType()) {
                // 跳转原生界面
                case "1":
                    setPageId("1");
                    setModuleId(page.getModule());
                    break;
                case "2":
                    setPageId("18");
                    setCategoryId(page.getModule());
                    break;
                case "3":
                    setPageId("19");
                    setCommodityId(page.getModule());
                    break;
                case "4":
                    setPageId("8");
                    break;
                case "10086":
                    // 保存版本号
                    try {
                        // If courseid does not parse as an int, the exception is only printed and
                        // lastVersionCode keeps its earlier value. The jump still targets page
                        // "9".
                        App.lastVersionCode = Integer.parseInt(banner.getCourseid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPageId("9");
                    break;
                case "10087":
                    setPageId("15");
                    break;
                case "10088":
                    setPageId("10");
                    setCommodityId(page.getModule());
                    break;
                case "10089":
                    setPageId("11");
                    setNoticeId(page.getModule());
                    break;
                case "10010":
                    setPageId("17");
                    setCommodityId(page.getModule());
                    break;
            }
        } else if ("3".equals(banner.getUrlType()) && !banner.isEmptyLink()) {
            // 小程序
            setPageId("16");
            // The banner link becomes the mini-program path, so getMinProgramPath returns it
            // instead of building the default index path.
            setMinProgramPath(banner.getLink());
        } else if (banner.getPush() != null) {
            AppLog.debug("JumpParam", "==============" + banner.getPush().toString());
            // The return value is ignored. If setGtPush returns a fresh object early, this
            // instance keeps only transmissionContent and an empty pageId.
            setGtPush(banner.getPush().toString());
        }
    }

    /**
     * 创建跳转页面参数条件
     */
    public JumpParam(ADMData.ListBean bean) {
        // Applies the same urlType and adType mapping as the banner constructor, case for case, so
        // both sources reach the same page ids. A change to one mapping has to be made in the
        // other to keep them in step.
        if ("1".equals(bean.getUrlType())) {
            setLink(bean.getLink());
        } else if ("2".equals(bean.getUrlType()) && bean.getAppPage() != null) {
            // 原生
            setCourseId(bean.getCourseid());
            setTitle(bean.getTitle());
            switch (bean.getAppPage().getAdType()) {
                // 跳转原生界面
                case "1":
                    setPageId("1");
                    setModuleId(bean.getAppPage().getModule());
                    break;
                case "2":
                    setPageId("18");
                    setCategoryId(bean.getAppPage().getModule());
                    break;
                case "3":
                    setPageId("19");
                    setCommodityId(bean.getAppPage().getModule());
                    break;
                case "4":
                    setPageId("8");
                    break;
                case "10010":
                    setPageId("17");
                    setCommodityId(bean.getAppPage().getModule());
                    break;
                case "10086":
                    // 保存版本号
                    try {
                        App.lastVersionCode = Integer.parseInt(bean.getCourseid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPageId("9");
                    break;
                case "10087":
                    setPageId("15");
                    break;
                case "10088":
                    setPageId("10");
                    setCommodityId(bean.getAppPage().getModule());
                    break;
                case "10089":
                    setPageId("11");
                    setNoticeId(bean.getAppPage().getModule());
                    break;
            }
        } else if ("3".equals(bean.getUrlType()) && !TextUtils.isEmpty(bean.getLink())) {
            // 小程序
            setPageId("16");
            setMinProgramPath(bean.getLink());
        } else if (bean.getPush() != null) {
            AppLog.debug("JumpParam", "==============" + bean.getPush().toString());
            setGtPush(bean.getPush().toString());
        }
    }

    /**
     * 以个推为准设置参数值
     *
     * @param transmissionContent 个推透传数据
     * @return 返回JumpParam
     */
    public JumpParam setGtPush(String transmissionContent) {
        // Stores the payload first, then routes on isUrl. An empty value or "-2" abandons routing
        // and returns a new empty JumpParam instead of this. "3" opens the mini program with its
        // path and app id, and "1" sets only the link. Any other value picks a page from type ("5"
        // gives 14, "4" or "3" gives 13) or else from SpecifiedPageId. Callers that chain on the
        // result must use the returned object rather than assume it is this.
        this.transmissionContent = transmissionContent;
        if (!TextUtils.isEmpty(transmissionContent)) {
            try {
                JSONObject json = new JSONObject(transmissionContent);

                if (TextUtils.isEmpty(json.optString("isUrl")) || "-2".equals(json.optString("isUrl"))) {
                    return new JumpParam();
                }
                if ("3".equals(json.optString("isUrl"))) {
                    setPageId("16");
                    setMinProgramPath(json.optString("jumpUrl"));
                    setSmallProgramAppId(json.optString("smallProgramAppId"));
                } else if ("1".equals(json.optString("isUrl"))) {
                    setLink(json.optString("jumpUrl"));
                } else {
                    String type = json.optString("type");
                    if ("5".equals(type)) {
                        setPageId("14");
                    } else if ("4".equals(type) || "3".equals(type)) {
                        setPageId("13");
                    } else {
                        setPageId(json.optString("SpecifiedPageId"));
                    }
                }

                // optString yields "" for an absent key. As a result, any field these setters
                // store is replaced by "" when its key is missing, even if it was set on this
                // object before the call.
                setTaskId(json.optString("taskId"));
                setTitle(json.optString("SpecifiedPageTitle"));
                setCommodityId(json.optString("commodityId"));
                // A missing "title" keeps the SpecifiedPageTitle set above.
                setTitle(json.optString("title", title));
                setModuleId(json.optString("moduleId"));
                setNoticeId(json.optString("noticeId"));
                setVideoId(json.optString("videoId"));
                setCourseId(json.optString("courseId"));
                setCategoryId(json.optString("categoryId"));
                setChannelNumber(json.optString("channelNumber"));
                setAnyPage(json.optString("anyPage"));
                setGrade(json.optString("grade"));
                setCouponsActivityId(json.optString("couponsActivityId"));

            } catch (Exception e) {
                // Malformed JSON is only printed. Fields already set stay as they are, and the
                // page-id remap below still runs on them.
                e.printStackTrace();
            }
            // getPageId turns an empty id into "-1", and the check skips that value. So a
            // link-only payload, or one without a page id, leaves nothing to remap.
            String pageId = getPageId();
            if (!TextUtils.isEmpty(pageId) && !pageId.equals("-1")) {
                // Push page ids "1" to "7" all become page "1" with a fixed module id; for
                // example, SpecifiedPageId "3" ends as pageId "1" with moduleId "11". Only "5"
                // keeps a moduleId from the payload, using 293 when it is empty. Other ids pass
                // through unchanged.
                switch (pageId) {
                    case "1":
                        setPageId("1");
                        setModuleId(String.valueOf(17));
                        break;
                    case "2":
                        setPageId("1");
                        setModuleId(String.valueOf(133));
                        break;
                    case "3":
                        setPageId("1");
                        setModuleId(String.valueOf(11));
                        break;
                    case "4":
                        setPageId("1");
                        setModuleId(String.valueOf(20));
                        break;
                    case "5":
                        setPageId("1");
                        setModuleId(isEmptyModuleId() ? String.valueOf(293) : getModuleId());
                        break;
                    case "6":
                        setPageId("1");
                        setModuleId(String.valueOf(31));
                        break;
                    case "7":
                        setPageId("1");
                        setModuleId(String.valueOf(5));
                        break;
                    default:
                        setPageId(pageId);
                        break;
                }
            }
        }
        return this;
    }

    // 根据页面ID获取默认标题
    private String getTitleById(String pageId) {
        // Supplies fallback titles for getTitle. Any id without a case, including "-1", gives "",
        // so getTitle finds the title still empty and computes it again on the next call.
        switch (pageId) {
            case "0":
                return "首页";
            case "1":
                return "首页模块类页面";
            case "2":
                return "班级";
            case "3":
                return "我的";
            case "4":
                return "直播";
            case "5":
                return "提问";
            case "6":
                return "题库";
            case "7":
                return "学习";
            case "8":
                return "章节课";
            case "9":
                return "精选";
            case "10":
                return "商品详情";
            case "11":
                return "通知详情";
            case "12":
                return "精讲课堂视频详情页";
            case "13":
                return "公开课";
            case "14":
                return "直播室";
            case "15":
                return "免费领";
            case "16":
                return "小程序";
            case "17":
                return "免费领详情";
            case "18":
                return "精选Vip课";
            case "19":
                return "Vip课详情";
            case "20":
                return "章节课播放页";
            case "21":
                return "视频课程";
            case "22":
                return "直播课程";
            case "23":
                return "题库课程";
            case "24":
                return "限时秒杀";
            case "30":
                return "会员中心";
            case "33":
                return "章节课";
            case "100":
                return "跳转任意界面";
        }
        return "";
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so it shows raw values. An
        // unset pageId prints as empty rather than "-1" unless getPageId has already run.
        return "{pageId:\'" + pageId + "\', "
                + "link:\'" + link + "\', "
                + "useBrowser:\'" + useBrowser + "\', "
                + "noticeId:\'" + noticeId + "\', "
                + "commodityId:\'" + commodityId + "\', "
                + "moduleId:\'" + moduleId + "\', "
                + "videoId:\'" + videoId + "\', "
                + "courseId:\'" + courseId + "\', "
                + "categoryId:\'" + categoryId + "\', "
                + "channelNumber:\'" + channelNumber + "\', "
                + "minProgramPath:\'" + minProgramPath + "\', "
                + "title:\'" + title + "\', "
                + "anyPage:\'" + anyPage + "\', "
                + "transmissionContent:\'" + transmissionContent + "\', "
                + "taskId:\'" + taskId + "\', "
                + "smallProgramAppId:\'" + smallProgramAppId + "\', "
                + "couponsActivityId:\'" + couponsActivityId + "\'}";
    }

    /**
     * Tests the raw field, so it returns false once getPageId has stored "-1".
     */
    public boolean isEmptyPageId() {
        return TextUtils.isEmpty(pageId);
    }

    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }

    /**
     * True unless useBrowser is "0". An empty value becomes "0" through getUseBrowser, so an unset
     * value gives false, while any other text, such as "1", gives true.
     */
    public boolean isUserBrowSer() {
        return !TextUtils.equals(getUseBrowser(), "0");
    }

    public boolean isEmptyModuleId() {
        return TextUtils.isEmpty(moduleId);
    }


    public String getPageId() {
        if (isEmptyPageId())
            pageId = "-1";
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUseBrowser() {
        if (TextUtils.isEmpty(useBrowser))
            useBrowser = "0";
        return useBrowser;
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    /**
     * Returns "" for a null moduleId as well as an empty one, so callers never get null. Unlike
     * the other defaulting getters, it does not write the default back.
     */
    public String getModuleId() {
        if (TextUtils.isEmpty(moduleId))
            return "";
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * An empty id is replaced, and stored, with the id of the selected category's firstCourse when
     * there is one; otherwise it is returned as it was, possibly empty or null. A set id is parsed
     * as an int, and any value at or below zero becomes "0", so "-5" gives "0". A non-numeric id
     * makes Integer.parseInt throw NumberFormatException.
     */
    public String getCourseId() {
        if (TextUtils.isEmpty(courseId)) {
            if (App.loadSelectedCategory().firstCourse != null)
                courseId = App.loadSelectedCategory().firstCourse.getId();
        } else if (Integer.parseInt(courseId) <= 0) {
            courseId = "0";
        }
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Builds and stores a default path only when none is set. Without a homeSelectCourse, the
     * default is the index page alone. Otherwise the category id is appended as a query, so
     * category 7 gives pages/index/index?categoryId=7.
     */
    public String getMinProgramPath() {
        if (TextUtils.isEmpty(minProgramPath)) {
            String curriculumId = null;
            if (App.loadSelectedCategory().homeSelectCourse != null)
                curriculumId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            if (TextUtils.isEmpty(curriculumId))
                minProgramPath = "pages/index/index";
            else
                minProgramPath = "pages/index/index?categoryId=" + curriculumId;
        }
        return minProgramPath;
    }

    public void setMinProgramPath(String minProgramPath) {
        this.minProgramPath = minProgramPath;
    }

    /**
     * An empty title is filled from getTitleById for the current page id and stored; for example,
     * pageId "19" yields that page's label from the table. Calling this may also set pageId to
     * "-1" through getPageId.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title))
            title = getTitleById(getPageId());
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnyPage() {
        return anyPage;
    }

    public void setAnyPage(String anyPage) {
        this.anyPage = anyPage;
    }

    public String getTransmissionContent() {
        return transmissionContent;
    }

    public void setTransmissionContent(String transmissionContent) {
        this.transmissionContent = transmissionContent;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String cousreId) {
        this.categoryId = cousreId;
    }

    public String getSmallProgramAppId() {
        return smallProgramAppId;
    }

    public void setSmallProgramAppId(String smallProgramAppId) {
        this.smallProgramAppId = smallProgramAppId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }


}

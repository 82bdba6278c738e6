/*
 * Holds one group of course items: its id, title, and unlock status and timing at the top, plus a
 * list of ListBean entries. Each entry carries ids, display and sharing text, and progress markers
 * kept as int or String. No method computes or validates anything, and every accessor is a plain
 * read or write. Fields are not initialised, so unset String and List fields are null and unset
 * int fields are 0, unlike MyCourseDetails, whose strings start empty.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class MyCourseListBean implements Serializable {

    private String id;
    private String title;
    private String isUnlock;
    /**
     * An int, so a value that was never set reads 0, which cannot be told apart from an explicit
     * 0.
     */
    private int unlockDays;//离解锁的天数
    private String unLockDate;//是否为某一天的课程，则标记该课程将在哪一天解锁，格式：yyyy-mm-dd
    /**
     * Null until setList is called. The setter keeps the caller's list object itself rather than a
     * copy, so later changes to that list show through getList.
     */
    private List<ListBean> list;

    public String getId() {
        return id;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getUnLockDate() {
        return unLockDate;
    }

    public int getUnlockDays() {
        return unlockDays;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnLockDate(String unLockDate) {
        this.unLockDate = unLockDate;
    }

    public void setUnlockDays(int unlockDays) {
        this.unlockDays = unlockDays;
    }

    /**
     * Static nested, so instances are created without an enclosing MyCourseListBean. It implements
     * Serializable because Java serialization of the outer bean walks into the elements held in
     * list.
     */
    public static class ListBean implements Serializable {

        private String id;
        private String title;
        private String moduleid;
        /**
         * An int here, but MyCourseDetails and MyCourseZy.Videomodulelist keep their rate as a
         * String, so moving a value across needs a conversion.
         */
        private int rate;
        private String cover;
        private int type;
        private String share_thumbnails;//分享缩略图
        private String share_subtitle;//分享副标题
        /**
         * The payment and unlock flags in this class are Strings, while the completion markers
         * below are ints. Checks must therefore use equals on the former and == on the latter;
         * comparing isPay to the int 1, for example, does not compile.
         */
        private String isPay; // 是否付费： 0：否，1：是
        private String isShowTask;//标识是显示对勾还是看过字
        private String isUnlock; //是否解锁：0未解锁1已解锁

        /**
         * The int markers from here down default to 0 when never set, so a missing value reads
         * exactly like an explicit 0.
         */
        private int isComplete;//视频是否完成
        private int shareIsComplete;//分享是否完成
        private int comprehensionId;//云课答疑id(不等于0说明已发过要答疑)
        private int isAddPerception;//是否已添加学习感悟
        private int isCompleteTask;//作业是否完成
        private int isLearning;//是否已完课
        private int practiseId;//练习id
        private int homeworkId;//作业id
        /**
         * childId and id are Strings while practiseId and homeworkId are ints, so the ids in this
         * class do not share one type, and matching them against each other needs a conversion.
         */
        private String childId;//小节id
        private String designation;// 知识点
        private String articleTags;//标签

        public String getArticleTags() {
            return articleTags;
        }

        public String getChildId() {
            return childId;
        }

        public int getComprehensionId() {
            return comprehensionId;
        }

        public String getCover() {
            return cover;
        }

        public String getDesignation() {
            return designation;
        }

        public int getHomeworkId() {
            return homeworkId;
        }

        public String getId() {
            return id;
        }

        public int getIsAddPerception() {
            return isAddPerception;
        }

        public int getIsComplete() {
            return isComplete;
        }

        public int getIsCompleteTask() {
            return isCompleteTask;
        }

        public int getIsLearning() {
            return isLearning;
        }

        public String getIsPay() {
            return isPay;
        }

        public String getIsShowTask() {
            return isShowTask;
        }

        public String getIsUnlock() {
            return isUnlock;
        }

        public String getModuleid() {
            return moduleid;
        }

        public int getPractiseId() {
            return practiseId;
        }

        public int getRate() {
            return rate;
        }

        public int getShareIsComplete() {
            return shareIsComplete;
        }

        public String getShare_subtitle() {
            return share_subtitle;
        }

        public String getShare_thumbnails() {
            return share_thumbnails;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setArticleTags(String articleTags) {
            this.articleTags = articleTags;
        }

        public void setChildId(String childId) {
            this.childId = childId;
        }

        public void setComprehensionId(int comprehensionId) {
            this.comprehensionId = comprehensionId;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }

        public void setHomeworkId(int homeworkId) {
            this.homeworkId = homeworkId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsAddPerception(int isAddPerception) {
            this.isAddPerception = isAddPerception;
        }

        public void setIsComplete(int isComplete) {
            this.isComplete = isComplete;
        }

        public void setIsCompleteTask(int isCompleteTask) {
            this.isCompleteTask = isCompleteTask;
        }

        public void setIsLearning(int isLearning) {
            this.isLearning = isLearning;
        }

        public void setIsPay(String isPay) {
            this.isPay = isPay;
        }

        public void setIsShowTask(String isShowTask) {
            this.isShowTask = isShowTask;
        }

        public void setIsUnlock(String isUnlock) {
            this.isUnlock = isUnlock;
        }

        public void setModuleid(String moduleid) {
            this.moduleid = moduleid;
        }

        public void setPractiseId(int practiseId) {
            this.practiseId = practiseId;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setShareIsComplete(int shareIsComplete) {
            this.shareIsComplete = shareIsComplete;
        }

        public void setShare_subtitle(String share_subtitle) {
            this.share_subtitle = share_subtitle;
        }

        public void setShare_thumbnails(String share_thumbnails) {
            this.share_thumbnails = share_thumbnails;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}

/*
 * Holds the detail of one draw event: timing, category, a drawPower requirement, the content for a
 * failed draw, two sets of share texts (h5 and mini), the restNum and joinTimes counters, and the
 * prize list. Every field is read and written through a plain getter and setter, with no checks or
 * derived values. The class and its PrizeList items implement Serializable, so a whole detail
 * object, prizes included, can go through Java serialization.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class DrawDetailBean implements Serializable {

    /**
     * errcode is an int here, defaulting to 0 when never set.
     */
    private int errcode;
    private String errmsg;
    private String id;
    private String title;
    private String categoryId;
    private String categoryName;
    private String describe;
    /**
     * Start and end times are text. Comparing them with the current time means parsing them first.
     */
    private String startTime;
    private String endTime;
    private String drawPowerTitle;
    /**
     * drawPower is a bare int with no range check, and it is 0 until set.
     */
    private int drawPower;
    private String failedPrizeTitle;
    private String failedPrizeImg;
    private String failedPrizeH5url;
    private String failedPrizeMiniurl;
    /**
     * Like every int field here, it defaults to 0 when never set, and 0 cannot be told apart from
     * an unset value.
     */
    private int failedPrizeJump;
    /**
     * Kept as one string. Splitting it into separate ids is left to callers, and nothing checks it
     * against prizeList.
     */
    private String prizeIds;
    private int state;
    private String h5ShareTitle;
    private String h5ShareSubtitle;
    private String h5ShareThumImg;
    private String miniShareTitle;
    private String miniShareSubtitle;
    private String miniShareThumImg;
    private String bgImg;
    private String failedPrizeNotice;
    /**
     * The restNum and joinTimes counters have no bounds. Nothing stops negative values or keeps
     * the two consistent with each other.
     */
    private int restNum;
    private int joinTimes;
    /**
     * Neither list is initialized, so both getters return null until their setters run.
     */
    private List<String> drawurllist;
    private List<PrizeList> prizeList;

    public int getFailedPrizeJump() {
        return failedPrizeJump;
    }

    public void setFailedPrizeJump(int failedPrizeJump) {
        this.failedPrizeJump = failedPrizeJump;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDrawPowerTitle() {
        return drawPowerTitle;
    }

    public void setDrawPowerTitle(String drawPowerTitle) {
        this.drawPowerTitle = drawPowerTitle;
    }

    public int getDrawPower() {
        return drawPower;
    }

    public void setDrawPower(int drawPower) {
        this.drawPower = drawPower;
    }

    public String getFailedPrizeTitle() {
        return failedPrizeTitle;
    }

    public void setFailedPrizeTitle(String failedPrizeTitle) {
        this.failedPrizeTitle = failedPrizeTitle;
    }

    public String getFailedPrizeImg() {
        return failedPrizeImg;
    }

    public void setFailedPrizeImg(String failedPrizeImg) {
        this.failedPrizeImg = failedPrizeImg;
    }

    public String getFailedPrizeH5url() {
        return failedPrizeH5url;
    }

    public void setFailedPrizeH5url(String failedPrizeH5url) {
        this.failedPrizeH5url = failedPrizeH5url;
    }

    public String getFailedPrizeMiniurl() {
        return failedPrizeMiniurl;
    }

    public void setFailedPrizeMiniurl(String failedPrizeMiniurl) {
        this.failedPrizeMiniurl = failedPrizeMiniurl;
    }

    public String getPrizeIds() {
        return prizeIds;
    }

    public void setPrizeIds(String prizeIds) {
        this.prizeIds = prizeIds;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getH5ShareTitle() {
        return h5ShareTitle;
    }

    public void setH5ShareTitle(String h5ShareTitle) {
        this.h5ShareTitle = h5ShareTitle;
    }

    public String getH5ShareSubtitle() {
        return h5ShareSubtitle;
    }

    public void setH5ShareSubtitle(String h5ShareSubtitle) {
        this.h5ShareSubtitle = h5ShareSubtitle;
    }

    public String getH5ShareThumImg() {
        return h5ShareThumImg;
    }

    public void setH5ShareThumImg(String h5ShareThumImg) {
        this.h5ShareThumImg = h5ShareThumImg;
    }

    public String getMiniShareTitle() {
        return miniShareTitle;
    }

    public void setMiniShareTitle(String miniShareTitle) {
        this.miniShareTitle = miniShareTitle;
    }

    public String getMiniShareSubtitle() {
        return miniShareSubtitle;
    }

    public void setMiniShareSubtitle(String miniShareSubtitle) {
        this.miniShareSubtitle = miniShareSubtitle;
    }

    public String getMiniShareThumImg() {
        return miniShareThumImg;
    }

    public void setMiniShareThumImg(String miniShareThumImg) {
        this.miniShareThumImg = miniShareThumImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getFailedPrizeNotice() {
        return failedPrizeNotice;
    }

    public void setFailedPrizeNotice(String failedPrizeNotice) {
        this.failedPrizeNotice = failedPrizeNotice;
    }

    public int getRestNum() {
        return restNum;
    }

    public void setRestNum(int restNum) {
        this.restNum = restNum;
    }

    public int getJoinTimes() {
        return joinTimes;
    }

    public void setJoinTimes(int joinTimes) {
        this.joinTimes = joinTimes;
    }

    public List<String> getDrawurllist() {
        return drawurllist;
    }

    public void setDrawurllist(List<String> drawurllist) {
        this.drawurllist = drawurllist;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public List<PrizeList> getPrizeList() {
        return prizeList;
    }

    public void setPrizeList(List<PrizeList> prizeList) {
        this.prizeList = prizeList;
    }


    /**
     * Non-static inner class: every PrizeList keeps a hidden reference to the DrawDetailBean it
     * was created from, and can only be made through an outer instance (outer.new PrizeList()).
     * Serializing a PrizeList therefore also writes that outer object, which works only because
     * DrawDetailBean is Serializable too.
     */
    public class PrizeList implements Serializable {

        private String id;
        private String other;
        private String title;
        private String pid;
        private String img;
        /**
         * type and rNum are ints that read as 0 until set.
         */
        private int type;
        private int rNum;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getrNum() {
            return rNum;
        }

        public void setrNum(int rNum) {
            this.rNum = rNum;
        }
    }
}

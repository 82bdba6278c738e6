/*
 * Holds one order entry as plain text properties, each with a getter and setter, and implements
 * Serializable so a filled instance can be passed whole through Java serialization. No method
 * computes, validates or converts anything: each getter returns the field exactly as last set, and
 * every field is null until its setter runs. Status codes, counts, prices and times all stay as
 * strings, so any comparison or arithmetic happens where they are read, after parsing or string
 * comparison.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {

    private String coursename;  // 订单名称
    /**
     * Because the code is a String, tests against it need equals with text such as "1"; a null
     * state matches none of the listed codes, so check for null before relying on a branch.
     */
    private String state;       // 订单状态 0：未完成；1：已完成；2：已关闭
    private String orderguid;
    private String orderdate;
    private String orderid;
    private String CommodityTitle;
    private String delState; // 是否删除
    /**
     * Counts and money here are text and need parsing before arithmetic; Integer.parseInt throws
     * NumberFormatException on null or on an empty string, so guard those first.
     */
    private String goodsNum;    // 商品个数
    private String realPrice;   // 订单实付款
    private String statename;   // 订单状态信息
    private String price;       // 价格
    private String cover;       // 封面
    private String courseid;
    private String createtime;
    private String CommodityId;
    private String cModule;
    private String module;

    public String getAgreementId() {
        return agreementId;
    }
    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }
    private String agreementId;
    public String getCommodityIds() {
        return commodityIds;
    }

    public void setCommodityIds(String commodityIds) {
        this.commodityIds = commodityIds;
    }
    /**
     * Separate from the singular CommodityId; no method here derives either one from the other, so
     * both must be set if both are read.
     */
    private String commodityIds;
    public String getCommodityId() {
        return CommodityId;
    }

    /**
     * The parameter differs from the capitalised field only by case, which is why the unqualified
     * assignment reaches the field; giving the parameter the field's exact name would turn this
     * into a self-assignment that leaves CommodityId unchanged.
     */
    public void setCommodityId(String commodityId) {
        CommodityId = commodityId;
    }

    /** 自营  */
    private String orderType;		// 1普通购买、2续费、4补差价
    private String zyState;			// 购买状态(0未购买、1已购买、3 支付宝签约成功 4暂停签约）
    private String ytkOrderType;
    private String zyDingjin;
    private String zyRest;
    /**
     * Compare the whole string with equals, for example against "-1"; parsing to int also works
     * because every listed code is a signed integer.
     */
    private String curState;		// 订单当前状态：0初始化，进行中、-1全部退款、2退款中
    private String expirationDate;	// 课程到期时间
    private String finishtime; // 购买成功或者关闭的时间
    /**
     * No getter here applies that fallback: getExpirationDate returns null even when validTime is
     * set, so the choice between the two has to be made wherever they are read.
     */
    private String validTime; // 和expirationDate一样 取expirationDate 为空的时候取validTime's value

    /**
     * Distinct from expirationDate and validTime; setting any one of these three never changes the
     * others.
     */
    private String expirationtime;	// 过期时间
    public String getExpirationtime() {
        return expirationtime;
    }
    public void setExpirationtime(String expirationtime) {
        this.expirationtime = expirationtime;
    }
    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }


    public String getYtkOrderType() {
        return ytkOrderType;
    }

    public void setYtkOrderType(String ytkOrderType) {
        this.ytkOrderType = ytkOrderType;
    }

    public String getState() {
        return state;
    }



    public String getCommodityTitle() {
        return CommodityTitle;
    }

    /**
     * Same case-only naming as setCommodityId: the lower-case parameter keeps this assignment
     * pointed at the field.
     */
    public void setCommodityTitle(String commodityTitle) {
        CommodityTitle = commodityTitle;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDelState() {
        return delState;
    }
    public void setDelState(String delState) {
        this.delState = delState;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCurState() {
        return curState;
    }

    public void setCurState(String curState) {
        this.curState = curState;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getZyState() {
        return zyState;
    }


    public void setZyState(String zyState) {
        this.zyState = zyState;
    }

    public String getZyDingjin() {
        return zyDingjin;
    }

    public void setZyDingjin(String zyDingjin) {
        this.zyDingjin = zyDingjin;
    }

    public String getZyRest() {
        return zyRest;
    }

    public void setZyRest(String zyRest) {
        this.zyRest = zyRest;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }


    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }
    public String getModule() {
        return module;
    }
    public void setModule(String module) {
        this.module = module;
    }
    public String getcModule() {
        return cModule;
    }
    public void setcModule(String cModule) {
        this.cModule = cModule;
    }



    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }


}

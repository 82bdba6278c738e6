/*
 * Holds a user's account as one Serializable object: profile and contact details, credentials,
 * balances, notice, order and rebate counts, and several course, coupon and report lists. Each
 * list field starts as an empty ArrayList, but its setter stores whatever reference it is given,
 * null included. The getters for icon, sessionid, tel and uid return "" in place of null, while
 * every other getter returns the field as stored. The notice, order and rebate counts each have an
 * int setter and a String setter that parses the text.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 账户实体类
 */
public class Account implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized Account data compatible with later builds of this
     * class, as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String username;// 用户名
    private String nickname;// 昵称
    private String icon;// 用户头像
    private String tel;// 手机号
    private String sex;// 性别
    private String weixin;// 微信
    private String qq;// QQ
    private String address;// 地址
    private String email;// 邮箱
    private String pwd;// 密码
    private int bkgold;// 剩余慧考金
    private String area;// 地区
    /**
     * Starts as an empty list so getCouponList does not return null before setCouponList is
     * called.
     */
    private List<Coupon> couponList = new ArrayList<Coupon>();// 优惠券信息
    private List<Report> reportList = new ArrayList<Report>();// 报告信息
    private String linkman;// 联系人
    private String idCard;// 身份证信息
    private String newAddress;// 邮寄地址
    private double balance;// 余额
    private String level;// 等级
    private String newRegister;
    private String sessionid;// 会话id
    private String validay;// 有效期
    private String examination;// 考试时间
    private String isRegister;// 是否注册完整
    private String isNewRegister;// 是否填过新注册信息
    private String uid;// 用户id
    private String cardType;// 卡类型
    private List<Course> availableCourses = new ArrayList<Course>();// 课程信息
    private List<Course> unAvailableCourses = new ArrayList<Course>();// 过期课程信息
    /**
     * This class has no setter for myCoures, so the list can only be filled by adding to the
     * reference that getMyCoures returns.
     */
    private List<Course> myCoures = new ArrayList<Course>();// 我的课程（含状态）
    private List<Course> freezeCourses = new ArrayList<Course>();// 冻结课程信息，
    //个人中心所有通知数量
    private int noticecount;
    //代理订单数量
    private int ordercount;
    //返利账户总额
    private int rebatecount;

    //课程数量
    private int coursecount;

    public void setNoticecount(int noticecount) {
        this.noticecount = noticecount;
    }

    public void setOrdercount(int ordercount) {
        this.ordercount = ordercount;
    }

    public void setRebatecount(int rebatecount) {
        this.rebatecount = rebatecount;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, "", or text such as "3.0", and the
     * field is left unchanged in that case; "3" stores 3.
     */
    public void setNoticecount(String noticecount) {
        this.noticecount = Integer.parseInt(noticecount);
    }

    /**
     * Follows the same parsing rules as setNoticecount(String); for example "15" stores 15 and
     * "abc" throws.
     */
    public void setOrdercount(String ordercount) {
        this.ordercount = Integer.parseInt(ordercount);
    }

    /**
     * Parses whole numbers only, so a decimal amount such as "12.5" throws instead of being
     * rounded.
     */
    public void setRebatecount(String rebatecount) {
        this.rebatecount = Integer.parseInt(rebatecount);
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    /**
     * Returns the live list, so any change a caller makes to it also changes this account.
     */
    public List<Course> getAvailableCourses() {
        return availableCourses;
    }

    public double getBalance() {
        return balance;
    }

    public int getBkgold() {
        return bkgold;
    }

    public String getCardType() {
        return cardType;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public int getCoursecount() {
        return coursecount;
    }

    public String getEmail() {
        return email;
    }

    public String getExamination() {
        return examination;
    }

    public List<Course> getFreezeCourses() {
        return freezeCourses;
    }

    public String getIcon() {
        // Substituting "" lets callers pass the icon to string operations without a null check.
        if (icon == null) {
            return "";
        } else {
            return icon;
        }
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIsNewRegister() {
        return isNewRegister;
    }

    public String getIsRegister() {
        return isRegister;
    }

    public String getLevel() {
        return level;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public String getNewRegister() {
        return newRegister;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNoticecount() {
        return noticecount;
    }

    public int getOrdercount() {
        return ordercount;
    }

    public String getPwd() {
        return pwd;
    }

    public String getQq() {
        return qq;
    }

    public int getRebatecount() {
        return rebatecount;
    }

    public List<Report> getReportList() {
        return reportList;
    }

    public String getSessionid() {
        // Returns "" for a missing session id, so an empty string, not null, marks the absence of
        // a session.
        if (sessionid == null) {
            return "";
        } else {
            return sessionid;
        }
    }

    public String getSex() {
        return sex;
    }

    public String getTel() {
        // Like the other defaulting getters, this maps null to "" but returns an empty stored
        // string unchanged.
        if (tel == null) {
            return "";
        } else {
            return tel;
        }
    }

    public String getUid() {
        if (uid == null) {
            return "";
        } else {
            return uid;
        }
    }

    public List<Course> getUnAvailableCourses() {
        return unAvailableCourses;
    }

    public String getUsername() {
        return username;
    }

    public String getValiday() {
        return validay;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Stores the caller's list reference, with no copy made, and accepts null, which undoes the
     * empty-list default.
     */
    public void setAvailableCourses(List<Course> availableCourses) {
        this.availableCourses = availableCourses;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBkgold(int bkgold) {
        this.bkgold = bkgold;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }

    /**
     * Unlike the other three counts, coursecount has only an int setter, with no String overload.
     */
    public void setCoursecount(int coursecount) {
        this.coursecount = coursecount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExamination(String examination) {
        this.examination = examination;
    }

    public void setFreezeCourses(List<Course> freezeCourses) {
        this.freezeCourses = freezeCourses;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIsNewRegister(String isNewRegister) {
        this.isNewRegister = isNewRegister;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public void setNewRegister(String newRegister) {
        this.newRegister = newRegister;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setReportList(List<Report> reportList) {
        this.reportList = reportList;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnAvailableCourses(List<Course> unAvailableCourses) {
        this.unAvailableCourses = unAvailableCourses;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setValiday(String validay) {
        this.validay = validay;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }


    /**
     * The user's courses with their state ("过期" once expired), as the course list parser fills
     * it.
     */
    public List<Course> getMyCoures() {
        return myCoures;
    }
}

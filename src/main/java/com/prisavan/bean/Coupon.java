/*
 * Represents one discount coupon, built either from a JSON object by parse or directly through the
 * constructors. The no-argument constructor yields a placeholder entry titled as not using a
 * coupon, with price 0.00 and state 0. parse starts from that placeholder and overwrites its
 * fields from JSON. Two methods turn stored codes into Chinese labels, one for the coupontype
 * string and one for the numeric banxing string. toString returns the title, so the object reads
 * as its title wherever it is turned into text.
 */
package com.prisavan.bean;

import java.io.Serializable;

import org.json.JSONObject;

import app.config.CourseTypeNames;

public class Coupon implements Serializable {
    /**
     * isSelect and TempUse change only through their setters; neither the constructors nor parse
     * touch them, so they start false.
     */
    private boolean isSelect;
    /**
     * couponid : 2
     * title : 123
     * price : 10
     * validtime : 2019-07-02 00:00:00 - 2019-07-05 23:59:59
     * banxing : null
     * needamount : 0
     * coupontype : allcategoryrebate

     */
    private String needamount; //所需要的满减金额

    /**
     * Left null by both constructors; only parse or setCoupontype fill it, and
     * getcoupontypeForString needs it to be non-null.
     */
    private String coupontype; //优惠券类型 套餐(package),课程(course),全品类折扣率（allcategorydiscount）,全品类满减（allcategoryrebate）
    private double price;
    private boolean TempUse;
    private String starttime; //开始时间
    private int state = 0; //状态
    private String couponid;
    private String banxing;
    private String type;
    /**
     * Separate from the coupontype string despite the similar name; nothing here links the two,
     * and it starts at 0.
     */
    private int CouponType;

    /**
     * needamount, starttime, couponid, coupontype, courseid and validtime all remain null here.
     */
    public Coupon() {
        this.title = "不使用优惠券";
        this.price = 0.00;
        this.state = 0;
    }

    /**
     * 解析优惠券数据
     *
     * @param json
     */
    public static Coupon parse(JSONObject json) {
        // Starting from the placeholder does not keep its title: optString returns "" for a
        // missing key, so title becomes "" rather than the placeholder text.
        Coupon coupon = new Coupon();
        coupon.setCouponid(json.optString("couponid"));
        coupon.setTitle(json.optString("title"));
        // optDouble gives NaN when price is missing or not numeric, and NaN is stored as is.
        coupon.setPrice(json.optDouble("price"));
        coupon.setValidtime(json.optString("validtime"));
        coupon.setBanxing(json.optString("banxing"));
        // Reads banxing a second time, as an int; optInt gives 0 when the value is missing or not
        // numeric, and that 0 is what getCourseTypeName receives.
        coupon.setType(CourseTypeNames.getCourseTypeName(json.optInt("banxing")));
        coupon.setCourseid(json.optString("courseid"));
        coupon.setCoupontype(json.optString("coupontype"));
        // needamount and starttime are not read from the JSON, so parsed coupons keep them null.
        return coupon;
    }

    //获取描述的文字内容
    public String getcoupontypeForString(){
        // Calls equals on the field, so a null coupontype throws NullPointerException; any value
        // other than the four known codes gives the error label.
        String temp = "";
        if (coupontype.equals("package")){

            temp = "套餐优惠券";

        }else if (coupontype.equals("course")){

            temp = "课程优惠券";

        }else if (coupontype.equals("allcategorydiscount")){

            temp = "全品类优惠券-折扣率";

        }else if (coupontype.equals("allcategoryrebate")){

            temp = "全品类优惠券-满减";

        }else{

            temp = "错误的优惠券类型";

        }

        return temp;
    }



    /**
     * Leaves coupontype null, so setCoupontype must be called before getcoupontypeForString on an
     * object built here.
     */
    public Coupon(String couponid, String banxing, String courseid, String title,
                  String type, double price, String validtime) {
        this.couponid = couponid;
        this.banxing = banxing;
        this.courseid = courseid;
        this.title = title;
        this.type = type;
        this.price = price;
        this.validtime = validtime;
        this.state = 0;
    }

    public String getBanxing() {
        return banxing;
    }

    public String getBanxingForChinese(){
        String temp = "";
        // Integer.parseInt throws NumberFormatException when banxing is null, empty or not a whole
        // number; after parse, a missing banxing is the empty string and so throws here.
        switch (Integer.parseInt(banxing)) {
            case 2:
                temp = "VIP签约取证班";
                break;
            case 1:
                temp = "零基础通关班";
                break;
            case 5:
                temp = "考前串讲班";
                break;
            case 6:
                temp = "无忧退费班";
                break;
            case 4:
                temp = "基础特训班";
                break;

            case 7:
                temp = "直播课程";
                break;
            case 8:
                temp = "考点精讲班";
                break;
            case 9:
                temp = "习题精讲班";
                break;

            // Any code not listed above gives an empty string rather than an error.
            default:
                temp = "";
                break;
        }

        return temp;

    }

    public int getCouponType() {
        return CouponType;
    }

    public String getCouponid() {
        return couponid;
    }

    public String getCoupontype() {
        return coupontype;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getNeedamount() {
        return needamount;
    }

    public double getPrice() {
        return price;
    }

    public String getStarttime() {
        return starttime;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValidtime() {
        return validtime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isTempUse() {
        return TempUse;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    public void setCouponType(int couponType) {
        CouponType = couponType;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public void setCoupontype(String coupontype) {
        this.coupontype = coupontype;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setNeedamount(String needamount) {
        this.needamount = needamount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTempUse(boolean tempUse) {
        TempUse = tempUse;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    /**
     * Declared after the methods but initialized like the others; the no-argument constructor
     * leaves courseid and validtime null.
     */
    private String courseid;
    private String title;
    private String validtime;

    @Override
    public String toString() {
        // Can return null when the second constructor or setTitle was given null; parse always
        // stores a non-null title.
        return getTitle();
    }

    /**
     * Fixed so that serialized Coupon data stays readable across builds as long as the fields
     * remain compatible.
     */
    private static final long serialVersionUID = -1058775813860395762L;

}

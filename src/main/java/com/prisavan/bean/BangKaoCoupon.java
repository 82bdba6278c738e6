/*
 * Holds one page of coupon results: errcode and errmsg for the reply status, total as a separate
 * count, and the list of Coupon entries. Coupon is a non-static inner class, so each one is tied
 * to the BangKaoCoupon that created it. Both types are Serializable, so the whole list can be
 * written out together. toString on the outer object prints every coupon through Coupon.toString.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

//优惠券列表数据
public class BangKaoCoupon implements Serializable {
    /**
     * errcode is an int here, so an unset value reads as 0 and cannot be told apart from a reply
     * that set 0.
     */
    private int errcode;
    private String errmsg;
    /**
     * total is stored on its own and never compared with list.size(), so the two can differ.
     */
    private int total;
    private List<Coupon> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<Coupon> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<Coupon> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "BangKaoCoupon{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", total=" + total +
                ", list=" + list +
                '}';
    }

    /**
     * Creating a Coupon outside this class needs an enclosing instance, as in page.new Coupon().
     * Serializing a Coupon also writes that enclosing page.
     */
    public class Coupon implements Serializable {
        /**
         * banxing :
         * couponid : 123
         * coupontype : 92
         * courseid :
         * needamount : 0.00
         * price : 1.00
         * starttime : 2019-04-09
         * state : 0
         * title : 减1 无门槛优惠券
         * validtime : 2019-04-16
         */

        private String banxing;    //适用班型，89为法医，99为公卫
        private String couponid;     //优惠券id
        private String coupontype;   //优惠券类型 ，91--课程专用，92全场通用
        private String courseid;
        //        必填	string	优惠券使用条件
        private String needamount;
        /**
         * price is a binary double: 1.00 is stored exactly, but 0.1 and 0.2 are not, so 0.1 + 0.2
         * gives 0.30000000000000004.
         */
        private double price;    //优惠券价格
        /**
         * In the sample, starttime and validtime are plain year-month-day strings. With that
         * zero-padded form, comparing them as text gives the same order as comparing the dates.
         */
        private String starttime;   //优惠券开始日期
        /**
         * state is text, so its codes are compared with equals, for example
         * "4".equals(getState()).
         */
        private String state;   //转态 0 未使用  1已标记未使用  2标记已使用 3已使用 4已过期
        private String title;
        private String validtime;   //优惠券有效时间


        public String getBanxing() {
            return banxing;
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

        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getValidtime() {
            return validtime;
        }

        public void setBanxing(String banxing) {
            this.banxing = banxing;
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

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }

        @Override
        public String toString() {
            return "Coupon{" +
                    "banxing='" + banxing + '\'' +
                    ", couponid='" + couponid + '\'' +
                    ", coupontype='" + coupontype + '\'' +
                    ", courseid='" + courseid + '\'' +
                    ", needamount='" + needamount + '\'' +
                    ", price=" + price +
                    ", starttime='" + starttime + '\'' +
                    ", state='" + state + '\'' +
                    ", title='" + title + '\'' +
                    ", validtime='" + validtime + '\'' +
                    '}';
        }
    }

}

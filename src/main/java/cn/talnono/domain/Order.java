/*
 * Holds one order with its prices, status and course list, plus a boolean isExanpand flag stored
 * alongside. Prices are stored as given; nothing here computes totalprice or amountdue from price
 * and couponprice. getStatename fills in a default label from state when none was supplied.
 */
package cn.talnono.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.prisavan.bean.Course;

public class Order implements Serializable {

	private static final long serialVersionUID = -3671914679620877211L;
	private int state;
	private String statename;
	private String orderguid;
	private double price;
	private String orderid;
	private String createtime;
	private int bkgold;
	private double couponprice;
	private double totalprice;
	private double amountdue;
	private String hint;
	/**
	 * Starts as an empty ArrayList, so getCourselist is non-null until a setter replaces it; the
	 * setter keeps the caller's list reference. Serializing an Order also requires each Course in
	 * it to be Serializable.
	 */
	private List<Course> courselist= new ArrayList<Course>();
	private boolean isExanpand;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getStatename(){
		// A missing or empty label is derived from state and written into statename, so later
		// calls return the stored text even if state changes; e.g. state 2 with no label stores
		// "未完成等待支付". Any other state leaves statename as it was and returns it, null or empty.
		if(TextUtils.isEmpty(statename)){
			switch (state) {
			case 0:
				return statename = "未完成";
			case 1:
				return statename = "成功";
			case 2:
				return statename = "未完成等待支付";

			}
		}
		return statename;
	}
	
	public void setStatename(String statename) {
		this.statename = statename;
	}

	public String getOrderguid() {
		return orderguid;
	}

	public void setOrderguid(String orderguid) {
		this.orderguid = orderguid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public double getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(double totalprice) {
		this.totalprice = totalprice;
	}

	public double getAmountdue() {
		return amountdue;
	}

	public void setAmountdue(double amountdue) {
		this.amountdue = amountdue;
	}
	
	public double getCouponprice() {
		return couponprice;
	}

	public void setCouponprice(double couponprice) {
		this.couponprice = couponprice;
	}

	public int getBkgold() {
		return bkgold;
	}

	public void setBkgold(int bkgold) {
		this.bkgold = bkgold;
	}

	public List<Course> getCourselist() {
		return courselist;
	}

	public void setCourselist(List<Course> courselist) {
		this.courselist = courselist;
	}

	public boolean isExanpand() {
		return isExanpand;
	}

	public void setExanpand(boolean isExanpand) {
		this.isExanpand = isExanpand;
	}

}

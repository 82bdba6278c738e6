/*
 * Holds the full detail of one purchasable course: numeric ids and prices, many text fields, and
 * two nested lists of Videolist and Courselist entries. Every member is a plain getter or setter
 * that stores or returns the value unchanged; nothing here validates, parses or derives. The list
 * setters keep the caller's reference, so later changes to that list show through this object.
 * Being Serializable with no serialVersionUID, the class gets a JVM-computed id that changes with
 * its fields, and serializing it also requires Videolist and Courselist elements to be
 * Serializable.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.List;

public class PurchaseCourseDetails implements Serializable {
	
	/**
	 * courseid is an int while id and categoryid are Strings; the two ids are separate fields and
	 * no method links them.
	 */
	private int courseid;
	private String title;
	private String banxing;
	private String restudy;
	private String refund;
	private String subtitle;
	private String validity;
	/**
	 * price and costprice are doubles, so amounts are binary floating-point values; 0.1 + 0.2
	 * yields 0.30000000000000004 rather than 0.3.
	 */
	private double price;
	private double costprice;
	private String coursecontent;
	private String categoryid;
	private String categoryname;
	private String cover;
	private String id;
	private String bigclass;
	private String faq;
	private String agreement;
	private String xueshi;
	private String coursefeature;
	/**
	 * Both lists stay null until set, unlike Order's courselist, which starts empty.
	 */
	private List<Videolist> videolist;
	private String coursedetail;
	private List<Courselist> courselist;
	/**
	 * errmsg is stored beside the course data; this class does not check it or clear other fields
	 * when it is set.
	 */
	private String errmsg;
	/**
	 * wap_coursedetail and coursedetail are independent strings; setting one leaves the other
	 * unchanged.
	 */
	private String wap_coursedetail;
	
	public String getWap_coursedetail() {
		return wap_coursedetail;
	}
	public void setWap_coursedetail(String wap_coursedetail) {
		this.wap_coursedetail = wap_coursedetail;
	}
	public void setCoursecontent(String coursecontent){
		 this.coursecontent = coursecontent;
	 }
	 public String getCoursecontent(){
		 return this.coursecontent;
	 }
	public void setXueshi(String xueshi){
		 this.xueshi = xueshi;
	 }
	 public String getXueshi(){
		 return this.xueshi;
	 }
	 public void setCostprice(double costprice){
		 this.costprice = costprice;
	 }
	 public double getCostprice(){
		 return this.costprice;
	 }
	 public void setTitle(String title){
		 this.title = title;
	 }
	 public String getTitle(){
		 return this.title;
	 }
	 public void setCover(String cover){
		 this.cover = cover;
	 }
	 public String getCover(){
		 return this.cover;
	 }
	 public void setBanxing(String banxing){
		 this.banxing = banxing;
	 }
	 public String getBanxing(){
		 return this.banxing;
	 }
	 public void setPrice(double price){
		 this.price = price;
	 }
	 public double getPrice(){
		 return this.price;
	 }
	 public void setFaq(String faq){
		 this.faq = faq;
	 }
	 public String getFaq(){
		 return this.faq;
	 }
	 public void setCoursefeature(String coursefeature){
		 this.coursefeature = coursefeature;
	 }
	 public String getCoursefeature(){
		 return this.coursefeature;
	 }
	 public void setId(String id){
		 this.id = id;
	 }
	 public String getId(){
		 return this.id;
	 }
	 public void setRestudy(String restudy){
		 this.restudy = restudy;
	 }
	 public String getRestudy(){
		 return this.restudy;
	 }
	 public void setCategoryid(String categoryid){
		 this.categoryid = categoryid;
	 }
	 public String getCategoryid(){
		 return this.categoryid;
	 }
	 public void setCoursedetail(String coursedetail){
		 this.coursedetail = coursedetail;
	 }
	 public String getCoursedetail(){
		 return this.coursedetail;
	 }
	 public void setAgreement(String agreement){
		 this.agreement = agreement;
	 }
	 public String getAgreement(){
		 return this.agreement;
	 }
	 public void setVideolist(List<Videolist> videolist){
		 this.videolist = videolist;
	 }
	 public List<Videolist> getVideolist(){
		 return this.videolist;
	 }
	 public void setErrmsg(String errmsg){
		 this.errmsg = errmsg;
	 }
	 public String getErrmsg(){
		 return this.errmsg;
	 }
	 public void setBigclass(String bigclass){
		 this.bigclass = bigclass;
	 }
	 public String getBigclass(){
		 return this.bigclass;
	 }
	 public void setSubtitle(String subtitle){
		 this.subtitle = subtitle;
	 }
	 public String getSubtitle(){
		 return this.subtitle;
	 }
	 public void setCategoryname(String categoryname){
		 this.categoryname = categoryname;
	 }
	 public String getCategoryname(){
		 return this.categoryname;
	 }
	 public void setValidity(String validity){
		 this.validity = validity;
	 }
	 public String getValidity(){
		 return this.validity;
	 }
	 public void setCourselist(List<Courselist> courselist){
		 this.courselist = courselist;
	 }
	 public List<Courselist> getCourselist(){
		 return this.courselist;
	 }
	 public void setCourseid(int courseid){
		 this.courseid = courseid;
	 }
	 public int getCourseid(){
		 return this.courseid;
	 }
	 public void setRefund(String refund){
		 this.refund = refund;
	 }
	 public String getRefund(){
		 return this.refund;
	 }
	
}

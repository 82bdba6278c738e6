/*
 * Holds a summary of one purchasable course with pass-through getters and setters and no derived
 * values. studytime and validday are ints that default to 0 when unset, while refund and restudy
 * are kept as strings. Without a serialVersionUID, the JVM computes the id from the class shape,
 * so field changes break reading older serialized copies.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class PurchaseOfCourse implements Serializable{
	 private String coursename;
	 private int studytime;
	 private String cover;
	 private String banxing;
	 /**
	  * price is a double stored as given, with no link to the price fields of
	  * PurchaseCourseDetails.
	  */
	 private double price;
	 private String subtitle;
	 private int validday;
	 private String refund;
	 private String restudy;
	 /**
	  * id is a String, unlike the int courseid of PurchaseCourseDetails.
	  */
	 private String id;
	 private String title;

	 public String getCover() {
		 return cover;
	 }

	 public void setCover(String cover) {
		 this.cover = cover;
	 }
	 public String getCoursename() {
		 return coursename;
	 }

	 public void setCoursename(String coursename) {
		 this.coursename = coursename;
	 }

	 public int getStudytime(){
		 return studytime;
	 }
	 public void setStudytime(int studytime){
		 this.studytime = studytime;
	 }
	 public String getBanxing() {
		 return banxing;
	 }

	 public void setBanxing(String banxing) {
		 this.banxing = banxing;
	 }

	 public double getPrice() {
		 return price;
	 }

	 public void setPrice(double price) {
		 this.price = price;
	 }

	 public String getSubtitle() {
		 return subtitle;
	 }

	 public void setSubtitle(String subtitle) {
		 this.subtitle = subtitle;
	 }

	 public int getValidday() {
		 return validday;
	 }

	 public void setValidday(int validday) {
		 this.validday = validday;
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

	 public String getRestudy() {
		 return restudy;
	 }

	 public void setRestudy(String restudy) {
		 this.restudy = restudy;
	 }

	 public String getRefund() {
		 return refund;
	 }

	 public void setRefund(String refund) {
		 this.refund = refund;
	 }

}

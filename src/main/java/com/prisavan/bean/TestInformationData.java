/*
 * Mutable holder for three time and title pairs plus an int state, each reached only through its
 * own getter and setter with no checks; unlike the other beans here it does not implement
 * Serializable.
 */
package com.prisavan.bean;

public class TestInformationData {
	private String timeOne, timeTwo, timeThree, titleOne, titleTwo, titleThree;
	/**
	 * Being a primitive, state reads 0 until setState is called, while the six string fields read
	 * null.
	 */
	private int state;

	public int getState() {
		return state;
	}

	public String getTimeOne() {
		return timeOne;
	}

	public String getTimeThree() {
		return timeThree;
	}

	public String getTimeTwo() {
		return timeTwo;
	}

	public String getTitleOne() {
		return titleOne;
	}

	public String getTitleThree() {
		return titleThree;
	}

	public String getTitleTwo() {
		return titleTwo;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTimeOne(String timeOne) {
		this.timeOne = timeOne;
	}

	public void setTimeThree(String timeThree) {
		this.timeThree = timeThree;
	}

	public void setTimeTwo(String timeTwo) {
		this.timeTwo = timeTwo;
	}

	public void setTitleOne(String titleOne) {
		this.titleOne = titleOne;
	}

	public void setTitleThree(String titleThree) {
		this.titleThree = titleThree;
	}

	public void setTitleTwo(String titleTwo) {
		this.titleTwo = titleTwo;
	}

}

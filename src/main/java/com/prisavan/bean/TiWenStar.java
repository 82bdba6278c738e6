/*
 * Serializable pair of an evaluation string and a selected flag, built empty or filled at once
 * through the two-argument constructor.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class TiWenStar implements Serializable {

	private String evaluate;

	private boolean isSelected;

	public TiWenStar() {
		super();
	}

	public TiWenStar(String evaluate, boolean isSelected) {
		super();
		this.evaluate = evaluate;
		this.isSelected = isSelected;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

}

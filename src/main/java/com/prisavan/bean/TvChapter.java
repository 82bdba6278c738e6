/*
 * Serializable chapter record holding id, name, unitid and knowpointtotal as strings, plus the
 * list of its TvSection entries.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 章节实体
 */
public class TvChapter implements Serializable {

	private String id;
	private String name;
	private String unitid;
	private String knowpointtotal;

	/**
	 * Starts as an empty list and is public as well as returned by the getter, so sections can be
	 * added in place; setTvSections swaps in a new list instead.
	 */
	public ArrayList<TvSection> tvSections = new ArrayList<TvSection>();

	public String getId() {
		return id;
	}

	public String getKnowpointtotal() {
		return knowpointtotal;
	}

	public String getName() {
		return name;
	}

	public ArrayList<TvSection> getTvSections() {
		return tvSections;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKnowpointtotal(String knowpointtotal) {
		this.knowpointtotal = knowpointtotal;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTvSections(ArrayList<TvSection> tvSections) {
		this.tvSections = tvSections;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

}

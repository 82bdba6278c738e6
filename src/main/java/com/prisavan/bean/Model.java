/*
 * Holds one entry's values as String fields plus an int module value and an optional nested
 * PushBean. The PushBean can be supplied whole through setPush(PushBean) or built in place by the
 * many-argument setPush, which replaces any existing one. Both types are Serializable, and a Model
 * can be serialized with its push set because PushBean is Serializable too while every other field
 * is a String or an int.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Model implements Serializable {

	private String moduleType;
	private String id;
	private String icon;
	private String title;
	/**
	 * A String, so it is not numeric here; comparing two values as text puts "10" before "9".
	 */
	private String sort;
	private String imgUrl;
	private String link;
	private String templateType;
	private String position;
	/**
	 * A String rather than a boolean; no values are checked.
	 */
	private String isActivity;
	/**
	 * Null until one of the setPush overloads runs.
	 */
	private PushBean push;
	/**
	 * The only int field; it defaults to 0 and is independent of moduleType, which is a String.
	 */
	private int module;

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(String isActivity) {
		this.isActivity = isActivity;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public PushBean getPush() {
		return push;
	}

	/**
	 * Stores the given instance itself, so later changes to that PushBean are visible through
	 * getPush; passing null clears it.
	 */
	public void setPush(PushBean push) {
		this.push = push;
	}

	/**
	 * Always builds a fresh PushBean, discarding any previous one, then copies the 18 arguments
	 * into its 18 fields one to one. All parameters are Strings, so two swapped arguments still
	 * compile; a null argument overwrites that field's empty-string default with null.
	 */
	public void setPush(String specifiedPageTitle, String isUrl, String specifiedPageId, String anyPage, String type,
			String title, String body, String jumpUrl, String taskId, String chapter, String videoId, String knot,
			String moduleId, String courseId, String categoryId, String smallProgramAppId, String commodityId,
			String couponsActivityId) {
		this.push = new PushBean();
		this.push.setSpecifiedPageTitle(specifiedPageTitle);
		this.push.setIsUrl(isUrl);
		this.push.setSpecifiedPageId(specifiedPageId);
		this.push.setAnyPage(anyPage);
		this.push.setType(type);
		this.push.setTitle(title);
		this.push.setBody(body);
		this.push.setJumpUrl(jumpUrl);
		this.push.setTaskId(taskId);
		this.push.setChapter(chapter);
		this.push.setVideoId(videoId);
		this.push.setKnot(knot);
		this.push.setModuleId(moduleId);
		this.push.setCourseId(courseId);
		this.push.setCategoryId(categoryId);
		this.push.setSmallProgramAppId(smallProgramAppId);
		this.push.setCommodityId(commodityId);
		this.push.setCouponsActivityId(couponsActivityId);
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Every field starts as an empty string, so a PushBean made with new and never filled holds no
	 * nulls unless a setter is handed null.
	 */
	public static class PushBean implements Serializable {

		/**
		 * SpecifiedPageTitle and SpecifiedPageId start with a capital letter while their accessors
		 * are getSpecifiedPageTitle and getSpecifiedPageId, so field-based and accessor-based
		 * mapping see different names.
		 */
		private String SpecifiedPageTitle = "";
		private String isUrl = "";
		private String SpecifiedPageId = "";
		private String anyPage = "";
		private String type = "";
		private String title = "";
		private String body = "";
		private String jumpUrl = "";
		private String taskId = "";
		private String chapter = "";
		private String videoId = "";
		private String knot = "";
		private String moduleId = "";
		private String courseId = "";
		private String categoryId = "";
		private String smallProgramAppId = "";
		private String commodityId = "";
		private String couponsActivityId = "";

		public String getAnyPage() {
			return anyPage;
		}

		public void setAnyPage(String anyPage) {
			this.anyPage = anyPage;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public String getChapter() {
			return chapter;
		}

		public void setChapter(String chapter) {
			this.chapter = chapter;
		}

		public String getCommodityId() {
			return commodityId;
		}

		public void setCommodityId(String commodityId) {
			this.commodityId = commodityId;
		}

		public String getCouponsActivityId() {
			return couponsActivityId;
		}

		public void setCouponsActivityId(String couponsActivityId) {
			this.couponsActivityId = couponsActivityId;
		}

		public String getCourseId() {
			return courseId;
		}

		public void setCourseId(String courseId) {
			this.courseId = courseId;
		}

		public String getIsUrl() {
			return isUrl;
		}

		public void setIsUrl(String isUrl) {
			this.isUrl = isUrl;
		}

		public String getJumpUrl() {
			return jumpUrl;
		}

		public void setJumpUrl(String jumpUrl) {
			this.jumpUrl = jumpUrl;
		}

		public String getKnot() {
			return knot;
		}

		public void setKnot(String knot) {
			this.knot = knot;
		}

		public String getModuleId() {
			return moduleId;
		}

		public void setModuleId(String moduleId) {
			this.moduleId = moduleId;
		}

		public String getSmallProgramAppId() {
			return smallProgramAppId;
		}

		public void setSmallProgramAppId(String smallProgramAppId) {
			this.smallProgramAppId = smallProgramAppId;
		}

		public String getSpecifiedPageId() {
			return SpecifiedPageId;
		}

		public void setSpecifiedPageId(String SpecifiedPageId) {
			this.SpecifiedPageId = SpecifiedPageId;
		}

		public String getSpecifiedPageTitle() {
			return SpecifiedPageTitle;
		}

		public void setSpecifiedPageTitle(String SpecifiedPageTitle) {
			this.SpecifiedPageTitle = SpecifiedPageTitle;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getVideoId() {
			return videoId;
		}

		public void setVideoId(String videoId) {
			this.videoId = videoId;
		}

		/**
		 * Builds a brace-wrapped list of all 18 fields as name:'value' pairs in declaration order.
		 * Values are inserted without escaping, a null field prints as 'null', and a fresh
		 * instance prints every value as ''.
		 */
		@Override
		public String toString() {
			return "{" +
					"SpecifiedPageTitle:'" + SpecifiedPageTitle + '\'' +
					", isUrl:'" + isUrl + '\'' +
					", SpecifiedPageId:'" + SpecifiedPageId + '\'' +
					", anyPage:'" + anyPage + '\'' +
					", type:'" + type + '\'' +
					", title:'" + title + '\'' +
					", body:'" + body + '\'' +
					", jumpUrl:'" + jumpUrl + '\'' +
					", taskId:'" + taskId + '\'' +
					", chapter:'" + chapter + '\'' +
					", videoId:'" + videoId + '\'' +
					", knot:'" + knot + '\'' +
					", moduleId:'" + moduleId + '\'' +
					", courseId:'" + courseId + '\'' +
					", categoryId:'" + categoryId + '\'' +
					", smallProgramAppId:'" + smallProgramAppId + '\'' +
					", commodityId:'" + commodityId + '\'' +
					", couponsActivityId:'" + couponsActivityId + '\'' +
					'}';
		}
	}
}

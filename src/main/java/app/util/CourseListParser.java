/*
 * Turns course-list JSON replies into Course objects in the current account's lists. Available
 * courses come in pages of 100. loadAvailableCourses clears the list, adds the first page, and
 * requests the rest from /mycourse_v3.1. Each later page is appended by loadAvailableCoursesPage
 * when its reply arrives. loadUnavailableCourses replaces the unavailable list, and loadMyCourses
 * adds to the my-courses list category by category.
 */
package app.util;

import android.content.Context;

import com.prisavan.App;
import com.prisavan.bean.Course;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListParser {

	/**
	 * 解析用户的可学课程
	 * 
	 * @param context
	 * @param response
	 */
	public static void loadAvailableCourses(final Context context, JSONObject response) {
		// 加载可学课程
		JSONArray array = response.optJSONArray("val");
		// Expects response to hold a "val" array whose first object carries "total" and "data".
		// Going by the paging loop, total counts all courses, not just this page.
		JSONObject jsonObject = array.optJSONObject(0);
		int total = jsonObject.optInt("total");
		// The available list is cleared before the first page is loaded.
		App.getAccount(context).getAvailableCourses().clear();
		// A total of zero or less leaves the list empty and requests no further pages.
		if (total > 0) {
			array = jsonObject.optJSONArray("data");
			if (array != null && array.length() > 0) {
				int length = array.length();
				// The same field mapping is repeated in loadAvailableCoursesPage. Changing one
				// without the other gives first-page and later-page courses different fields.
				for (int index = 0; index < length; index++) {
					jsonObject = array.optJSONObject(index);
					Course course = new Course();
					course.setEndTime(jsonObject.optString("endtime"));
					course.setAgreementId(jsonObject.optString("agreementid"));
					course.setCurState(jsonObject.optString("curstate"));
					course.setStudyTime(jsonObject.optString("studytime"));
					course.setCourseId(jsonObject.optInt("courseid"));
					course.setCategoryid(jsonObject.optString("categoryid"));
					course.setCourseType(jsonObject.optString("coursetype"));
					course.setRemainderTime(jsonObject.optString("remaindertime"));
					course.setCourseName(jsonObject.optString("coursename"));
					course.setIsvideo(jsonObject.optString("isvideo"));
					course.setIsyearsquestion(jsonObject.optString("isyearsquestion"));
					App.getAccount(context).getAvailableCourses().add(course);
				}
			}
			// Every further page of size 100 is fetched. For example, total 250 loads pages two and three.
			// Each page is appended asynchronously, after this method returns.
			for (int page = 2; (page - 1) * 100 < total; page++) {
				// 如果课程数超过100，加载后续各页数据
				ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
				request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
				request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
				request.addParam("pagesize", "100", ParamPosition.BODY, false);
				request.addParam("pagecurrent", String.valueOf(page), ParamPosition.BODY, false);
				// A page with a non-zero errcode, a decode or parse error, or a failed request is
				// skipped with only a stack trace. The list is then short by that page.
				CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

					@Override
					public void onResponse(ApiRequest request, ApiResponse response) {
						try {
							String responseString = CloudApiClient.readResponse(response, request);
							JSONObject jsonObject = new JSONObject(URLDecoder.decode(responseString, "utf-8"));
							int errCode = jsonObject.optInt("errcode");
							if (0 != errCode) {
								return;
							}
							// Each callback appends as it runs, so list order follows the order in
							// which the replies arrive.
							loadAvailableCoursesPage(context, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(ApiRequest request, Exception e) {
						e.printStackTrace();
					}
				});
			}
		}
	}

	/**
	 * 加载我的课程
	 * @param context
	 * @param jsonObject
	 */
	public static void loadMyCourses(Context context, JSONObject jsonObject) {
		// Without a "list" key nothing changes. Courses are appended to getMyCoures without
		// clearing it first, unlike the available and unavailable loaders.
		if (!jsonObject.has("list")) {
			return;
		}
		JSONArray array = null;
		JSONObject object = null;
		JSONArray courseArray = null;
		array = jsonObject.optJSONArray("list");
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				object = array.optJSONObject(i);
				String categoryId = object.optString("categoryid");
				String categoryName = object.optString("category");
				if (object.has("courselist")) {
					courseArray = object.optJSONArray("courselist");
					if (courseArray.length() > 0) {
						for (int j = 0; j < courseArray.length(); j++) {
							JSONObject course = courseArray.optJSONObject(j);
							Course myCourse = new Course();
							// Each course takes its categoryid from the enclosing category entry,
							// not from its own object.
							myCourse.setCategoryid(categoryId);
							myCourse.setCourseId(course.optInt("courseid"));
							myCourse.setCourseName(course.optString("coursename"));
							myCourse.setState(course.optString("state"));

							App.getAccount(context).getMyCoures().add(myCourse);
						}
					}
				}
			}
		}
	}

	/**
	 * 处理可学课程的分页数据
	 * 
	 * @param context
	 * @param response
	 */
	public static void loadAvailableCoursesPage(Context context, JSONObject response) {
		// Expects the same shape as the first page. It neither clears the list nor requests
		// further pages.
		JSONArray array = response.optJSONArray("val");
		JSONObject jsonObject = array.optJSONObject(0);
		int total = jsonObject.optInt("total");
		if (total > 0) {
			array = jsonObject.optJSONArray("data");
			if (array != null && array.length() > 0) {
				int length = array.length();
				for (int index = 0; index < length; index++) {
					jsonObject = array.optJSONObject(index);
					Course course = new Course();
					course.setEndTime(jsonObject.optString("endtime"));
					course.setAgreementId(jsonObject.optString("agreementid"));
					course.setCurState(jsonObject.optString("curstate"));
					course.setStudyTime(jsonObject.optString("studytime"));
					course.setCourseId(jsonObject.optInt("courseid"));
					course.setCategoryid(jsonObject.optString("categoryid"));
					course.setCourseType(jsonObject.optString("coursetype"));
					course.setRemainderTime(jsonObject.optString("remaindertime"));
					course.setCourseName(jsonObject.optString("coursename"));
					course.setIsvideo(jsonObject.optString("isvideo"));
					course.setIsyearsquestion(jsonObject.optString("isyearsquestion"));
					App.getAccount(context).getAvailableCourses().add(course);
				}
			}
		}
	}

	/**
	 * 处理需要报名的课程
	 * 
	 * @param context
	 * @param response
	 */
	public static void loadUnavailableCourses(Context context, JSONObject response) {
		JSONArray array = response.optJSONArray("val");
		JSONObject jsonObject = array.optJSONObject(0);
		array = jsonObject.optJSONArray("data");
		JSONObject object;
		// The list is cleared even when "data" is missing or empty, and total is not checked.
		// categoryid, isvideo and isyearsquestion are not read here, so those fields stay unset.
		App.getAccount(context).getUnAvailableCourses().clear();
		if (array != null && array.length() > 0) {
			int length = array.length();
			for (int index = 0; index < length; index++) {
				object = array.optJSONObject(index);
				Course course = new Course();
				course.setEndTime(object.optString("endtime"));
				course.setAgreementId(object.optString("agreementid"));
				course.setCurState(object.optString("curstate"));
				course.setStudyTime(object.optString("studytime"));
				course.setCourseId(object.optInt("courseid"));
				course.setCourseType(object.optString("coursetype"));
				course.setRemainderTime(object.optString("remaindertime"));
				course.setCourseName(object.optString("coursename"));
				App.getAccount(context).getUnAvailableCourses().add(course);
			}
		}
	}

}

/*
 * Shows the user's frozen courses in a list. A single POST to /mycourse_v3.1, filtered by the
 * state "冻结", is sent whenever the fragment becomes visible with a context present. Its reply
 * comes back through onResponseData with id 1. That step refills the frozen-course list kept on
 * the shared account object and binds it to the ListView through FreezeCourseAdapter. Tapping a
 * row opens MyCourseAvailable for that course, at most once per two seconds.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.questionnew.BaseNetFragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 冻结课程列表
 */
public class ExpiredCourseFragment2 extends BaseNetFragment {

	private View rootView;
	private ListView expiredCourseList;
	private FreezeCourseAdapter adapter;
	/**
	 * Starts at 0, so the first tap always passes the 2000 ms check in the item listener. Only
	 * accepted taps update it.
	 */
	private long lastClickTime=0;  //记录点击的时间，防止频繁点击问题

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_expiredcourse, null);
		// A ListView shows its empty view while the adapter is null or has no rows, so the image
		// appears before the first reply and whenever the filtered list is empty.
		expiredCourseList = (ListView) rootView
				.findViewById(R.id.list_expired_course);
		// 设置ListView属性
		expiredCourseList.setEmptyView(rootView.findViewById(R.id.course_freeze_none_img));
		// A tab tapped before its page was made is shown before the fragment is attached, so its
		// first load happens here.
		if (getUserVisibleHint()) {
			loadFreezeCourses();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Without a context the load is skipped, and onCreateView makes the first request once the
		// view exists. Every later switch to visible sends a fresh request.
		if (isVisibleToUser && context != null) {
			loadFreezeCourses();
		}
	}

	/**
	 * @Description 获取冻结课程
	 */
	public void loadFreezeCourses() {
		// Only page 1 with a page size of 100 is asked for, so at most one page of frozen courses
		// is loaded. The id 1 passed to sendRequestDefault selects the matching case in
		// onResponseData.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mycourse_v3.1");
		request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
		request.addParam("pagesize", "100", ParamPosition.BODY, false);
		request.addParam("pagecurrent", "1", ParamPosition.BODY, false);
		request.addParam("search_state", "冻结", ParamPosition.BODY, false);
		sendRequestDefault(request, "javaapi", 1);
	}


	@Override
	protected void onResponseData(JSONObject jsonObject, int id){
		switch (id){
			case 1:
				// The reply must hold a "val" array whose first element is an object. A missing or
				// null "data" array just leaves the list empty after the clear.
				JSONArray valArray = jsonObject.optJSONArray("val");
				JSONObject valObj = valArray.optJSONObject(0);
				JSONArray array = valObj.optJSONArray("data");
				// The list lives on the account object and is cleared before refilling, so
				// repeated loads on every visibility change replace the rows instead of appending
				// duplicates.
				App.getAccount(context).getFreezeCourses().clear();
				if (array != null && array.length() > 0) {
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = array.optJSONObject(i);
						Course course = new Course();
						course.setEndTime(object.optString("endtime"));
						course.setAgreementId(object.optString("agreementid"));
						course.setCurState(object.optString("curstate"));

						course.setShuatitime(object.optString("shuatitime"));
						course.setCourseId(object.optInt("courseid"));
						course.setCategoryid(object.optString("categoryid"));
						course.setCourseType(object.optString("coursetype"));
						course.setRemainderTime(object.optString("remaindertime"));
						course.setCourseName(object.optString("coursename"));
						course.setIsvideo(object.optString("isvideo"));
						course.setId(object.optString("id"));

						course.setIsyearsquestion(object.optString("isyearsquestion"));
						course.setValidity(object.optString("validity"));
						App.getAccount(context).getFreezeCourses().add(course);
					}
				}
				// An adapter already shown gets the emptied list too.
				if (adapter != null || App.getAccount(context).getFreezeCourses().size() > 0){
					// The 1 passed as the resource id is only stored in resourceId. getView
					// inflates item_my_course itself, so ArrayAdapter's default row inflation is
					// never used. The adapter wraps the account's list directly.
					adapter = new FreezeCourseAdapter(context, 1, App.getAccount(context).getFreezeCourses());
					handler.post(new Runnable() {
						public void run() {
							expiredCourseList.setAdapter(adapter);
						}
					});
					expiredCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Example: an accepted tap at time t sets lastClickTime to t. A tap at
							// t+1500 is ignored, and one at t+2100 opens the course and moves
							// lastClickTime again.
							if(System.currentTimeMillis()-lastClickTime>2000) {
								Course course = (Course) parent.getItemAtPosition(position);
								// The course object and the isFreeze flag go to the detail screen
								// with request code 0.
								startActivityForResult(new Intent(getActivity(), MyCourseAvailable.class).putExtra("course", course).putExtra("isFreeze", true), 0);
								lastClickTime = System.currentTimeMillis();  //记录上次进入onClick中的时间
							}
						}
					});
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one row per Course, with the course name and course type taken from the shared list.
	 */
	public class FreezeCourseAdapter extends ArrayAdapter<Course> {
		int resourceId;

		public FreezeCourseAdapter(Context context, int textViewResourceId,
				List<Course> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder kept in the view's tag, which skips the
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_my_course, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.itemTitle);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.itemType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Padding is set on every call because recycled rows keep their old padding. Position
			// 0 gets 15 on top and the last position 15 at the bottom. With a single row only the
			// top branch runs, so that row gets no bottom padding.
			if (position == 0) {
				convertView.setPadding(0, 15, 0, 0);
			} else if (position == getCount() - 1) {
				convertView.setPadding(0, 0, 0, 15);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			holder.titleView.setText(getItem(position).getCourseName());
			holder.typeView.setText(getItem(position).getCourseType());

			// 读取主题中的字体颜色属性
			try {
				TypedValue typedVaule = new TypedValue();
				Resources.Theme mTheme = getContext().getTheme();
				mTheme.resolveAttribute(R.attr.text_color_black, typedVaule,
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView typeView;
		}
	}



}

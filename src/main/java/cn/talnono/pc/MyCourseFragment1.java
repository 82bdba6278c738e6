/*
 * Lists the account's current courses and lets the user pick one. onCreate sets the layout and
 * posts a single course request. onResponseOk parses the reply into the account's available-course
 * list, binds it to the list view, and shows either the list or an empty label. Tapping a row
 * stores that course in a static field and on the App instance, opens MainAct and closes this
 * screen. The chosen course stays in both places after the screen is gone.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import cn.talnono.main.BaseAct;
import cn.talnono.main.MainAct;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已購買課程
 * 
 */
public class MyCourseFragment1 extends BaseAct {
	/**
	 * 选择的课程
	 */
	public static Course AvailableCouser=null;
	/**
	 * Assigned only once a non-empty response arrives; it stays null before that.
	 */
	private ListView listAvailableCourse;
	private ListCourseAdapter1 listAvailableCourseAdapter;

	private static final int MYCOURSE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_course);
		App.registerActivity(this);
		getMycourse();
	}

	/**
	 * 获取课程列表
	 */
	private void getMycourse() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		String url = "http://api2.eduapp.example/Api/mycourse.ashx";
		post(url, params, MYCOURSE);
	}

	@Override
	protected void onResponseOk(JSONObject json, int actionId) {
		super.onResponseOk(json, actionId);
		JSONArray jsonArray;
		switch (actionId) {
		case MYCOURSE:
			// Reads only the first element of "val" and its "data" array; a missing level leaves
			// data null.
			jsonArray = json.optJSONArray("val");

			JSONObject valObject = null != jsonArray ? jsonArray
					.optJSONObject(0) : null;
			JSONArray data = null != valObject ? valObject
					.optJSONArray("data") : null;
			// When data is null, the account list keeps whatever an earlier response or another
			// screen put there, and that list is what gets shown.
			if (null != data) {
				int dataConut = data.length();
				App.getAccount(context).getAvailableCourses().clear();
				for (int i = 0; i < dataConut; i++) {
					JSONObject jsonObject = data.optJSONObject(i);
					Course course = new Course();
					course.setEndTime(jsonObject.optString("endtime"));
					course.setAgreementId(jsonObject.optString("agreementid"));
					course.setCurState(jsonObject.optString("curstate"));
					course.setStudyTime(jsonObject.optString("studytime"));
					course.setCourseId(jsonObject.optInt("courseid"));
					course.setCourseType(jsonObject.optString("coursetype"));
					course.setRemainderTime(jsonObject
							.optString("remaindertime"));
					course.setCourseName(jsonObject.optString("coursename"));
					course.setIsvideo(jsonObject.optString("isvideo"));// 是否是视频课
					course.setIsyearsquestion(jsonObject
							.optString("isyearsquestion"));// 是否有真题库
					// The list filled here is the account's own list, shared with the other course
					// screens, not a copy local to this activity.
					App.getAccount(context).getAvailableCourses().add(course);
				}
			}
			if (App.getAccount(context).getAvailableCourses().size() > 0) {
				listAvailableCourse = (ListView) findViewById(R.id.list_available_course);
				// MYCOURSE is 0, so the adapter draws rows in the dark colours.
				listAvailableCourseAdapter = new ListCourseAdapter1(context,
						MYCOURSE, App.getAccount(context).getAvailableCourses());
				listAvailableCourse.setAdapter(listAvailableCourseAdapter);
				listAvailableCourse
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Items come from the adapter's list, which is the account's list
								// itself, so this is the same Course object stored there.
								Course curCourse = (Course) parent
										.getItemAtPosition(position);
								AvailableCouser=curCourse;
								// The choice is written to two places before navigating: the
								// static field on this class and the field on the App instance.
								App.getInstance().course=curCourse;
								 // 点击后转到主界面
								Intent intent = new Intent(
										MyCourseFragment1.this,
										MainAct.class);
								startActivity(intent);
								// Finishing removes this screen, so going back from MainAct does
								// not return to the course picker.
								finish();
							}
						});

				findViewById(R.id.list_available_course).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lbl_courses).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.list_available_course).setVisibility(
						View.GONE);
				findViewById(R.id.lbl_courses).setVisibility(
						View.VISIBLE);
			}

			break;
		}

	}

	/**
	 * Row adapter for courses. getView always inflates item_my_course, and the resource value only
	 * picks the colours: 0 for dark, anything else for grey.
	 */
	public class ListCourseAdapter1 extends ArrayAdapter<Course> {

		int resId;

		public ListCourseAdapter1(Context context, int resource,
				List<Course> objects) {
			super(context, resource, objects);
			this.resId = resource;
		}

		class ViewHolder {
			TextView title;
			TextView type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_my_course, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.itemTitle);
				holder.type = (TextView) convertView
						.findViewById(R.id.itemType);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder in the tag, so only new rows pay for
				// inflation and view lookups.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(getItem(position).getCourseName());
			holder.type.setText(getItem(position).getCourseType());

			if (resId == 0) {
				holder.title.setTextColor(Color.parseColor("#000000"));
				holder.type.setTextColor(Color.parseColor("#666460"));
			} else {
				holder.title.setTextColor(Color.parseColor("#666460"));
				holder.type.setTextColor(Color.parseColor("#9A9691"));
			}
			return convertView;
		}

	}
}

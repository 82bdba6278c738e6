/*
 * Shows two lists on one screen: the account's current courses and its expired courses. onCreate
 * lays out the screen and fires two independent requests. Their action ids, 0 and 1, route each
 * response to its own branch of onResponseOk. Each branch rebuilds a course list kept on the
 * account object returned by App.getAccount, so other screens reading that account see the same
 * data. The branch then binds the list to a list view and shows or hides the surrounding section.
 * Responses may arrive in either order, because the branches touch disjoint lists and views.
 */
package cn.talnono.pc;

import android.content.Context;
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
import cn.talnono.main.TitleBackFragment;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseAct extends BaseAct implements View.OnClickListener {

	/**
	 * Sections that wrap each list; each one is hidden when its list ends up empty.
	 */
	private View lytUnAvailable;
	private View lytAvailable;

	private ListView listAvailableCourse;
	private ListCourseAdapter listAvailableCourseAdapter;

	private ListView listUnAvailableCourse;
	private ListCourseAdapter listUnAvailableCourseAdapter;

	/**
	 * Action ids passed to post and handed back to onResponseOk. The same numbers are reused as
	 * the adapter's colour flag.
	 */
	private static final int MYCOURSE = 0;
	private static final int MYCOURSE_EXPIRED = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initView();
		// Both requests are sent at once; nothing waits for the first reply before sending the
		// second.
		getMycourse();
		getMyCourseExpired();
	}

	private void initView() {
		setContentView(R.layout.activity_my_course);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_title)).setShadowVisible(false);
		lytAvailable = findViewById(R.id.lyt_available);
		lytUnAvailable = findViewById(R.id.lyt_unavailable);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		default:
			break;
		}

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

	/**
	 * 获取过期课程列表
	 */
	private void getMyCourseExpired() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");

		String url = "http://api2.eduapp.example/Api/mycourse_expired.ashx";
		post(url, params, MYCOURSE_EXPIRED);
	}

	@Override
	protected void onResponseOk(JSONObject json, int actionId) {
		super.onResponseOk(json, actionId);
		JSONArray jsonArray;
		switch (actionId) {
		case MYCOURSE:
			// Expected shape is {"val":[{"data":[...]}]}. Only the first element of "val" is read,
			// and a missing array or object at any level yields null data.
			jsonArray = json.optJSONArray("val");

			JSONObject valObject = null != jsonArray ? jsonArray
					.optJSONObject(0) : null;
			JSONArray data = null != valObject ? valObject
					.optJSONArray("data") : null;
			// With null data the account list is not cleared, so courses from an earlier response
			// stay and are shown again. An empty "data" array does clear it, and the section is
			// then hidden.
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
					// optInt yields 0 when "courseid" is absent or not a number; optString yields
					// an empty string for missing text fields.
					course.setCourseId(jsonObject.optInt("courseid"));
					course.setCourseType(jsonObject.optString("coursetype"));
					course.setRemainderTime(jsonObject
							.optString("remaindertime"));
					course.setCourseName(jsonObject.optString("coursename"));
					course.setIsvideo(jsonObject.optString("isvideo"));// 是否是视频课
					course.setIsyearsquestion(jsonObject
							.optString("isyearsquestion"));// 是否有真题库
					App.getAccount(context).getAvailableCourses().add(course);
				}
			}
			if (App.getAccount(context).getAvailableCourses().size() > 0) {
				// The list view and a new adapter are set up on every non-empty response,
				// replacing any earlier adapter rather than notifying it.
				listAvailableCourse = (ListView) findViewById(R.id.list_available_course);
				listAvailableCourseAdapter = new ListCourseAdapter(context,
						0, App.getAccount(context).getAvailableCourses());
				listAvailableCourse.setAdapter(listAvailableCourseAdapter);
				lytAvailable.setVisibility(View.VISIBLE);
			} else {
				lytAvailable.setVisibility(View.GONE);
			}

			break;

		// Parsed the same way as the current-course branch, but the isvideo and isyearsquestion
		// fields are not copied for expired courses.
		case MYCOURSE_EXPIRED:
			jsonArray = json.optJSONArray("val");

			JSONObject expiredVal = null != jsonArray ? jsonArray
					.optJSONObject(0) : null;
			JSONArray expiredCourses = null != expiredVal ? expiredVal
					.optJSONArray("data") : null;
			if (null != expiredCourses) {
				int dataConut = expiredCourses.length();
				App.getAccount(context).getUnAvailableCourses().clear();
				for (int i = 0; i < dataConut; i++) {
					JSONObject jsonObject = expiredCourses.optJSONObject(i);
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
					App.getAccount(context).getUnAvailableCourses().add(course);
				}
			}

			if (App.getAccount(context).getUnAvailableCourses().size() > 0) {
				listUnAvailableCourse = (ListView) findViewById(R.id.list_unavailable_course);
				// Resource 1 here, versus 0 for current courses, selects the greyed colours in the
				// adapter.
				listUnAvailableCourseAdapter = new ListCourseAdapter(context,
						1, App.getAccount(context).getUnAvailableCourses());
				listUnAvailableCourse.setAdapter(listUnAvailableCourseAdapter);
				listUnAvailableCourse
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}

						});

				lytUnAvailable.setVisibility(View.VISIBLE);
			} else {
				lytUnAvailable.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Renders each course as its name and type, using rows inflated from item_my_course.
	 */
	public class ListCourseAdapter extends ArrayAdapter<Course> {

		/**
		 * Resource value given to the constructor. getView always inflates item_my_course itself,
		 * so there this number only picks the text colours: 0 gives a black title and dark grey
		 * type, and any other value gives lighter greys.
		 */
		int resId;

		public ListCourseAdapter(Context context, int resource,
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
			// Reuses a recycled row and its cached holder when the list supplies one, avoiding
			// repeated inflation and view lookups.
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

/*
 * Lists the account's expired courses. onCreate sets the layout and posts one request for expired
 * courses. onResponseOk rebuilds the account's unavailable-course list from the reply. It then
 * shows either that list or an empty-state label, whose text it sets itself.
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 过期課程
 * 
 */
public class MyCourseFragment2 extends BaseAct {
	
	private ListView listUnAvailableCourse;
	private ListCourseAdapter2 listUnAvailableCourseAdapter;

	/**
	 * Used both as the request's action id and as the adapter's colour flag; being nonzero, it
	 * selects the grey palette.
	 */
	private static final int MYCOURSE_EXPIRED = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_expiredcourse);
		App.registerActivity(this);
		getMyCourseExpired();
	}

	/**
	 * 获取过期课程列表
	 */
	public void getMyCourseExpired() {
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
		case MYCOURSE_EXPIRED:
			// Reads only the first element of "val" and its "data" array; if any level is missing,
			// nothing is parsed.
			jsonArray = json.optJSONArray("val");

			JSONObject expiredVal = null != jsonArray ? jsonArray
					.optJSONObject(0) : null;
			JSONArray expiredCourses = null != expiredVal ? expiredVal
					.optJSONArray("data") : null;
			// With null data the account's expired list is left as it was, so earlier results
			// still show. An empty "data" array clears it, and the empty label appears instead.
			if (null != expiredCourses) {
				int dataConut = expiredCourses.length();
				App.getAccount(context).getUnAvailableCourses().clear();
				for (int i = 0; i < dataConut; i++) {
					JSONObject jsonObject = expiredCourses.optJSONObject(i);
					Course course = new Course();
					// Only the base fields are copied; the video and question-bank flags are not
					// set for expired courses.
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
				// A new adapter is bound on every non-empty reply instead of notifying the old
				// one.
				listUnAvailableCourse = (ListView) findViewById(R.id.list_expired_course);
				listUnAvailableCourseAdapter = new ListCourseAdapter2(context,
						MYCOURSE_EXPIRED, App.getAccount(context).getUnAvailableCourses());
				listUnAvailableCourse.setAdapter(listUnAvailableCourseAdapter);
				listUnAvailableCourse
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}

						});

				findViewById(R.id.list_expired_course).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lbl_courses).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.list_expired_course).setVisibility(
						View.GONE);
				// Besides showing the label, the next statement sets its text to the
				// no-expired-courses message, overriding whatever the layout gave it.
				findViewById(R.id.lbl_courses).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.lbl_courses)).setText("暂无过期课程");
			}
			break;
		}

	}

	/**
	 * Row adapter for courses. getView always inflates item_my_course, and the resource value only
	 * chooses the colours: 0 for dark, any other value for grey.
	 */
	public class ListCourseAdapter2 extends ArrayAdapter<Course> {

		int resId;

		public ListCourseAdapter2(Context context, int resource,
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
			// A recycled row reuses the holder stored in its tag, so only new rows pay for
			// inflation and view lookups.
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

			// With MYCOURSE_EXPIRED (1) passed in, this test fails and the grey title and type
			// colours apply.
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

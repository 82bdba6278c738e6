/*
 * Runs the left sliding menu of the main screen. The menu lists the chosen exam's courses under a
 * header row, with bought courses first. Picking a course makes it the current course on MainAct's
 * home fragment and on App. It then rebuilds the home grid through onChange and saves the course
 * as JSON under "curCourse" in a per-user preferences file. onActivityCreated restores the exam,
 * the course list and the current course from that file, or fetches courses by category over HTTP,
 * and choosing another exam in SwitchClassAct fetches again. Logout posts to the server; a
 * successful reply opens the login screen, and a failed request or a network error ends every
 * activity and kills the process.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.LoginAct;
import cn.talnono.course.SwitchClassAct;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import cn.talnono.pc.ClassesListAct;
import cn.talnono.pc.ExamTypeListAct;
import cn.talnono.pc.MyCourseFragment1;
import cn.talnono.question.BaseFragment;
import cn.talnono.util.LogUtil;
import cn.talnono.util.SignatureUtil;
import app.util.AppKiller;
import cn.talnono.util.ViewHelper;
import app.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftSlidingMenuFragment extends BaseFragment
		implements OnClickListener, OnSharedPreferenceChangeListener {

	/**
	 * Action id given to post for the logout request; onResponseOk, onResponseFail and
	 * onResponseError match on it.
	 */
	private static final int REQ_LOGOUT = 3;
	/**
	 * Rows shown by listCourseAdapter. The adapter wraps this same list object, so
	 * refreshCourseList clears and refills it rather than replacing it.
	 */
	private List<Course> courseList = new ArrayList<Course>();
	/**
	 * Courses of the current exam category, parsed from a server reply or from the cached
	 * "courseList" JSON; refreshCourseList builds the menu rows from it.
	 */
	private List<Course> examCourseList = new ArrayList<Course>();
	private SharedPreferences preferences;
	private ListView listCourse;
	private ListCourseAdapter listCourseAdapter;
	/**
	 * Exam currently chosen, kept static; the header row shows its title and getcategory matches
	 * small classes against that title.
	 */
	public static Exam mExam;
	/**
	 * Snapshot of the account's available courses, taken each time refreshCourseList runs.
	 */
	List<Course> availableCourses;

	/**
	 * Request code for SwitchClassAct; onActivityResult handles the chosen exam under it.
	 */
	public static final int REQUEST_SWITCH_CLASS = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each row is inflated by ListCourseAdapter.getView, so only the list and the four menu
		// labels are wired here.
		View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		listCourse = (ListView) view.findViewById(R.id.course_list);
		// Only course rows (type 0) react to a tap; the header row (type 2) and type-1 rows fall
		// through without doing anything.
		listCourse.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {

				Course curCourse = (Course) parent.getItemAtPosition(position);

				if (curCourse.getType() == 0) {
					// A bought course is looked up in the account's available courses by id, so
					// the account's own copy becomes current, along with its video and past-paper
					// flags. showText false drops the first grid entry and hides the not-bought
					// panel.
					if (hasBuy(curCourse)) {
						for (int i = 0; i < App.getAccount(getActivity())
								.getAvailableCourses().size(); i++) {

							// The loop keeps going after a match, so if the account lists the same
							// id twice, each match is applied and the last one stays current.
							if (curCourse.getCourseId() == App
									.getAccount(getActivity())
									.getAvailableCourses().get(i).getCourseId()) {

								((MainAct) getActivity()).homeFragment.curCourse = App.getInstance().curCourse = App
										.getAccount(getActivity())
										.getAvailableCourses().get(i);
								((MainAct) getActivity()).homeFragment.lblTitle
										.setText(App.getAccount(getActivity())
												.getAvailableCourses().get(i)
												.getCourseName());
								// Redraws the menu so the selected icon and colour move to the new
								// current course.
								listCourseAdapter.notifyDataSetChanged();
								((MainAct) getActivity()).homeFragment.showText = false;
								((MainAct) getActivity()).showText = false;
								// onChange builds a new grid adapter, which is why
								// notifyDataSetChanged is called on saImageItems after it.
								onChange(App.getAccount(getActivity())
										.getAvailableCourses().get(i));
								((MainAct) getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
								((MainAct) getActivity()).leftSlidingMenu.showContent();
								// Saved so that the next onActivityCreated restores this course as
								// current.
								SharedPreferences.Editor localEditor = preferences
										.edit();
								com.google.gson.Gson localGson = new com.google.gson.Gson();
								localEditor.putString(
										"curCourse",
										localGson
												.toJson(App.getAccount(
														getActivity())
														.getAvailableCourses()
														.get(i), Course.class))
										.commit();

							}
						}
					} else {
						((MainAct) getActivity()).homeFragment.curCourse = App.getInstance().curCourse = curCourse;
						((MainAct) getActivity()).homeFragment.lblTitle
								.setText(curCourse.getCourseName());
						// Not bought: the tapped row itself becomes current and showText is true,
						// so the grid keeps its first entry and the buy panel is shown.
						listCourseAdapter.notifyDataSetChanged();
						((MainAct) getActivity()).homeFragment.showText = true;
						((MainAct) getActivity()).showText = true;
						onChange(curCourse);
						((MainAct) getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
						((MainAct) getActivity()).leftSlidingMenu.showContent();
						// Same persistence as the bought path, so an unbought course is also
						// restored on the next start.
						SharedPreferences.Editor localEditor = preferences
								.edit();
						com.google.gson.Gson localGson = new com.google.gson.Gson();
						localEditor.putString("curCourse",
								localGson.toJson(curCourse, Course.class))
								.commit();
					}

				}

			}
		});
		// The resource id 0 passed to the adapter is never used, because getView inflates its own
		// layouts.
		listCourseAdapter = new ListCourseAdapter(getActivity(), 0, courseList);
		listCourse.setAdapter(listCourseAdapter);

		// All four menu labels route to onClick, which dispatches on the view id.
		view.findViewById(R.id.lbl_person_center).setOnClickListener(this);
		view.findViewById(R.id.lbl_safe_exit).setOnClickListener(this);
		view.findViewById(R.id.lbl_software_set).setOnClickListener(this);

		view.findViewById(R.id.lbl_find_change).setOnClickListener(this);

		return view;
	}

	/**
	 * Posted by getcategory once buyId holds a matching small-class id.
	 */
	protected static final int GET_CATEGORY_SUCCESS = 0;
	public static final int QUIT_SUCCESS = 1;
	/**
	 * Set to true by onResponseOk after a successful logout reply.
	 */
	public static boolean quitflag = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CATEGORY_SUCCESS:
				// getcategory assigns buyId before it posts this message, so the value read here
				// is the one just found.
				getCourseCategory(buyId);
				break;
			case QUIT_SUCCESS:
				// Finishes every activity first, then kills the process.
				App.finishAllActivities();
				AppKiller.killApp();
				break;
			case 1000:
				showToast(String.valueOf(msg.obj));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Hook from BaseFragment. Every code, including unknown ones, ends all activities and kills
	 * the process; QUIT_SUCCESS and 1000 first show msg.obj as a toast.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case QUIT_SUCCESS:
			showToast(String.valueOf(msg.obj));
			App.finishAllActivities();
			AppKiller.killApp();
			break;
		case 1000:
			showToast(String.valueOf(msg.obj));
			App.finishAllActivities();
			AppKiller.killApp();
			break;
		default:
			App.finishAllActivities();
			AppKiller.killApp();
			break;
		}
	}

	/**
	 * Linear scan of the account's available courses by course id. Returns false when the list is
	 * empty; for example, id 12 against available ids [5, 12] returns true on the second entry.
	 */
	public boolean hasBuy(Course curCourse) {

		for (Course buyCourse : App.getAccount(getActivity())
				.getAvailableCourses()) {
			if (curCourse.getCourseId() == buyCourse.getCourseId())
				return true;
		}
		return false;
	}

	/**
	 * Preferences are per user: for example, uid 42 opens the file "user_42". The change listener
	 * registered here refetches courses when "mycourse" changes, and onDestroy removes it.
	 */
	@Override
	public void onActivityCreated(Bundle outState) {
		super.onActivityCreated(outState);
		String preferencesName = new StringBuilder("user_").append(
				App.getAccount(getActivity()).getUid()).toString();
		preferences = getActivity().getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);

		// There are three paths. With a stored exam and a cached list, the cache is parsed and the
		// menu refreshed. With a stored exam but no cache, courses are fetched. With no stored
		// exam, the menu is refreshed with only the header row.
		String localExamString = preferences.getString("default_exam", null);
		if (!TextUtils.isEmpty(localExamString)) {
			com.google.gson.Gson localGson = new com.google.gson.Gson();
			mExam = (Exam) localGson.fromJson(localExamString, Exam.class);
			String localCourseString = preferences.getString("courseList",
					null);
			if (!TextUtils.isEmpty(localCourseString)) {
				try {
					JSONArray courselistArray = new JSONArray(
							localCourseString);
					if (courselistArray != null
							&& courselistArray.length() > 0) {
						for (int i = 0; i < courselistArray.length(); i++) {
							Course course = new Course();
							JSONObject obj = courselistArray.optJSONObject(i);
							// Only categoryid, id and title are read from each cached object, so
							// other course flags such as isvideo are not set on these rows.
							course.setCategoryid(obj.optString("categoryid"));
							course.setCourseId(obj.optInt("id"));
							course.setCourseName(obj.optString("title"));
							examCourseList.add(course);
						}
						// Writes the same array back under the same key, then dismisses the host's
						// progress dialog.
						preferences.edit()
								.putString("courseList",
										courselistArray.toString()).commit();
						((BaseAct) getActivity()).dismissDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even after a JSON error, so the menu shows whatever courses were parsed
				// before the failure.
				refreshCourseList();

			} else {

				// The menu is refreshed in this request's response callback, not here.
				getCourseByCategory(mExam.getId());

			}
		} else {

			refreshCourseList();
		}

		// MyCourseFragment1.AvailableCouser, when set, overrides the stored current course; only
		// in that case is the result written back, because otherwise the stored value is
		// unchanged.
		String curCourseStr = preferences.getString("curCourse", null);
		try {
			if (!TextUtils.isEmpty(curCourseStr)) {
				com.google.gson.Gson localGson = new com.google.gson.Gson();
				Course curCourse = localGson.fromJson(curCourseStr,
						Course.class);
				if (MyCourseFragment1.AvailableCouser != null) {
					curCourse = MyCourseFragment1.AvailableCouser;
				}
				((MainAct) getActivity()).homeFragment.curCourse = App.getInstance().curCourse = curCourse;
				((MainAct) getActivity()).homeFragment.lblTitle
						.setText(curCourse.getCourseName());
				// Whether the course is bought decides showText, and so whether the grid has its
				// first entry and the buy panel.
				if (hasBuy(curCourse)) {
					((MainAct) getActivity()).homeFragment.showText = false;
					((MainAct) getActivity()).showText = false;
				} else {
					((MainAct) getActivity()).homeFragment.showText = true;
					((MainAct) getActivity()).showText = true;
				}

				onChange(curCourse);
				((MainAct) getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
				if (MyCourseFragment1.AvailableCouser != null) {
					listCourseAdapter.notifyDataSetChanged();
					SharedPreferences.Editor localEditor = preferences.edit();
					com.google.gson.Gson localGson2 = new com.google.gson.Gson();
					localEditor.putString("curCourse",
							localGson2.toJson(curCourse, Course.class)).commit();
				}
			} else if (MyCourseFragment1.AvailableCouser != null) {

				// No stored course but an override exists: the override is treated as bought
				// (showText false) without a hasBuy check.
				Course curCourse = MyCourseFragment1.AvailableCouser;
				((MainAct) getActivity()).homeFragment.curCourse = App.getInstance().curCourse = curCourse;
				((MainAct) getActivity()).homeFragment.lblTitle
						.setText(curCourse.getCourseName());
				((MainAct) getActivity()).homeFragment.showText = false;
				((MainAct) getActivity()).showText = false;

				onChange(curCourse);
				((MainAct) getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
				listCourseAdapter.notifyDataSetChanged();
				SharedPreferences.Editor localEditor = preferences.edit();
				com.google.gson.Gson localGson2 = new com.google.gson.Gson();
				localEditor
						.putString("curCourse",
								localGson2.toJson(curCourse, Course.class))
						.commit();
			}
		} catch (JsonSyntaxException e) {

			// A malformed stored "curCourse" is only logged; the home fragment keeps no restored
			// course.
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// preferences stays null if onActivityCreated never ran, so the unregister step is
		// skipped.
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled switch leaves mExam as it was.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_SWITCH_CLASS:
				// 请求切换类别
				mExam = (Exam) data.getSerializableExtra("exam");

				// mExam has already been overwritten with the extra. Only an exam with a non-empty
				// title is saved as "default_exam" and used to fetch its courses.
				if (mExam != null && !TextUtils.isEmpty(mExam.getTitle())) {
					SharedPreferences.Editor localEditor = preferences.edit();
					com.google.gson.Gson localGson = new com.google.gson.Gson();
					localEditor.putString("default_exam",
							localGson.toJson(mExam)).commit();
					getCourseByCategory(mExam.getId());
				}
				break;
			}

		}
	}

	/**
	 * Each call inflates a fresh view and ignores convertView. Type 0 is a course row, type 1 a
	 * fixed layout, and any other type the header showing the exam and its switch button.
	 */
	@SuppressLint("InflateParams")
	public class ListCourseAdapter extends ArrayAdapter<Course> {
		public ListCourseAdapter(Context context, int textViewResourceId,
				List<Course> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Course course = getItem(position);
			int itemType = course.getType();
			View view;

			if (itemType == 0) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.item_main_menu, null);
				TextView title = (TextView) view.findViewById(R.id.itemTitle);
				ImageView img = (ImageView) view.findViewById(R.id.itemImage);

				// Four states, from whether the row matches the home fragment's current course and
				// whether it is bought. Selection picks the selected icon, and bought picks the
				// selected text colour; for example, selected but unbought gets the default colour
				// with the selected icon.
				if (((MainAct) getActivity()).homeFragment.curCourse != null
						&& course.getCourseId() == ((MainAct) getActivity()).homeFragment.curCourse
								.getCourseId() && !hasBuy(course)) {
					// 选中，未购买
					title.setTextColor(getResources().getColor(
							R.color.menu_item_text_color_default));
					img.setImageResource(R.drawable.item_left_selected);
				} else if (((MainAct) getActivity()).homeFragment.curCourse != null
						&& course.getCourseId() == ((MainAct) getActivity()).homeFragment.curCourse
								.getCourseId()) {
					// 选中，已经购买
					title.setTextColor(getResources().getColor(
							R.color.menu_item_text_color_selected));
					img.setImageResource(R.drawable.item_left_selected);
				} else if (hasBuy(course)) {
					// 未选中，购买
					title.setTextColor(getResources().getColor(
							R.color.menu_item_text_color_selected));
					img.setImageResource(R.drawable.item_left_default);
				} else {
					// 未选中，未购买
					title.setTextColor(getResources().getColor(
							R.color.menu_item_text_color_default));
					img.setImageResource(R.drawable.item_left_default);
				}

				title.setText(course.getCourseName());
			} else if (itemType == 1) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.item_main_menu_1, null);
			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.item_main_menu_2, null);
				TextView lblParent = (TextView) view
						.findViewById(R.id.lbl_parent);
				ImageView imageSwitch = (ImageView) view
						.findViewById(R.id.image_switch);
				// With no exam chosen yet, the header shows a prompt instead of a title.
				if (mExam == null) {
					lblParent.setText("请选择要参加的考试");
				} else {
					lblParent.setText(mExam.getTitle());
				}
				// The switch button goes to onClick's image_switch case, which opens
				// SwitchClassAct.
				imageSwitch.setOnClickListener(LeftSlidingMenuFragment.this);
			}
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_switch:
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult under REQUEST_SWITCH_CLASS.
			startActivityForResult(new Intent(getActivity(),
							SwitchClassAct.class),
					REQUEST_SWITCH_CLASS);
			((MainAct) getActivity()).homeFragment.notClass
					.setVisibility(View.GONE);
			break;
		case R.id.lbl_person_center:
			((MainAct) getActivity()).leftSlidingMenu.showContent();
			((MainAct) getActivity()).getContextView(3);
			MainAct.mainflag = true;
			break;
		case R.id.lbl_find_change:
			// Started from the activity with request code 0, so the result goes to the activity's
			// onActivityResult, not to this fragment's.
			getActivity().startActivityForResult(
					new Intent(context, ExamTypeListAct.class).putExtra("type",
							0), 0);
			break;
		case R.id.lbl_software_set:
			((MainAct) getActivity()).leftSlidingMenu.showContent();
			((MainAct) getActivity()).getContextView(4);
			MainAct.mainflag = true;
			break;
		// On confirm, "login_state" in the default preferences is set to false before the server
		// call, so it stays cleared even if the request fails. The request carries the session id
		// plus the common signature parameters.
		case R.id.lbl_safe_exit:
			((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "确认退出？",
					getString(R.string.app_confirm),
					new BaseDialog.ButtonCallback() {

						@Override
						public void onButtonClick(int button, View v) {
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(LeftSlidingMenuFragment.this.context);
							preferences.edit().putBoolean("login_state", false)
									.commit();
							HashMap<String, String> logoutParams = new HashMap<String, String>();

							logoutParams.put("sessionid", App
									.getAccount(LeftSlidingMenuFragment.this.context)
									.getSessionid());
							logoutParams.putAll(SignatureUtil.getComMaps());
							post("http://api.exam-app.example/App/loginout.ashx",
									logoutParams, REQ_LOGOUT);

						}
					}, getString(R.string.app_cancel), null);
			break;
		default:
			break;
		}
	}

	/**
	 * A failed logout request still ends the app through the QUIT_SUCCESS message.
	 */
	protected void onResponseFail(int actionId) {
		super.onResponseFail(actionId);
		if (actionId == REQ_LOGOUT) {
			handler.obtainMessage(QUIT_SUCCESS).sendToTarget();
		}
	}

	@Override
	protected void onResponseError(int actionId) {
		super.onResponseError(actionId);
		if (actionId == REQ_LOGOUT) {
			handler.obtainMessage(QUIT_SUCCESS).sendToTarget();
		}

	}

	/**
	 * Shows a progress dialog and posts the category id; the reply is URL-decoded and then parsed.
	 * errcode 0 fills examCourseList and picks a current course. 40051 refreshes the session id,
	 * and any other code shows a toast. After any parsed or caught reply the dialog is closed and
	 * the menu rebuilt.
	 */
	private void getCourseByCategory(String categoryid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryid", categoryid);
		((BaseAct) getActivity()).showDialog(false);
		VolleyHttpUtil.post("http://api.exam-app.example/App/getcoursebycategory.ashx", map,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cleared first, so the list reflects only this reply; if parsing fails
						// partway, it holds only the courses read so far.
						examCourseList.clear();
						try {
							String jsonMe = URLDecoder.decode(response, "utf-8");
							LogUtil.i(this.getClass().getSimpleName(),
									"URLDecoder:" + jsonMe);
							JSONObject jsonObject = new JSONObject(jsonMe);
							int errcode = jsonObject.optInt("errcode");
							String errmsg = jsonObject.optString("errmsg");
							// -1 means no bought course was found and no matching account entry
							// yet.
							int buyIndex = -1;
							int courseItemIndex = -1;
							if (errcode == 0) {
								JSONArray courselistArray = jsonObject
										.optJSONArray("courselist");
								if (courselistArray != null) {

									for (int i = 0; i < courselistArray
											.length(); i++) {
										Course course = new Course();
										JSONObject obj = courselistArray
												.optJSONObject(i);
										course.setCategoryid(obj
												.optString("categoryid"));
										course.setCourseId(obj
												.optInt("id"));
										course.setCourseName(obj
												.optString("title"));
										examCourseList.add(course);
									}
									// 有已购买的课程则显示该课程，未购买则提示选择课程

									for (int i = 0; i < examCourseList
											.size(); i++) {
										if (hasBuy(examCourseList.get(i))) {
											buyIndex = i;
											break;
										}
									}
									if (buyIndex != -1) {
										// hasBuy already found this id among the available
										// courses, so this search always sets courseItemIndex.
										for (int i = 0; i < App
												.getAccount(getActivity())
												.getAvailableCourses()
												.size(); i++) {

											if (examCourseList
													.get(buyIndex)
													.getCourseId() == App
													.getAccount(
															getActivity())
													.getAvailableCourses()
													.get(i).getCourseId()) {
												courseItemIndex = i;
												break;
											}
										}

										((MainAct) getActivity()).homeFragment.lblTitle
												.setText(App.getAccount(
														getActivity())
														.getAvailableCourses()
														.get(courseItemIndex)
														.getCourseName());
										((MainAct) getActivity()).homeFragment.curCourse = App
												.getInstance().curCourse = App
												.getAccount(getActivity())
												.getAvailableCourses()
												.get(courseItemIndex);
										((MainAct) getActivity()).homeFragment.showText = false;
										((MainAct) getActivity()).showText = false;
										listCourseAdapter
												.notifyDataSetChanged();
										onChange(App
												.getAccount(getActivity())
												.getAvailableCourses()
												.get(courseItemIndex));
										((MainAct) getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
										// Saves the account's copy as current and caches the raw
										// course array for the next onActivityCreated.
										SharedPreferences.Editor localEditor = preferences
												.edit();
										com.google.gson.Gson localGson = new com.google.gson.Gson();

										localEditor
												.putString(
														"curCourse",
														localGson
																.toJson(App.getAccount(
																		getActivity())
																		.getAvailableCourses()
																		.get(courseItemIndex),
																		Course.class))
												.commit();
										preferences
												.edit()
												.putString(
														"courseList",
														courselistArray
																.toString())
												.commit();
									} else {
										((MainAct) getActivity()).homeFragment.showText = false;
										((MainAct) getActivity()).showText = false;
										((MainAct) getActivity()).homeFragment.lblTitle
												.setText("您尚未选择课程，请选择课程！");
										((MainAct) getActivity()).homeFragment.curCourse = null;
										// Per the SharedPreferences editor contract, putting null
										// removes the key, so a later onActivityCreated finds no
										// stored course.
										preferences
												.edit()
												.putString("curCourse",
														null).commit();
										// The list is cached anyway, and the sliding menu is then
										// opened so the user can choose a course.
										preferences
												.edit()
												.putString(
														"courseList",
														courselistArray
																.toString())
												.commit();
										((MainAct) getActivity()).leftSlidingMenu
												.showMenu();
									}

								} else {
									((BaseAct) getActivity()).handler.obtainMessage(
											1000, errmsg).sendToTarget();
								}
							} else if (40051 != errcode) {

								((BaseAct) getActivity()).handler.obtainMessage(
										1000, "获取课程为空")
										.sendToTarget();
							} else {
								// errcode 40051 calls refreshSessionId with the current session id
								// and shows no toast.
								refreshSessionId(App.getAccount(
										LeftSlidingMenuFragment.this.context)
										.getSessionid());
							}

						} catch (Exception e) {
							// Any exception, including a decoding failure, is shown as a toast
							// with its message.
							e.printStackTrace();
							((BaseAct) getActivity()).handler.obtainMessage(
									1000, e.getMessage()).sendToTarget();
						}
						((BaseAct) getActivity()).dismissDialog();
						// Rebuilds the menu rows from whatever examCourseList now holds.
						refreshCourseList();
					}

				}, new ErrorListener() {

					// On a network error only a toast and dismissing the dialog happen; the menu
					// is not rebuilt.
					@Override
					public void onErrorResponse(VolleyError error) {
						((BaseAct) getActivity()).handler.obtainMessage(1000,
								error.getMessage()).sendToTarget();
						((BaseAct) getActivity()).dismissDialog();
					}

				});

	}

	/**
	 * Builds the rows as the header, then the bought courses from examCourseList in order, then
	 * the rest. For example, [A, B, C] with only B bought gives [header, B, A, C].
	 */
	public void refreshCourseList() {
		courseList.clear();

		Course course;

		course = new Course();
		availableCourses = App.getAccount(getActivity()).getAvailableCourses();
		// An empty available list only changes the home title; the header and the category courses
		// are still listed.
		if (availableCourses.isEmpty()) {
			((MainAct) getActivity()).homeFragment.lblTitle
					.setText("您还没有购买课程");
		}
		// A blank Course of type 2 acts as the header row that getView draws with the exam title.
		course.setType(2);
		courseList.add(course);

		for (Course boughtCourse : examCourseList) {
			if (hasBuy(boughtCourse))
				courseList.add(boughtCourse);
		}
		for (Course course2 : examCourseList) {
			// Skips courses already added in the bought pass, so no course appears twice.
			if (!courseList.contains(course2))
				courseList.add(course2);
		}

		listCourseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		LogUtil.i(getClass().getSimpleName(),
				"onSharedPreferenceChanged, key is " + key);
		// Only the "mycourse" key reacts. It fetches page 1 with up to 100 entries; on errcode 0,
		// ViewHelper.getMyCourse is given the reply and the menu is rebuilt, and errors are only
		// logged.
		if ("mycourse".equals(key)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sessionid", App.getAccount(context).getSessionid());
			map.put("uid", App.getAccount(context).getUid());
			map.put("pagesize", "100");
			map.put("pagecurrent", "1");
			// The session id and uid come from the account on the fragment's context.
			VolleyHttpUtil.post("http://api2.exam-app.example/Api/mycourse.ashx", map, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						String jsonMe = URLDecoder.decode(response, "utf-8");
						JSONObject jsonObject = new JSONObject(jsonMe);
						int errcode = jsonObject.optInt("errcode");
						if (errcode == 0) {
							ViewHelper.getMyCourse(getActivity(), jsonObject);
							refreshCourseList();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			});
		}

	}

	/**
	 * Success of the logout request opens the login screen and sets quitflag. The QUIT_SUCCESS
	 * action id posts the message that ends the app.
	 */
	@Override
	protected void onResponseOk(JSONObject response, int actionId)
			throws Exception {
		super.onResponseOk(response, actionId);

		switch (actionId) {
		case REQ_LOGOUT:
			startActivity(new Intent(context, LoginAct.class));
			quitflag = true;
			break;
		case QUIT_SUCCESS:
			handler.obtainMessage(QUIT_SUCCESS).sendToTarget();
			break;
		}

	}

	/**
	 * Picks grid labels and icons from the course's isvideo and isyearsquestion flags. Both "yes"
	 * gives 9 entries, one "yes" gives 8, both "no" or both null gives 7. Any other combination
	 * keeps the previous arrays, and an exception such as a null course is logged with the arrays
	 * kept.
	 */
	@SuppressWarnings("deprecation")
	private void onChange(Course setCurCourse) {

		try {
			// 模块切换时的ui
			if ("yes".equals(setCurCourse.getIsvideo())
					&& "yes".equals(setCurCourse.getIsyearsquestion())) {
				((MainAct) getActivity()).homeFragment.texts = new String[] { "免费试用", "随手练一练",
						"章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题", "考前押题", "观看视频" };
				((MainAct) getActivity()).homeFragment.images = new int[] {
						R.drawable.main_menu_freepractice_selector,
						R.drawable.main_menu_practice_selector,
						R.drawable.main_menu_mode_selector,
						R.drawable.main_menu_self_test_selector,
						R.drawable.main_menu_question_selector,
						R.drawable.main_menu_simulation_test_selector,
						R.drawable.main_menu_test_selector,
						R.drawable.main_menu_inscribe_selector,
						R.drawable.main_menu_video_selector };

			} else if ("yes".equals(setCurCourse.getIsvideo())
					&& "no".equals(setCurCourse.getIsyearsquestion())) {
				((MainAct) getActivity()).homeFragment.texts = new String[] { "免费试用", "随手练一练",
						"章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题", "观看视频" };
				((MainAct) getActivity()).homeFragment.images = new int[] {
						R.drawable.main_menu_freepractice_selector,
						R.drawable.main_menu_practice_selector,
						R.drawable.main_menu_mode_selector,
						R.drawable.main_menu_self_test_selector,
						R.drawable.main_menu_question_selector,
						R.drawable.main_menu_simulation_test_selector,
						R.drawable.main_menu_inscribe_selector,
						R.drawable.main_menu_video_selector };

			} else if ("no".equals(setCurCourse.getIsvideo())
					&& "yes".equals(setCurCourse.getIsyearsquestion())) {
				((MainAct) getActivity()).homeFragment.texts = new String[] { "免费试用", "随手练一练",
						"章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题", "考前押题" };
				((MainAct) getActivity()).homeFragment.images = new int[] {
						R.drawable.main_menu_freepractice_selector,
						R.drawable.main_menu_practice_selector,
						R.drawable.main_menu_mode_selector,
						R.drawable.main_menu_self_test_selector,
						R.drawable.main_menu_question_selector,
						R.drawable.main_menu_simulation_test_selector,
						R.drawable.main_menu_test_selector,
						R.drawable.main_menu_inscribe_selector };

			} else if ("no".equals(setCurCourse.getIsvideo())
					&& "no".equals(setCurCourse.getIsyearsquestion())) {
				((MainAct) getActivity()).homeFragment.texts = new String[] { "免费试用", "随手练一练",
						"章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题" };
				((MainAct) getActivity()).homeFragment.images = new int[] {
						R.drawable.main_menu_freepractice_selector,
						R.drawable.main_menu_practice_selector,
						R.drawable.main_menu_mode_selector,
						R.drawable.main_menu_self_test_selector,
						R.drawable.main_menu_question_selector,
						R.drawable.main_menu_simulation_test_selector,
						R.drawable.main_menu_inscribe_selector };
			} else if (setCurCourse.getIsvideo() == null
					&& setCurCourse.getIsyearsquestion() == null) {
				((MainAct) getActivity()).homeFragment.texts = new String[] { "免费试用", "随手练一练",
						"章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题" };
				((MainAct) getActivity()).homeFragment.images = new int[] {
						R.drawable.main_menu_freepractice_selector,
						R.drawable.main_menu_practice_selector,
						R.drawable.main_menu_mode_selector,
						R.drawable.main_menu_self_test_selector,
						R.drawable.main_menu_question_selector,
						R.drawable.main_menu_simulation_test_selector,
						R.drawable.main_menu_inscribe_selector };
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** 生成动态数组，加入数据 **/
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		if (((MainAct) getActivity()).homeFragment.showText) {
			for (int i = 0; i < ((MainAct) getActivity()).homeFragment.texts.length; i++) {
				/** 在数组中存放数据 **/
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage",
						((MainAct) getActivity()).homeFragment.images[i]);
				map.put("itemText",
						((MainAct) getActivity()).homeFragment.texts[i]);
				lstImageItem.add(map);
			}
		} else {
			for (int i = 1; i < ((MainAct) getActivity()).homeFragment.texts.length; i++) {
				/** 在数组中存放数据 **/
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage",
						((MainAct) getActivity()).homeFragment.images[i]);
				map.put("itemText",
						((MainAct) getActivity()).homeFragment.texts[i]);
				lstImageItem.add(map);
			}
		}

		/**
		 * 数据源 ArrayList对应参数2
		 */
		((MainAct) getActivity()).homeFragment.saImageItems = new SimpleAdapter(
				context, lstImageItem, // 数据来源
				R.layout.item_homebtn,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.itemImage, R.id.itemText });
		((MainAct) getActivity()).homeFragment.gridView.setAdapter(((MainAct) getActivity()).homeFragment.saImageItems);

		// Not bought: the panel becomes visible and its buy button starts getcategory.
		if (((MainAct) getActivity()).homeFragment.showText) {
			((MainAct) getActivity()).homeFragment.notClass.setVisibility(View.VISIBLE);
			((MainAct) getActivity()).homeFragment.goBuy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reports the click to the event-trace call before the category request
					// starts.
					NBSEventTrace.onClickEvent(v);
					getcategory();
				}
			});

		} else {
			((MainAct) getActivity()).homeFragment.notClass.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the request through BaseFragment's post with action id 0, and also directly through
	 * VolleyHttpUtil with null parameters. Only the direct reply is parsed here: every small class
	 * of every big class is checked, and the id of one whose title equals mExam's title becomes
	 * buyId.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getcategory() {
		ArrayList reqParams = new ArrayList();

		post("http://api.exam-app.example/App/getcategory.ashx", reqParams, 0);

		VolleyHttpUtil.post("http://api.exam-app.example/App/getcategory.ashx", (HashMap<String, String>) null,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							String jsonMe = URLDecoder.decode(response, "utf-8");
							JSONObject jsonObject = new JSONObject(jsonMe);
							int errcode = jsonObject.optInt("errcode");
							if (errcode == 0) {
								JSONArray bigclassArray = jsonObject
										.optJSONArray("bigclass");
								if (bigclassArray != null
										&& bigclassArray.length() > 0) {

									// Reset before the search, so an id from an earlier tap is not
									// reused when nothing matches.
									buyId = null;
									for (int i = 0; i < bigclassArray.length(); i++) {
										Exam exam = new Exam();
										JSONObject bigclass = bigclassArray
												.optJSONObject(i);
										exam.setId(bigclass.optString("id"));
										exam.setTitle(bigclass
												.optString("title"));
										JSONArray smallclassArray = bigclass
												.optJSONArray("smallclass");
										if (smallclassArray != null
												&& smallclassArray.length() > 0) {
											for (int j = 0; j < smallclassArray
													.length(); j++) {
												JSONObject smallclass = smallclassArray
														.optJSONObject(j);
												if (smallclass
														.optString("title")
														.equals(LeftSlidingMenuFragment.mExam
																.getTitle())) {

													// The break leaves only the inner loop, so a later
													// big class with a matching title overwrites buyId;
													// the last match wins.
													buyId = smallclass
															.optString("id");
													break;
												}
											}
										}
									}
									// A match goes through the handler to getCourseCategory; no
									// match shows a toast.
									if (buyId != null) {
										handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
									} else {
										handler.obtainMessage(1000,
												"未找到对应的考试门类")
												.sendToTarget();
									}
								} else {
									handler.obtainMessage(1000,
											"获取考试门类为空")
											.sendToTarget();
								}
							}
						} catch (JSONException e) {
							// Parse failures are shown as a toast with the exception message.
							e.printStackTrace();
							handler.obtainMessage(1000, e.getMessage())
									.sendToTarget();
						} catch (Exception e) {

							e.printStackTrace();
							handler.obtainMessage(1000, e.getMessage())
									.sendToTarget();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; no toast appears.
						error.printStackTrace();

					}
				});

	}

	/**
	 * Written by getcategory and read by the handler's GET_CATEGORY_SUCCESS case.
	 */
	private String buyId;

	/**
	 * On errcode 0 with a non-empty course list, opens ClassesListAct and passes the whole reply
	 * JSON as the "exam" string extra. An empty list shows a toast, and other codes or failures
	 * are only logged.
	 */
	private void getCourseCategory(String categoryid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryid", categoryid);
		VolleyHttpUtil.post("http://api.exam-app.example/App/getcoursebycategory.ashx", map,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							String jsonMe = URLDecoder.decode(response, "utf-8");
							JSONObject jsonObject = new JSONObject(jsonMe);
							int errcode = jsonObject.optInt("errcode");
							if (errcode == 0) {
								JSONArray courselistArray = jsonObject
										.optJSONArray("courselist");
								if (courselistArray != null
										&& courselistArray.length() > 0) {
									Intent localIntent = new Intent(context,
											ClassesListAct.class);
									localIntent.putExtra("exam",
											jsonObject.toString());
									startActivity(localIntent);
								} else {

									showToast("暂无课程");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
	}
}

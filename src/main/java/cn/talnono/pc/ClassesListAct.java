/*
 * Lets the user pick at most one class package per course from exam data passed in the intent,
 * keeps a running total, and submits the choice as a purchase order. parseExamData turns the
 * "exam" JSON extra into Course objects that own their Classes packages; CourseAdapter lists the
 * courses and GridAdapter shows each course's packages. Taps on a package update the shared
 * selectedBuyPackages, keyMap and totalprice fields. The buy button sends those fields to the
 * server, and a successful reply reaches handleMessage, which opens BuyCourseActNew with the order
 * data.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Classes;
import cn.talnono.domain.ClassesWrapper;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseAct;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesListAct extends BaseAct {
	/**
	 * Selected packages keyed by "courseName(packageName)", the same key GridAdapter builds to
	 * decide highlight colour and to add or remove entries.
	 */
	private HashMap<String,Classes> selectedBuyPackages = new HashMap<String,Classes>();
	private static final int BUY_COURSE_SUCCESS = 0;
	private ListView listCourse;
	private TextView totalPriceView;
	private TextView btnDetail;
	/**
	 * Sum of getPrice() over the selected packages; GridAdapter adds or subtracts on every tap
	 * rather than recomputing it.
	 */
	private double totalprice = 0.0;
	
	/**
	 * Course id to that course's currently selected key; holding one key per course is what limits
	 * each course to a single package.
	 */
	private Map<Integer,String> keyMap = new HashMap<Integer, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initView();
		// Runs after initView because parseExamData looks up the list view from the layout that
		// initView sets.
		parseExamData();
	}

	private void initView() {
		setContentView(R.layout.activity_classes_list);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		btnDetail = (TextView) findViewById(R.id.btn_classes_detail);
		findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTrace.onClickEvent(v);
							// The dialog is shown before the check so that both the
							// empty-selection branch and the request callbacks can close it.
							showDialog(false);
							if(selectedBuyPackages.size()>0){
								Iterator<String> iterator = selectedBuyPackages.keySet().iterator();
								List<Classes> packages = new ArrayList<Classes>();
								while(iterator.hasNext()){
									packages.add(selectedBuyPackages.get(iterator.next()));
								}
								
								try {
									JSONObject params = new JSONObject();
									params.put("sessionid", App.getAccount(context).getSessionid());
									params.put("uid", App.getAccount(context).getUid());
									
									JSONArray list = new JSONArray();
									JSONObject item = null;
									// Course name, id and category come from the parent Course set
									// in parseExamData, so every package needs a non-null parent
									// here.
									for (Classes bp : packages) {
										item = new JSONObject();
										item.put("coursename", bp.getParent().getCourseName());
										item.put("courseid", bp.getParent().getCourseId());
										item.put("categoryid", bp.getParent().getCategoryid());
										item.put("coursetype", bp.getCoursetype());
										item.put("price", AppUtils.format2Decimals(bp.getPrice()));
										item.put("studytime", bp.getXueshi());
										list.put(item);
									}
									// The client-side total is sent alongside the items and is
									// formatted to two decimals like each item price.
									params.put("totalprice", AppUtils.format2Decimals(totalprice));
									params.put("list", list);
									
									VolleyHttpUtil.sendJsonBodyRequest("https://api.courses.example/Api/buycourse.ashx", params, new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject jsonObject) {
											int errcode = jsonObject.optInt("errcode");
											String errmsg = jsonObject.optString("errmsg");
											if(errcode == 0){
												// The response object rides as msg.obj so
												// handleMessage can read the order fields from it.
												handler.obtainMessage(BUY_COURSE_SUCCESS, jsonObject).sendToTarget();
											}else{
												// Any non-zero errcode shows the server's errmsg,
												// and the dialog is closed after either branch.
												showToast(errmsg);
											}
											dismissDialog();
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError volleyError) {
											// On a network error the dialog is closed and the
											// user sees a message.
											dismissDialog();
											showToast("网络错误，请稍后重试");
											volleyError.printStackTrace();
										}
									});
									
								} catch (JSONException e) {
									// A JSON error here leaves the dialog opened at the top of
									// this click.
									e.printStackTrace();
								}
							}else{
								showToast("你还没有选中任何班型");
								dismissDialog();
							}
						}
					});
		
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				Intent intent = new Intent(ClassesListAct.this, ClassesDetailAct.class);
				// Only the package values are passed on, wrapped in ClassesWrapper as the
				// "classesWrapper" extra.
				ArrayList<Classes> list = new ArrayList<Classes>(selectedBuyPackages.values());
				ClassesWrapper classesWrapper = new ClassesWrapper();
				classesWrapper.setList(list);
				intent.putExtra("classesWrapper", classesWrapper);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case BUY_COURSE_SUCCESS:{
				JSONObject jsonObject = (JSONObject) msg.obj;
				String orderguid = jsonObject.optString("orderguid");
				String orderid = jsonObject.optString("orderid");
				// optDouble yields NaN when "orderprice" is missing or not numeric.
				double orderprice = jsonObject.optDouble("orderprice");
				Intent intent = new Intent(context, BuyCourseActNew.class);
				intent.putExtra("orderguid", orderguid);
				intent.putExtra("orderid", orderid);
				intent.putExtra("orderprice", orderprice);
				
				// The selection is rebuilt as a list so it can be sent as one Serializable extra;
				// the order follows HashMap iteration, not tap order.
				Iterator<String> iterator = selectedBuyPackages.keySet().iterator();
				List<Classes> packages = new ArrayList<Classes>();
				while(iterator.hasNext()){
					packages.add(selectedBuyPackages.get(iterator.next()));
				}
				intent.putExtra("packages", (Serializable)packages);
				finish();
				startActivity(intent);
				finish();
				break;
			}

			default:
				break;
		}

		super.handleMessage(msg);
	}
	
	private void parseExamData() {
		// The extra must hold a JSON object string; a missing "courselist" array produces an empty
		// list rather than an error.
		String examStr = getIntent().getStringExtra("exam");
		try {
			JSONObject examObj = NBSJSONObjectInstrumentation.init(examStr);
			JSONArray courselistArray = examObj.optJSONArray("courselist");

			JSONObject courseObject = null;
			List<Course> courseList = new ArrayList<Course>();
			Course course = null;
			for (int i = 0; courselistArray != null && i < courselistArray.length(); i++) {
				course = new Course();
				courseObject = courselistArray.optJSONObject(i);
				course.setCategoryid(courseObject.optString("categoryid"));
				course.setCourseId(courseObject.optInt("id"));
				course.setCourseName(courseObject.optString("title"));
				JSONArray packageArray = courseObject.optJSONArray("package");
				// A missing or empty package array leaves the course's existing package list
				// untouched.
				if (packageArray != null && packageArray.length() > 0) {
					course.getPackages().clear();
					for (int j = 0; j < packageArray.length(); j++) {
						Classes bp = Classes.parse(packageArray.optJSONObject(j));
						// Each package is linked back to its course because the buy request and
						// GridAdapter's keys read course data through getParent().
						bp.setParent(course);
						course.getPackages().add(bp);
					}
				}
				courseList.add(course);
			}
			
			listCourse = (ListView) findViewById(R.id.list_course);
			// The adapter is attached only if parsing succeeds, so a JSON error leaves the list
			// without an adapter.
			listCourse.setAdapter(new CourseAdapter(context, courseList));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one checkbox row per course; checking it reveals that course's package grid.
	 */
	class CourseAdapter extends ArrayAdapter<Course> {
		/**
		 * Position to expanded state, filled with false for every position in the constructor so
		 * get() never returns null during getView.
		 */
		private HashMap<Integer, Boolean> checkedList = new HashMap<Integer, Boolean>();

		public CourseAdapter(Context context, List<Course> objects) {
			super(context, 0, objects);
			for (int i = 0; i < objects.size(); i++) {
				checkedList.put(i, false);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_course, null);
				holder = new ViewHolder();
				holder.checkTitle = (CheckBox) convertView.findViewById(R.id.check_title);
				holder.lytGridView = convertView.findViewById(R.id.lyt_gridView);
				holder.gridView = (GridView) convertView.findViewById(R.id.gridView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Course item = getItem(position);
			holder.checkTitle.setText(item.getCourseName());
			
			// GridView数据
			holder.gridView.setAdapter(new GridAdapter(context, item.getPackages()));
			// The listener is replaced before setChecked so that a recycled checkbox's old
			// listener cannot write this position's state under another position.
			holder.checkTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedList.put(position, isChecked);
					// Redrawing the list applies the new state to the grid's visibility below.
					notifyDataSetChanged();
				}
			});
			holder.checkTitle.setChecked(checkedList.get(position));
			holder.lytGridView.setVisibility(checkedList.get(position) ? View.VISIBLE : View.GONE);
			return convertView;
		}
		
		class ViewHolder {
			CheckBox checkTitle;
			View lytGridView;
			GridView gridView;
		}
	}
	
	/**
	 * Shows the packages of one course as tappable labels and applies the one-per-course selection
	 * rule.
	 */
	public class GridAdapter extends ArrayAdapter<Classes>{
		public GridAdapter(Context context, List<Classes> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TextView checkTitle;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_course_grid, null);
				checkTitle = (TextView) convertView.findViewById(R.id.check_title);
				convertView.setTag(checkTitle);
			} else {
				checkTitle = (TextView) convertView.getTag();
			}
			final Classes item = getItem(position);
			checkTitle.setText(item.getChnName());
			
			// Example: course "Math" with package "A" gives the key "Math(A)".
			final String key = item.getParent().getCourseName()+"("+item.getChnName()+")";
			// Selected packages are drawn in the blue colour and the rest in the normal colour.
			if(selectedBuyPackages.containsKey(key)){
				checkTitle.setTextColor(getResources().getColor(R.color.lbl_blue));
			}else{
				checkTitle.setTextColor(getResources().getColor(R.color.class_title_nor));
			}
			checkTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					// tempkey is this course's current selection, or null when nothing in the
					// course is selected.
					String tempkey = keyMap.get(item.getParent().getCourseId());
					// Example: Math A at 100 is selected (total 100). Tapping A again removes it
					// (total 0). Tapping B at 200 instead drops A, adds B and gives 200.
					if(TextUtils.equals(key, tempkey)){
						Classes tempClasses = selectedBuyPackages.remove(tempkey);
						totalprice -= tempClasses.getPrice();
						keyMap.remove(item.getParent().getCourseId());
					}else{
						if(selectedBuyPackages.containsKey(tempkey)){
							Classes tempClasses = selectedBuyPackages.remove(tempkey);
							totalprice -= tempClasses.getPrice();
						}
						selectedBuyPackages.put(key, item);
						
						keyMap.put(item.getParent().getCourseId(), key);
						totalprice += item.getPrice();
					}
					// The grid redraws its colours and the footer shows the new total as a plain
					// double.
					notifyDataSetChanged();
					totalPriceView.setText(String.valueOf(totalprice));
				}
			});
			return convertView;
		}
	}
}

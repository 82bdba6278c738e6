/*
 * Shows the exam points of one course node and lets the user mark each as mastered or not. The
 * list arrives as a Gson-encoded JSON extra and backs an ArrayAdapter. Tapping a row opens
 * KnowledgePointContentAct with request code 1, and tapping a row's icon posts the new state to
 * /markknowpoint_v2. A successful mark updates the item, adjusts masteredCount and sets this
 * activity's result with that count and nodeid. A result from the content screen updates the
 * item's sign and is passed on as this activity's result.
 */
package cn.talnono.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.CloudApiClient;
import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.ExaminationPoint;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.TitleHomeFragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KnowledgeExaminationPointAct extends BaseActivity {
	private Course course;
	/**
	 * Replaced in loadIntentExtras by the decoded list. The adapter holds this same list, so
	 * changes to its items show after notifyDataSetChanged.
	 */
	private List<ExaminationPoint> points = new ArrayList<>(); // 知识单元列表
	private ExaminationPoint currentPoint;

	/**
	 * Starts at 0 and is never set from the loaded list, so it counts the net number of points
	 * marked mastered while this screen is open.
	 */
	private int masteredCount = 0; // 已掌握的知识点数量

	private String title;
	private String point;
	private String nodeId;
	private String learnType;

	private ListView listView;
	private ExaminationPointAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		loadIntentExtras(getIntent());
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the one used when a row tap opens KnowledgePointContentAct. data
			// is read without a null check, so a RESULT_OK reply must carry an Intent.
			case 1:
				String mastervalue = data.getStringExtra("mastervalue");
				String kpid = data.getStringExtra("kpid");
				int count = listView.getAdapter().getCount();
				for (int i = 0; i < count; i++) {
					ExaminationPoint k = (ExaminationPoint) listView.getAdapter().getItem(i);
					// Rows are matched by kpid, and only the first match gets the returned sign.
					if (k.getKpid().equals(kpid)) {
						k.setSign(mastervalue);
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
						break;
					}
				}
				// Passes the content screen's result and extras on, replacing any result set
				// earlier by markKnowPoint. A "pos" extra also finishes this screen.
				setResult(resultCode, data);
				if (data.hasExtra("pos"))
					this.finish();
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops runnables still pending from the API callbacks, so no toast or list refresh runs
		// after the activity is destroyed.
		messageHandler.removeCallbacksAndMessages(null);
	}

	private void loadIntentExtras(Intent intent) {
		if (intent != null) {
			String json = intent.getStringExtra("ExaminationPoinlist");
			points = new Gson().fromJson(json, new TypeToken<List<ExaminationPoint>>() {
			}.getType());
			title = intent.getStringExtra("title");
			point = intent.getStringExtra("point");
			nodeId = intent.getStringExtra("nodeid");
			learnType = intent.getStringExtra("learnType");
			course = App.getInstance().course;
		}
	}

	private void initView() {
		setContentView(R.layout.activity_select_knowledge_unit);
		// The title bar is set only when the title extra is neither empty nor the text "null", and
		// it then shows the point extra.
		if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) { // 标题有可能为null字符
			TitleHomeFragment fragmentTitle = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
			fragmentTitle.setTitle(point);
		}
		listView = (ListView) findViewById(R.id.list_unit);
		adapter = new ExaminationPointAdapter(KnowledgeExaminationPointAct.this.appContext, R.layout.item_knowledgeexepoint, points);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				currentPoint = (ExaminationPoint) parent.getItemAtPosition(position);
				Intent intent = new Intent(KnowledgeExaminationPointAct.this.appContext, KnowledgePointContentAct.class);
				intent.putExtra("intro", currentPoint.getIntro());
				intent.putExtra("content", currentPoint.getContent());
				intent.putExtra("title", currentPoint.getDesc()); // 标题(描述)
				intent.putExtra("kpid", currentPoint.getKpid()); // 知识点id
				intent.putExtra("learningtimes", currentPoint.getLearningtimes());
				intent.putExtra("sign", currentPoint.getSign());
				// For an ArrayAdapter the row id equals its position, so pages are 1-based. The
				// third row sends "3", and countpage sends the list size.
				intent.putExtra("currentpage", id + 1 + ""); // 当前页
				intent.putExtra("countpage", points.size() + ""); // 总页数
				intent.putExtra("nodeid", nodeId);
				intent.putExtra("learnType", learnType);
				KnowledgeExaminationPointAct.this.startActivityForResult(intent, 1);
			}
		});
	}

	// listview adapter
	public class ExaminationPointAdapter extends ArrayAdapter<ExaminationPoint> {
		int resourceId;

		public ExaminationPointAdapter(Context context, int resource, List<ExaminationPoint> data) {
			super(context, resource, data);
			resourceId = resource;
		}

		class ViewHolder {
			ImageView falseIcon;
			ImageView trueIcon;
			TextView titleView;
			TextView learnCountView; // 学习次数
			TextView hotView;
		}

		/**
		 * Reuses the ViewHolder when a recycled view is passed in. Because rows are recycled, icon
		 * visibility and click listeners are set again for every item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(KnowledgeExaminationPointAct.this.appContext, R.layout.item_knowledgeexepoint, null);
				holder.titleView = (TextView) view.findViewById(R.id.knowledgeExe_lbl_title);
				holder.learnCountView = (TextView) view.findViewById(R.id.lblExe_test);
				holder.hotView = (TextView) view.findViewById(R.id.lblExe_hlod);
				holder.falseIcon = (ImageView) view.findViewById(R.id.itemExe_false);
				holder.trueIcon = (ImageView) view.findViewById(R.id.itemExe_true);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.trueIcon.setVisibility(View.VISIBLE);
			holder.falseIcon.setVisibility(View.INVISIBLE);
			final ExaminationPoint point = getItem(position);
			final String kpid = point.getKpid();
			holder.titleView.setText(point.getDesc().trim());

			// A master of "0" or "" means not mastered: the cross icon shows, and tapping it sends
			// typevalue "1". Any other value shows the tick, and tapping it sends "0".
			if (point.getMaster().equals("0") || point.getMaster().equals("")) {
				holder.trueIcon.setVisibility(View.INVISIBLE);
				holder.falseIcon.setVisibility(View.VISIBLE);
				holder.falseIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markKnowPoint(kpid, "1", "1", point);
					}
				});
			} else {
				holder.falseIcon.setVisibility(View.INVISIBLE);
				holder.trueIcon.setVisibility(View.VISIBLE);
				holder.trueIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markKnowPoint(kpid, "1", "0", point);
					}
				});
			}
			holder.learnCountView.setText("已学习" + point.getLearningtimes() + "次");

			// A sign of "0" hides the label. "1", "2" and "3" set its text to key point, difficult
			// point or not understood.
			if (point.getSign().equals("0")) {
				holder.hotView.setVisibility(View.GONE);
			} else {
				holder.hotView.setVisibility(View.VISIBLE);
			}
			if (point.getSign().equals("1")) {
				holder.hotView.setText("标记为重点");
			}
			if (point.getSign().equals("2")) {
				holder.hotView.setText("标记为难点");
			}
			if (point.getSign().equals("3")) {
				holder.hotView.setText("标记为不懂");
			}

			return view;
		}

		/**
		 * Sends the mastered state of a knowledge point to the server.
		 * 
		 * @param kpid
		 * @param type
		 * @param typeValue
		 * @param point
		 */
		public void markKnowPoint(final String kpid, final String type, final String typeValue, final ExaminationPoint point) {
			// getView always passes type "1", with typevalue as the requested state. nodeId and
			// the course's id go into every request. UI work in the callback is posted to
			// messageHandler, and a failure only dismisses the loading indicator.
			ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/markknowpoint_v2");
			apiRequest.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
			apiRequest.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
			apiRequest.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
			apiRequest.addParam("type", type, ParamPosition.BODY, false);
			apiRequest.addParam("typevalue", typeValue, ParamPosition.BODY, false);
			apiRequest.addParam("kpid", kpid, ParamPosition.BODY, false);
			apiRequest.addParam("nodeid", nodeId, ParamPosition.BODY, false);
			CloudApiClient.getInstance().sendRequest(apiRequest, new ApiCallback() {
				@Override
				public void onFailure(ApiRequest arg0, Exception arg1) {
					KnowledgeExaminationPointAct.this.dismissLoading();
				}

				@Override
				public void onResponse(ApiRequest request, ApiResponse response) {
					KnowledgeExaminationPointAct.this.dismissLoading();
					try {
						String result = CloudApiClient.readResponse(response, request);
						JSONObject jsonObject = new JSONObject(result);

						// Only errcode 0 changes local state. Other codes and parse errors leave
						// the item as it was.
						int errCode = jsonObject.optInt("errcode");
						if (errCode == 0) {
							if (typeValue.equals("0")) {
								// masteredCount moves only when the state really changes.
								// Unmarking a point already at "0" or "" leaves the count alone,
								// and marking an already mastered point does not count it twice.
								if (!point.getMaster().equals("0") && !point.getMaster().equals(""))
									masteredCount--;
								point.setMaster("0");
							} else { // 说明已掌握
								KnowledgeExaminationPointAct.this.messageHandler.post(new Runnable() {

									@Override
									public void run() {
										KnowledgeExaminationPointAct.this.showMessage("已掌握");
									}
								});

								if (point.getMaster().equals("0") || point.getMaster().equals(""))
									masteredCount++;
								point.setMaster("1");
							}

							// The result is set after every successful mark, so the caller gets
							// the latest count and nodeid unless a later onActivityResult replaces
							// it.
							Intent intent = new Intent();
							intent.putExtra("count", masteredCount);
							intent.putExtra("nodeid", nodeId);
							setResult(RESULT_OK, intent);
							KnowledgeExaminationPointAct.this.messageHandler.post(new Runnable() {

								@Override
								public void run() {
									ExaminationPointAdapter.this.notifyDataSetChanged();
								}
							});

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}

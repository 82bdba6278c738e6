/*
 * Lists the child nodes of one knowledge node, given as JSON in the launching intent, with each
 * node's point count and mastered count, and starts practice from there. Tapping a row fetches
 * that node's point list from /getknowpointlist and opens KnowledgeExaminationPointAct with
 * request code 1; onActivityResult then adds the returned count to that row's mastered figure. The
 * unit test label calls /getlastpaper and, when allowed, /loadnewpaper through requestApiWithCode,
 * whose JSON arrives in onJsonResult, which stores the paper on App and opens QuestionActNew.
 * Network callbacks post UI work to messageHandler, which onDestroy clears.
 */
package cn.talnono.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.ExaminationPoint;
import com.prisavan.bean.Knowledge;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.questionnew.QuestionActNew;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * Relies on BaseActivity for appContext, messageHandler, the loading and message helpers,
 * requestApiWithCode and the onJsonResult hook it overrides.
 */
public class KnowledgePointUnitSectionAct extends BaseActivity {

	private TextView unitTestText; // 单元考试
	private ListView unitListView; // 单元列表
	private KnowledgeAdapter adapter; // 单元适配器
	/**
	 * Parsed from the "Knowledgelist" extra; its child list is handed to the adapter as is, so
	 * onActivityResult edits these same Knowledge objects.
	 */
	private Knowledge rootKnowledge; // 顶级单元
	private Knowledge selectedKnowledge;
	/**
	 * Reused for every tap: cleared on each successful point-list response before being refilled.
	 */
	private List<ExaminationPoint> examinationPoints = new ArrayList<>();
	private String title;
	/**
	 * Shown in the header as raw text; a missing extra is null, and string concatenation then
	 * prints "null".
	 */
	private String chapterCount; // 小节数量
	private String pointCount; // 考点数量
	private Course course;
	/**
	 * Set once from the App course in loadIntentExtras and stays null if App holds no course; only
	 * loadKnowledgePoints reads it, while the paper requests read course directly.
	 */
	private String courseId;
	/**
	 * Sent to both paper endpoints and later parsed with Integer.valueOf in onJsonResult, so it
	 * has to be decimal integer text.
	 */
	private String unitId;
	private String knowledgeJson;
	private final int fixedType = 1;
	/**
	 * Passed on unchanged to KnowledgeExaminationPointAct.
	 */
	private String learnType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		// Must run before initViews, which reads rootKnowledge, title and the two counts.
		loadIntentExtras(getIntent());
		// 初始化页面
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops Runnables posted by network callbacks that have not run yet, so none reach the
		// views after the activity is gone.
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * With a null intent every field here stays null.
	 */
	private void loadIntentExtras(Intent intent) {
		if (intent != null) {
			learnType = intent.getStringExtra("learnType");
			knowledgeJson = intent.getStringExtra("Knowledgelist");
			title = intent.getStringExtra("title");
			pointCount = intent.getStringExtra("kpcount");
			chapterCount = intent.getStringExtra("chlidcount");
			rootKnowledge = new Gson().fromJson(knowledgeJson, Knowledge.class);
			unitId = intent.getStringExtra("unitid");
			course = App.getInstance().course;
			if (course != null) {
				courseId = String.valueOf(course.getCourseId());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in loadKnowledgePoints; cancelled
		// or other results are ignored.
		if (resultCode == RESULT_OK && requestCode == 1) {
			int count = data.getIntExtra("count", 0);
			String nodeid = data.getStringExtra("nodeid");
			// Linear scan for the first row whose node id equals the returned nodeid;
			// masterkpcount is stored as text, so it is parsed, increased and turned back into
			// text, e.g. "3" plus a count of 2 becomes "5", then the list is redrawn.
			int length = unitListView.getAdapter().getCount();
			for (int i = 0; i < length; i++) {
				Knowledge k = (Knowledge) unitListView.getAdapter().getItem(i);
				if (k.getNodeId().equals(nodeid)) {
					k.setMasterkpcount("" + (Integer.parseInt(k.getMasterkpcount()) + count));
					((BaseAdapter) unitListView.getAdapter()).notifyDataSetChanged();
					break;
				}
			}
			// Passes the same result on to whichever screen started this one.
			setResult(resultCode, data);
			// A "pos" extra also closes this screen, so the result continues further up the stack.
			if (data.hasExtra("pos")) {
				finish();
			}
		}
	}

	// 初始化界面
	private void initViews() {
		this.setContentView(R.layout.activity_select_knowledgepoint_unit);
		// An empty title or the literal text "null", in any case, leaves the title fragment
		// unchanged.
		if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
			TitleHomeFragment mTitleHomeFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
			mTitleHomeFragment.setTitle(title);
		}
		pointLeftText = (TextView) this.findViewById(R.id.point_left_txt);
		// For example a chapterCount of "5" shows as "共5节 " next to the point count label.
		pointLeftText.setText("共" + chapterCount + "节 ");
		pointRightText = (TextView) this.findViewById(R.id.point_right_txt);
		pointRightText.setText(" " + pointCount + "个考点");
		unitListView = (ListView) this.findViewById(R.id.list_unit);
		unitTestText = (TextView) this.findViewById(R.id.text_unit_test);
		unitTestText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLastPaper();
			}
		});
		// The adapter wraps the child list directly, so notifyDataSetChanged shows edits made to
		// those objects.
		adapter = new KnowledgeAdapter(appContext, R.layout.item_knowledgepoint, rootKnowledge.getChildlist());
		unitListView.setAdapter(adapter);
		unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedKnowledge = (Knowledge) parent.getItemAtPosition(position);
				loadKnowledgePoints(selectedKnowledge.getNodeId(), selectedKnowledge.getNodeName());

			}
		});
	}

	private void requestLastPaper() {
		// Type "2" asks for the latest paper of this unit; only a zero errcode can lead on to
		// loadNewPaper.
		ApiRequest api = new ApiRequest(HttpMethod.POST_FORM, "/getlastpaper");
		api.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		api.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		api.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
		api.addParam("unitid", unitId, ParamPosition.BODY, false);
		api.addParam("type", "2", ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(api, new ApiCallback() {

			@Override
			public void onResponse(ApiRequest api, ApiResponse resp) {
				dismissLoading();
				try {
					String responseJson = CloudApiClient.readResponse(resp, api);
					JSONObject jObject = new JSONObject(responseJson);
					// optInt gives 0 when errcode is absent, so a reply without it is handled as
					// success.
					int errorCode = jObject.optInt("errcode");
					String errorMessage = jObject.optString("errmsg");
					if (errorCode == 0) {
						// Both branches end in loadNewPaper when not skipped; a paperid of "0"
						// always loads, any other id loads only when
						// AppUtils.shouldSkipPrompt() returns false.
						if (jObject.optString("paperid").equals("0")) {
							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									loadNewPaper();
								}
							});
						} else {
							if (AppUtils.shouldSkipPrompt()) {
								return;
							} else {
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										loadNewPaper();
									}
								});
							}
						}
					}
				} catch (Exception e) {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							showMessageRes(R.string.unknown_json);
						}
					});
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiRequest api, Exception e) {
				dismissLoading();
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
		});
	}

	/**
	 * Requests a new paper of type "31" for this unit; the 1 passed to requestApiWithCode is the
	 * what value onJsonResult checks.
	 */
	private void loadNewPaper() {
		ApiRequest api = new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
		api.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		api.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		api.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
		api.addParam("videosource", "aly", ParamPosition.BODY, false);
		api.addParam("unitid", unitId, ParamPosition.BODY, false);
		api.addParam("type", "31", ParamPosition.BODY, false);
		requestApiWithCode(api, "javaapi", 1);
	}

	/**
	 * Assigned in initViews to the two header labels for section and point counts.
	 */
	private TextView pointLeftText;
	private TextView pointRightText;

	// 加载考点
	private void loadKnowledgePoints(final String nodeId, final String point) {
		showLoadingMessage("页面加载中.....");
		ApiRequest api = new ApiRequest(HttpMethod.POST_FORM, "/getknowpointlist");
		api.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		api.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		api.addParam("courseid", courseId, ParamPosition.BODY, false);
		api.addParam("nodeid", nodeId, ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(api, new ApiCallback() {

			@Override
			public void onResponse(ApiRequest api, ApiResponse resp) {
				dismissLoading();
				try {
					String responseJson = CloudApiClient.readResponse(resp, api);
					JSONObject jObject = new JSONObject(responseJson);
					int errorCode = jObject.optInt("errcode");
					final String errorMessage = jObject.optString("errmsg");
					if (errorCode == 0) {
						examinationPoints.clear();
						JSONArray jsonArray = jObject.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							String knowledgeJson = jsonArray.optJSONObject(i).toString();
							if (jsonArray.optJSONObject(i).optString("kpid") != null) {
								// For one particular node id, entries whose desc is "本章导学" or "前言"
								// are left out; for every other node all entries are kept.
								if (!(nodeId.equals("CE49DDE20B8D05DB") && jsonArray.optJSONObject(i).optString("desc").equals("本章导学"))
										&& !(nodeId.equals("CE49DDE20B8D05DB") && jsonArray.optJSONObject(i).optString("desc").equals("前言"))) {
									examinationPoints.add(new Gson().fromJson(knowledgeJson, ExaminationPoint.class));
								}
							}

						}
						Intent intent = new Intent(appContext, KnowledgeExaminationPointAct.class);
						// The filtered list is sent back out as JSON, and request code 1 routes
						// the result to onActivityResult.
						intent.putExtra("ExaminationPoinlist", new Gson().toJson(examinationPoints).toString());
						intent.putExtra("title", title);
						intent.putExtra("point", point);
						intent.putExtra("nodeid", nodeId);
						intent.putExtra("learnType", learnType);
						startActivityForResult(intent, 1);
						dismissLoading();
					} else {
						// A nonzero errcode shows the server's errmsg text.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showMessage(errorMessage);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// Parse failures here show no_data, unlike requestLastPaper, which
							// shows unknown_json.
							showMessageRes(R.string.no_data);
						}
					});
				}
			}

			@Override
			public void onFailure(ApiRequest api, Exception e) {
				dismissLoading();
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
				dismissLoading();
			}
		});

	}

	@Override
	protected void onJsonResult(org.json.JSONObject jbase, int what) {
		// Only the reply to loadNewPaper, sent with what 1, is handled.
		if (what == 1) {
			try {
				final String message = jbase.optString("errmsg");
				// 初始化试卷
				App app = App.getInstance();
				// The parsed paper replaces App's previous one even when it is null or has no
				// questions.
				TestPaperNew testPaper = TestPaperNew.parse(jbase);
				app.testPaper = testPaper;
				// The question screen opens only when the paper has at least one question;
				// otherwise the server's errmsg is shown.
				if (testPaper != null && testPaper.getQuestionList().size() > 0) {
					// 跳转到答题界面
					Intent intent = new Intent(appContext, QuestionActNew.class);
					intent.putExtra("isAnalysisMode", false);
					intent.putExtra("learnType", "31");
					// A Unit carrying only this unit id is placed on App alongside the paper
					// before QuestionActNew starts.
					Unit unit = new Unit();
					unit.setUnitid(Integer.valueOf(unitId));
					App.getInstance().unit = unit;
					startActivity(intent);
				} else {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							showMessage(message);
						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						showMessageRes(R.string.unknown_json);
					}
				});
			}
		}
	}

	public class KnowledgeAdapter extends ArrayAdapter<Knowledge> {
		public KnowledgeAdapter(Context context, int resource, List<Knowledge> list) {
			super(context, resource, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled: a new row is inflated only when none is offered, and its three
			// labels are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(appContext, R.layout.item_knowledgepoint, null);
				holder.titleLabel = (TextView) convertView.findViewById(R.id.knowledge_lbl_title);
				holder.testLabel = (TextView) convertView.findViewById(R.id.lbl_test);
				holder.masteryLabel = (TextView) convertView.findViewById(R.id.lbl_hlod);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Knowledge knowledge = getItem(position);
			holder.titleLabel.setText(knowledge.getNodeName().trim());
			holder.testLabel.setText("考点" + knowledge.getKpcount() + "个");
			// For a masterkpcount of "2" and kpcount of "7" the text is "2/7"; the span covers
			// only the characters of the mastered count, so multi-digit counts are colored in full
			// while "/7" keeps the default color.
			SpannableString masterLabel = new SpannableString(knowledge.getMasterkpcount() + "/" + knowledge.getKpcount());
			CharacterStyle style = new ForegroundColorSpan(getResources().getColor(R.color.g3880e6));
			masterLabel.setSpan(style, 0, knowledge.getMasterkpcount().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.masteryLabel.setText(masterLabel);
			return convertView;
		}

		class ViewHolder {
			TextView titleLabel;
			TextView testLabel;
			TextView masteryLabel;
		}
	}

}

/*
 * Shows the answer report for a finished test paper and lets the user open its questions in
 * analysis mode. On creation it reads the paper type ("learnType") and paper id from the intent,
 * then sends one of four backend requests chosen by that type. The response is parsed into a
 * TestPaperNew, and refreshReportView is posted through messageHandler to fill the progress
 * circle, the counts and the numbered question grid. Before QuestionActNew is started, the paper
 * is stored in the App singleton, which is how that screen receives it. A second list offers the
 * other units or knowledge points, without the current one. For type "133", a sign-in control
 * replaces the submit button.
 */
package cn.talnono.questionnew;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.Rules.Checks;
import com.prisavan.bean.Knowledge;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseActivity;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.pc.SignAct;
import cn.talnono.question.KnowledgePointUnitAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.CircleProgressReportView;
import com.prisavan.view.ReportGridView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.KnowledgeAdapter;
import adapter.UnitSelectAdapter;
import app.net.CloudApiClient;
import app.util.AppUtils;

/**
 * Also receives the user's subquestion choice from SubquestionSelectDialog through
 * onSubquestionSelected.
 */
public class ReportActNew extends BaseActivity implements View.OnClickListener, SubquestionSelectDialog.SubquestionSelectListener {
	private ListView unitListView;
	private ReportGridView gridView;
	private ReportActNew.QuestionGridAdapter gridAdapter;
	private Unit unit;
	/**
	 * Static, so the value set by another screen is shared by every instance. initView reads it to
	 * choose between a knowledge-point list and a unit list.
	 */
	public static boolean isKnowledgeMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadData runs before initView, so for most types the report request is sent before the
		// layout is inflated. The month-exam ("46") request is started at the end of initView
		// instead.
		super.onCreate(savedInstanceState);
		loadData();
		initView();
	}

	// 试卷
	private TestPaperNew testPaper;
	private TextView clockText;
	private View submitButton;
	private View clockView;
	private CircleProgressReportView progressView;
	private String paperId;
	private String learnType;

	/**
	 * Each loader returns without sending anything when App has no course, which leaves the report
	 * empty.
	 */
	private void loadData() {
		App.registerActivity(this);

		learnType = getIntent().getStringExtra("learnType");
		unit = App.getInstance().unit;
		paperId = getIntent().getStringExtra("reportPaperId");
		// TextUtils.equals accepts null, so a missing extra falls through to loadRecordPaper. For
		// example, "133" goes to loadDayExamPaper, "293" to loadStudyRecordPaper, and "7" or null
		// to loadRecordPaper.
		if (TextUtils.equals(learnType, "46")) {
			// 月考的试卷详情在 initView 中加载
		} else if (TextUtils.equals(learnType, "133")) {
			loadDayExamPaper(paperId);
		} else if (TextUtils.equals(learnType, "293")) {
			loadStudyRecordPaper(paperId);
		} else {
			loadRecordPaper(paperId);
		}
	}

	private void initView() {
		this.setContentView(R.layout.activity_question_reportnew);

		progressView = (CircleProgressReportView) findViewById(R.id.report_circle_progress_view);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.view_error_explain).setOnClickListener(this);
		findViewById(R.id.view_all_explain).setOnClickListener(this);
		findViewById(R.id.lay_toact_show_error).setOnClickListener(this);
		gridView = (ReportGridView) findViewById(R.id.reportGridView);
		gridAdapter = new ReportActNew.QuestionGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the paper's question list directly. This is valid
				// because the grid has no cells until testPaper is set.
				QuestionNew qn = testPaper.getQuestionList().get(position);
				// Struct 2 questions carry a subquestion list (see the grid adapter), so the user
				// picks one in the dialog. Its callback then reaches openQuestion through
				// onSubquestionSelected.
				if (qn.getStruct() == 2) {
					SubquestionSelectDialog dlg = new SubquestionSelectDialog(ReportActNew.this, qn, false, true);
					dlg.currentPosition = position;
					dlg.setListener(ReportActNew.this);
					dlg.show();
				} else {
					// Must be set before startActivity, because the paper travels through the App
					// singleton and not the intent.
					App.getInstance().testPaper = testPaper;

					Intent intent = new Intent(ReportActNew.this, QuestionActNew.class);
					intent.putExtra("isAnalysisMode", true);
					intent.putExtra("learnType", learnType);// 试卷类型
					intent.putExtra("question_index", position);
					intent.putExtra("subquestion_index", 0);
					startActivity(intent);
				}
			}
		});

		unitListView = (ListView) findViewById(R.id.listView_activity_question_report);
		unitListView.setFocusable(false);
		BaseAdapter adapter;// 选择单元界面的adapter
		if (isKnowledgeMode) {// 是否是知识单元模式
			// The list is copied so that removing the selected entry leaves
			// KnowledgePointUnitAct's list unchanged. The copy holds the same Knowledge objects,
			// which the identity search below relies on.
			List<Knowledge> knowledgeList = new ArrayList<Knowledge>(KnowledgePointUnitAct.getKnowledgeList());// 获取所有知识列表
			if (!knowledgeList.isEmpty()) {
				// remove uses equals. If the selected entry is not in the list, nothing is
				// removed.
				knowledgeList.remove(KnowledgePointUnitAct.getSelectedKnowledge());// 移除选择知识单元界面所选中知识
			}
			adapter = new KnowledgeAdapter(appContext, R.layout.item_select_unit, knowledgeList);
		} else {
			List<Unit> unitList = new ArrayList<Unit>(SelectUnitAct.getUnits());// 获取所有单元列表
			if (!unitList.isEmpty()) {
				unitList.remove(App.getInstance().unit);// 移除选择单元界面的所选中单元
			}
			adapter = new UnitSelectAdapter(this, R.layout.item_select_unit, unitList, true);// 每一项绑定Unit对象
		}

		View practiceView = findViewById(R.id.layoutPractice_activity_question_report);// 选择其他练习单元（知识点）
		// The section is hidden when nothing is left to offer, for example when there was only one
		// unit and it is the current one.
		if (adapter.isEmpty()) {
			practiceView.setVisibility(View.GONE);
		} else {
			practiceView.setVisibility(View.VISIBLE);
			unitListView.setAdapter(adapter);

			unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 为 "其他练习" 中列表每一项绑定事件
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object obj = parent.getItemAtPosition(position);
					// Choosing a unit reopens SelectUnitAct for that unit id and closes this
					// report.
					if (obj instanceof Unit) {// 章节列表
						Integer pos = Integer.valueOf(0);
						Integer unitId = ((Unit) obj).getUnitid();
						Intent intent = new Intent(appContext, SelectUnitAct.class);
						intent.putExtra("unitid", unitId);
						startActivity(intent);
						finish();
					} else if (obj instanceof Knowledge) {
						Knowledge knowledge = (Knowledge) obj;
						int pos = 0;
						// The position is found by reference identity (==) in the original list,
						// which works because the adapter copy holds the same objects. If no match
						// is found, pos stays 0.
						for (int i = 0; i < KnowledgePointUnitAct.getKnowledgeList().size(); i++) {
							Knowledge temp = KnowledgePointUnitAct.getKnowledgeList().get(i);
							if (knowledge == temp) {
								pos = i;
								break;
							}
						}
						Intent intent = new Intent(appContext, KnowledgePointUnitAct.class);
						intent.putExtra("pos", pos);
						startActivity(intent);
						finish();
					}
				}
			});
		}

		// 月考报告在此加载试卷详情
		if (TextUtils.equals(learnType, "46")) {
			// Only the month-exam type loads from here. Its callback writes testPaper itself
			// instead of going through onJsonResult.
			loadPaperDetail();
		}

		submitButton = findViewById(R.id.btn_submit);
		clockView = findViewById(R.id.clock_view);
		clockText = (TextView) findViewById(R.id.textview_clock);
		// 日模考显示打卡签到，隐藏提交按钮
		if (TextUtils.equals("133", learnType)) {
			// The day-exam report has no submit action. The clock view is shown so the user can
			// sign in.
			submitButton.setVisibility(View.GONE);
			clockView.setVisibility(View.VISIBLE);

			// course may be null here for learnType "133", so it is checked before the sign-in
			// state is read.
			if (App.getInstance().course != null && App.getInstance().course.getIsSignIn() == 1) {
				clockText.setText("已签到");
			} else {
				clockText.setText("打卡签到");
			}
		} else {
			submitButton.setVisibility(View.VISIBLE);
			clockView.setVisibility(View.GONE);
		}
		// The listener is attached for every type, but the view is only visible for "133".
		clockView.setOnClickListener(this);
	}

	// 刷新答题报告界面中每一个控件（刷新数据）
	private void refreshReportView() {
		// When Checks.isNotExcluded accepts the type, the circle shows accuracy as a percentage;
		// otherwise it shows a score.
		if (Checks.isNotExcluded(this.learnType)) {
			// 显示正确率
			progressView.setmTextType("正确率");
			// The text must be numeric once "%" is removed, or Float.valueOf throws. For example,
			// "85%" becomes "85" and animates to 85 with the label "85". An empty value is shown
			// as 0.
			String accuracy = testPaper.getCurrentaccuracy()
									   .replace("%", "");
			if (TextUtils.isEmpty(accuracy)) {
				accuracy = "0";
			}
			progressView.startAnimation(
					Math.round(Float.valueOf(accuracy)), "%",
					accuracy);
		} else {
			// 显示分数
			progressView.setmTextType("分数");
			String score = testPaper.getCurrentaccuracy()
									 .replace("%", "");
			if (TextUtils.isEmpty(score)) {
				score = "0";
			}
			// In score mode the animation uses the rounded value from getCurrentaccuracy, while
			// the label adds the studied subject score. For example, "60" with 12.5 animates to 60
			// and labels AppUtils.formatNumber(72.5).
			double scorePrefix = testPaper.getStudyedSubjectScore();
			double scoreSum = Double.valueOf(score) + scorePrefix;
			progressView.startAnimation(Math.round(Float.valueOf(score)),
					"分", AppUtils.formatNumber(scoreSum));
		}
		progressView.setFocusable(true);
		progressView.setFocusableInTouchMode(true);
		progressView.requestFocus();

		((TextView) (this.findViewById(R.id.lyt_question_time))).setText(AppUtils.formatDuration((int) testPaper.getWastetime()));
		// The status map supplies the "totalnum", "rightnum" and "wrongnum" counts shown in the
		// labels below.
		Map<String, Integer> status = testPaper.getStudyedStatus();
		((TextView) this.findViewById(R.id.lbl_right_number)).setText(status.get("totalnum") + "道");
		// Makes the grid read getCount again now that testPaper is set, so the question cells
		// appear.
		gridAdapter.notifyDataSetChanged();
		((TextView) this.findViewById(R.id.unit_name)).setText(testPaper.getUnitname());
		StringBuffer handtime = new StringBuffer();
		handtime.append(testPaper.getHandintime());
		((TextView) this.findViewById(R.id.submit_time)).setText(handtime.toString());
		((TextView) this.findViewById(R.id.lbl_right_error_number)).setText("答对" + status.get("rightnum") + "道 错误" + status.get("wrongnum")
				+ "道");
	}

	// 加载月考试卷详情
	private void loadPaperDetail() {
		if (App.getInstance().course == null)
			return;
		// Month-exam detail. The paper is stored in both this field and App, and any UI change is
		// posted through messageHandler.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/monthexam/getpaperdetail");

		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", "" + App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
		request.addParam("type", learnType, ParamPosition.BODY, false);
		request.addParam("paperid", paperId, ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				e.printStackTrace();
				messageHandler.post(new Runnable() {
					public void run() {
						showMessage("答题报告获取失败");
					}
				});

			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				JSONObject json;
				try {
					String json_string = CloudApiClient.readResponse(response, request);
					json = new JSONObject(json_string);
					final int errcode = json.optInt("errcode");
					final String errmsg = json.optString("errmsg");
					// A non-zero errcode shows the server's errmsg and leaves the previous report
					// in place.
					if (errcode == 0) {
						testPaper = App.getInstance().testPaper = TestPaperNew.parse(json);
						messageHandler.post(new Runnable() {
							public void run() {
								refreshReportView();
							}
						});
					} else {
						messageHandler.post(new Runnable() {
							public void run() {
								showMessage(errmsg);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.post(new Runnable() {
						public void run() {
							showMessage("答题报告获取失败");
						}
					});
				}
			}
		});
	}

	// 获取答题卡信息
	private void loadRecordPaper(String papeId) {
		if (App.getInstance().course == null)
			return;
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/loadrecordpaper");

		request.addParam("sessionid", App.getAccount(this.appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
		request.addParam("paperid", papeId, ParamPosition.BODY, false);
		request.addParam("type", learnType, ParamPosition.BODY, false);
		request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, unit), ParamPosition.BODY, false);
		request.addParam("videosource", "aly", ParamPosition.BODY, false);

		requestApiWithCode(request, "javaapi", 1);
	}

	private void loadStudyRecordPaper(String papeId) {
		if (App.getInstance().course == null) {
			return;
		}

		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/study/loadrecordpaper");

		request.addParam("sessionid", App.getAccount(this.appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(this.appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
		request.addParam("paperid", papeId, ParamPosition.BODY, false);
		request.addParam("type", learnType, ParamPosition.BODY, false);
		request.addParam("unitid", Checks.getUnitIdOrDefault(learnType, this.unit), ParamPosition.BODY, false);
		// The "market" value is the integer meta-data from the app manifest. If the package lookup
		// fails, the request is still sent without it.
		try {
			request.addParam("market",
					String.valueOf(this.getPackageManager()
										   .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA)
										   .metaData
										   .getInt("BANGKAO_CHANNEL")),
					ParamPosition.BODY, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		requestApiWithCode(request, "ytkapi", 1);
	}

	// 日模考答案报告详情
	private void loadDayExamPaper(String paperId) {
		// Like the other loads, no request is sent when there is no course.
		if (App.getInstance().course == null)
			return;
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/dayexam/getpaperdetail");

		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("paperid", paperId, ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("courseid", "" + App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
		request.addParam("type", "133", ParamPosition.BODY, false);

		requestApiWithCode(request, "javaapi", 1);
	}

	@Override
	protected void onRequestFinished(int requestCode) {
		// Request code 1 belongs to the report loaders, so the failure text is shown for any of
		// them.
		if (requestCode == 1) {
			messageHandler.post(new Runnable() {
				public void run() {
					showMessage("答题报告获取失败");
				}
			});
		}

	}

	@Override
	protected void onRequestError(int requestCode) {
		if (requestCode == 1) {
			messageHandler.post(new Runnable() {
				public void run() {
					showMessage("答题报告获取失败");
				}
			});
		}
	}

	@Override
	protected void onJsonResult(JSONObject object, int requestCode) {
		// Unlike loadPaperDetail, this path does not set App's paper. That happens later in
		// openQuestion or in the grid click.
		if (requestCode == 1) {
			try {
				testPaper = TestPaperNew.parse(object);
				messageHandler.post(new Runnable() {
					public void run() {
						refreshReportView();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				messageHandler.post(new Runnable() {
					public void run() {
						showMessage("答题报告获取失败");
					}
				});
			}
		}
	}

	/**
	 * wrongQuestion chooses between the full paper and a paper of only its wrong questions. Both
	 * of them reach QuestionActNew through App. The buttons pass -1 for both indexes, while the
	 * subquestion dialog passes real ones.
	 */
	private void openQuestion(boolean wrongQuestion, int question_index, int subquestion_index) {

		if (wrongQuestion) {
			TestPaperNew wrongPaper = null;
			if (testPaper != null) {
				wrongPaper = testPaper.getWrongQuestionPaper();
			}
			// With no loaded paper, or no wrong questions, a message is shown and nothing opens.
			if (wrongPaper == null || (wrongPaper.getQuestionList().size() <= 0)) {
				this.showMessage("该试卷没有错题");
				return;
			}
			App.getInstance().testPaper = wrongPaper;
		} else {
			if (testPaper == null) {
				return;
			}
			App.getInstance().testPaper = testPaper;
		}
		Intent intent = new Intent(this, QuestionActNew.class);
		intent.putExtra("isAnalysisMode", true);
		intent.putExtra("learnType", learnType);// 试卷类型
		intent.putExtra("question_index", question_index);
		intent.putExtra("subquestion_index", subquestion_index);
		startActivity(intent);
	}

	public void onClick(View v) {
		// view_error_explain and lay_toact_show_error both open the wrong-only paper.
		int i = v.getId();
		if (i == R.id.title_bar_menu_btn) {
			finish();
		} else if (i == R.id.view_all_explain) {
			openQuestion(false, -1, -1);
		} else if (i == R.id.view_error_explain || i == R.id.lay_toact_show_error) {
			openQuestion(true, -1, -1);
		} else if (i == R.id.clock_view) {
			signIn();

		}

	}

	/**
	 * 日模考签到
	 */
	private void signIn() {
		if (App.getInstance().course == null)
			return;
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/usersignin");

		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);

		showLoading(false);
		CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				e.printStackTrace();

			}

			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				JSONObject json;
				try {
					String json_string = CloudApiClient.readResponse(response, request);
					json = new JSONObject(json_string);
					final int errcode = json.optInt("errcode");
					final String errmsg = json.optString("errmsg");

					if (errcode == 0) {
						startActivityForResult(new Intent(ReportActNew.this.appContext,
								SignAct.class), 111);
					} else {
						// The cancel button has no callback, so declining only closes the dialog.
						showAlertDialogWithCancel("提示", errmsg, "立即购买", new BaseDialog.ButtonCallback() {
							public void onButtonClick(int buttonId, View clickView) {
								DefaultCommodityFetcher d = new DefaultCommodityFetcher(ReportActNew.this);
								d.fetchDefaultCommodity(null);
							}
						}, "残忍拒绝", null);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onSubquestionSelected(int qsIndex, int subqsIndex) {
		openQuestion(false, qsIndex, subqsIndex);
	}

	/**
	 * Each cell is a numbered circle whose colours and background reflect how the question was
	 * answered. Graded questions also get a score label.
	 */
	public class QuestionGridAdapter extends BaseAdapter {

		public Object getItem(int position) {
			return getQidAt(position);
		}

		public int getCount() {
			if (testPaper == null)
				return 0;
			return testPaper.getQuestionList().size();
		}

		public String getQidAt(int index) {
			if (testPaper == null)
				return "";
			return testPaper.getQuestionList().get(index).getQid();
		}

		/**
		 * The shown number is position + 1, so the first cell reads "1".
		 */
		public long getItemId(int index) {
			if (testPaper == null)
				return 0;
			return index + 1;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(appContext).inflate(R.layout.item_select_question_gridnew, null);
				holder.numberView = (TextView) view.findViewById(R.id.ItemText);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.numberView.setText("" + getItemId(position));
			// Cells are recycled, so the score label is hidden on every bind. Without this, a
			// score from an earlier item could remain visible.
			view.findViewById(R.id.report_item_record).setVisibility(View.GONE);
			int ri = Color.TRANSPARENT;
			// g1 is the text colour for unanswered cells, and r1 (white) is used for answered
			// ones.
			int g1 = getResources().getColor(R.color.g3880e6), r1 = getResources().getColor(R.color.white);
			// Safe to index here because getView is only called when getCount is above zero, which
			// needs testPaper.
			QuestionNew qn = testPaper.getQuestionList().get(position);
			boolean marked = false;
			boolean checked_status = false;
			double totalscore=0;
			// For struct 2, subquestions with isright 0 are skipped and any other value counts as
			// answered; a value of 3 also adds its score. For example, isright [0, 3, 1] with
			// score 5 on the second gives checked and marked, and the label is formatNumber(5.0)
			// with "分".
			if (qn.getStruct() == 2) {
				for (QuestionNew q : qn.getSubquestionList()) {
					if(q.getIsright()==0){
						continue;
					}
					if(q.getIsright()==3){
						totalscore+=q.getScore();
						marked=true;
					}
					checked_status = true;
				}
				if (!checked_status) {
					ri = g1;
					holder.numberView.setTextColor(ri);
					holder.numberView.setBackgroundResource(R.drawable.circle_question_noanswer);
				} else {
					ri = r1;
					holder.numberView.setTextColor(ri);
					holder.numberView.setBackgroundResource(R.drawable.circle_groupobj_question);
					if(marked){
						TextView score = (TextView) view.findViewById(R.id.report_item_record);
						score.setText(AppUtils.formatNumber(totalscore)+"分");
						((TextView) view.findViewById(R.id.report_item_record)).setVisibility(View.VISIBLE);
					}

				}
			} else {
				// Engine modes 1 to 3 use a right or wrong style: isright 1 is right, and any
				// non-zero value other than 1 is wrong. Mode 4 shows the question's score once
				// answered. Any other mode is drawn as unanswered.
				switch (qn.getEnginemode()) {
				case 1:
				case 2:
				case 3:
					if (qn.getIsright() == 0) {
						ri = g1;
						holder.numberView.setTextColor(ri);
						holder.numberView.setBackgroundResource(R.drawable.circle_question_noanswer);
					} else if (qn.getIsright() == 1) {
						ri = r1;
						holder.numberView.setTextColor(ri);
						holder.numberView.setBackgroundResource(R.drawable.circle_question_right);
					} else {
						ri = r1;
						holder.numberView.setTextColor(ri);
						holder.numberView.setBackgroundResource(R.drawable.circle_question_wrong);
					}
					break;
				case 4:
					if (qn.getIsright() == 0) {
						ri = g1;
						holder.numberView.setTextColor(ri);
						holder.numberView.setBackgroundResource(R.drawable.circle_question_noanswer);
					} else {
						ri = r1;
						holder.numberView.setTextColor(ri);
						holder.numberView.setBackgroundResource(R.drawable.circle_subject_question_answer);
						TextView score = (TextView) view.findViewById(R.id.report_item_record);
						score.setText(AppUtils.formatNumber(qn.getScore())+"分");
						((TextView) view.findViewById(R.id.report_item_record)).setVisibility(View.VISIBLE);
					}
					break;
				default:
					ri = g1;
					holder.numberView.setTextColor(ri);
					holder.numberView.setBackgroundResource(R.drawable.circle_question_noanswer);
				}
			}
			return view;
		}

		/**
		 * Caches only the number view. The score label is looked up on each bind.
		 */
		class ViewHolder {
			TextView numberView;
		}
	}
}

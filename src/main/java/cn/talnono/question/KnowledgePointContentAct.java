/*
 * Shows one knowledge point's intro and content, lets the learner start practice, retry wrong
 * questions or mark the point, and reports study time while the screen is visible. Launch data
 * comes from intent extras and the course from the App singleton; initViews renders them and wires
 * the buttons. Each button builds a form POST and sends it through requestApiWithCode with a
 * request code, and onJsonResult switches on that code: 0 and 1 store the parsed paper in App and
 * open QuestionActNew, 2 updates the mark label and sets the activity result. A StudyLogger timer
 * runs reportTask from onCreate until onDestroy and is paused and resumed with the activity.
 */
package cn.talnono.question;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.main.BaseActivity;
import cn.talnono.pic.RichTextLoader;
import cn.talnono.questionnew.QuestionActNew;
import cn.talnono.view.ModelDialogPopup;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StudyLogger;

/**
 * 知识点内容详情
 */
public class KnowledgePointContentAct extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Launch values copied from intent extras; all stay strings and are shown or sent unchanged.
	 * sign holds the current mark code, "0" for none and "1" to "3" for the three labels.
	 */
	private String intro, content, title, kpid, nodeId, learningTimes, sign;
	private Drawable background = null;
	private SharedPreferences prefs;
	private final int mode = 1;
	private TextView contentView, introView;
	private View introLayout, solutionLayout;
	private String currentPage, countPage;
	private Course course;
	/**
	 * Mark code chosen in the popup ("0" clears, "1" to "3" pick a label); it is set before the
	 * request so the response handler knows which label to show.
	 */
	private String markValue;
	ModelDialogPopup markPopup;
	private StudyLogger timeReporter;
	private String learnType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		timeReporter = new StudyLogger(appContext);
		readIntentExtras(getIntent());
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// initViews runs after readIntentExtras because it reads title, sign, learningTimes, intro
		// and content to fill the layout.
		initViews();
		// 定时向服务端发送学习时间心跳，来记录学习时长
		timeReporter.startTimer(reportTask);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (timeReporter != null && !timeReporter.getEnabled()) { // 当前界面恢复，需要recorder继续跟踪使用情况
			timeReporter.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timeReporter != null && timeReporter.getEnabled()) { // 当前界面被覆盖，需要recorder暂停跟踪使用情况
			timeReporter.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeReporter != null) {
			// cancelTimer is called here so the reportTask heartbeats stop together with the
			// screen.
			timeReporter.cancelTimer();
		}
		// 及时清除未执行的异步任务
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
	}

	private void readIntentExtras(Intent intent) {
		// With no intent every extra stays null, and so does the course.
		if (intent != null) {
			// The course is taken from the App singleton, not from the intent; if it is null,
			// practice loading and marking do nothing and heartbeats are skipped.
			course = App.getInstance().course;
			content = intent.getStringExtra("content");
			intro = intent.getStringExtra("intro");
			title = intent.getStringExtra("title");
			kpid = intent.getStringExtra("kpid");
			nodeId = intent.getStringExtra("nodeid");
			learningTimes = intent.getStringExtra("learningtimes");
			sign = intent.getStringExtra("sign");
			currentPage = intent.getStringExtra("currentpage");
			countPage = intent.getStringExtra("countpage");
			learnType = intent.getStringExtra("learnType");
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_knowledge_point_content);
		introLayout = findViewById(R.id.introduce_act_knowledge_point_content);
		solutionLayout = findViewById(R.id.solution_act_knowledge_point_content);
		introView = (TextView) findViewById(R.id.knowledintro);
		contentView = (TextView) findViewById(R.id.content);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText(title);
		((TextView) findViewById(R.id.knowledstudent)).setText("已学习"
				+ learningTimes + "次");
		// sign "0" hides the mark label and any other value shows it; "1", "2" and "3" then choose
		// its text, while another value shows the label with the layout's own text.
		if (sign.equals("0") == true) {
			((TextView) findViewById(R.id.knowledhold)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.knowledhold))
					.setVisibility(View.VISIBLE);
		}
		if (sign.equals("1") == true) {
			((TextView) findViewById(R.id.knowledhold)).setText("标记为重点");
		}
		if (sign.equals("2") == true) {
			((TextView) findViewById(R.id.knowledhold)).setText("标记为难点");
		}
		if (sign.equals("3") == true) {
			((TextView) findViewById(R.id.knowledhold)).setText("标记为不懂");
		}
		((TextView) findViewById(R.id.knowledcount)).setText(currentPage);
		((TextView) findViewById(R.id.knowledcount1)).setText(countPage);
		findViewById(R.id.bkw_point_night3);
		// Intro and content sections keep their layout state unless their text is non-empty;
		// RichTextLoader then renders the rich text into the matching view.
		if (!TextUtils.isEmpty(intro)) {
			introLayout.setVisibility(View.VISIBLE);
			introView.setVisibility(View.VISIBLE);
			new RichTextLoader(KnowledgePointContentAct.this, introView,
					intro, false);
		}
		if (!TextUtils.isEmpty(content)) {
			solutionLayout.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			new RichTextLoader(KnowledgePointContentAct.this, contentView,
					content, false);
		}
		// 开始刷题
		findViewById(R.id.shuati).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadQuestionPaper();
			}
		});
		// 错题重练
		findViewById(R.id.cuoti).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWrongQuestionPaper();
			}
		});
		// 标记知识点
		findViewById(R.id.biaoji).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap; markClickListener dismisses it through the
				// markPopup field, so that field must be set before any popup item is clicked.
				markPopup = new ModelDialogPopup(
						KnowledgePointContentAct.this, markClickListener);
				markPopup.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		}
	}

	private void loadQuestionPaper() {
		// 开始刷题（加载问卷）
		if (course == null) {
			return;
		}
		// Asks for a paper for this knowledge point: kpid is sent with fixed unitid, type and
		// videosource values, and request code 0x1 routes the reply to case 1 of onJsonResult.
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
		apiRequest.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
				false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		apiRequest.addParam("courseid", String.valueOf(course.getCourseId()),
				ParamPosition.BODY, false);
		apiRequest.addParam("unitid", "-3", ParamPosition.BODY, false);
		apiRequest.addParam("type", "17", ParamPosition.BODY, false);
		apiRequest.addParam("kpid", kpid, ParamPosition.BODY, false);
		apiRequest.addParam("videosource", "aly", ParamPosition.BODY, false);
		requestApiWithCode(apiRequest, "javaapi", 0x1);
	}

	/**
	 * 标记知识点
	 */
	private void markKnowledgePoint(String type, String typeValue) {
		if (course == null) {
			return;
		}
		// type is always "2" from markClickListener and typevalue carries the mark code; the
		// request goes to the "api" target instead of "javaapi", and code 0x2 routes the reply to
		// case 2.
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/markknowpoint_v2");
		apiRequest.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
				false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		apiRequest.addParam("courseid", String.valueOf(course.getCourseId()),
				ParamPosition.BODY, false);
		apiRequest.addParam("type", type, ParamPosition.BODY, false);
		apiRequest
				.addParam("typevalue", typeValue, ParamPosition.BODY, false);
		apiRequest.addParam("kpid", kpid, ParamPosition.BODY, false);
		apiRequest.addParam("nodeid", nodeId, ParamPosition.BODY, false);
		requestApiWithCode(apiRequest, "api", 0x2);
	}

	/**
	 * 错题重练
	 */
	private void loadWrongQuestionPaper() {
		// 错题重练 （加载问卷）
		if (course == null) {
			return;
		}
		// Same endpoint as loadQuestionPaper but with type "7", questionnumber "0" and no kpid;
		// request code 0 routes the reply to case 0.
		ApiRequest apiRequest = new ApiRequest(HttpMethod.POST_FORM, "/loadnewpaper");
		apiRequest.addParam("sessionid",
				App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
				false);
		apiRequest.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		apiRequest.addParam("courseid", String.valueOf(course.getCourseId()),
				ParamPosition.BODY, false);
		apiRequest.addParam("unitid", "-3", ParamPosition.BODY, false);
		apiRequest.addParam("type", "7", ParamPosition.BODY, false);
		apiRequest.addParam("videosource", "aly", ParamPosition.BODY, false);
		apiRequest.addParam("questionnumber", "0", ParamPosition.BODY, false);
		requestApiWithCode(apiRequest, "javaapi", 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (background != null) {
			Bitmap bm = ((BitmapDrawable) background).getBitmap();
			if (!bm.isRecycled()) {
				bm.recycle();
				System.gc();
			}
		}

		finish();
	}

	@Override
	protected void onJsonResult(JSONObject json, int requestCode) {
		// The request code passed to requestApiWithCode picks the branch; UI work is posted
		// through messageHandler rather than done directly here.
		switch (requestCode) {
		case 0: // 错题重练（加载问卷）
			try {
				final String errMsg = json.optString("errmsg");
				final App app = App.getInstance();
				// The parsed paper is left on the App singleton and App.unit is cleared before
				// QuestionActNew starts; only the learnType extra ("7" here, "17" in case 1)
				// differs between the two paper branches.
				app.testPaper = TestPaperNew.parse(json);
				// A null paper or one with no questions shows the server's errmsg instead of
				// opening the question screen.
				if (app.testPaper != null && app.testPaper.getQuestionList().size() > 0) {
					Intent intent = new Intent(appContext, QuestionActNew.class);
					intent.putExtra("isAnalysisMode", false);
					intent.putExtra("learnType", "7");
					app.unit = null;
					startActivity(intent);
				} else {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
                            showMessage(errMsg);
						}
					});
				}
			} catch (JSONException e) {
				// A parse failure shows the generic unknown_json message instead of the server
				// text.
				e.printStackTrace();
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
                        showMessageRes(R.string.unknown_json);
					}
				});
			}
			break;
		case 1: // 开始刷题（加载问卷）
			try {
				App app = App.getInstance();
				app.testPaper = TestPaperNew.parse(json);
				final String errMsg = json.optString("errmsg");
				if (app.testPaper != null && app.testPaper.getQuestionList().size() > 0) {
					Intent intent = new Intent(appContext, QuestionActNew.class);
					intent.putExtra("isAnalysisMode", false);
					intent.putExtra("learnType", "17");
					app.unit = null;
					startActivity(intent);
				} else {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
                            showMessage(errMsg);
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
			break;
		case 2: // 标记知识点/取消标记标记知识点
			// optInt yields 0 when errcode is absent, so such a reply also counts as success; any
			// other code is dropped without a message.
			if (json.optInt("errcode") == 0) {
				Intent intent = new Intent();
				intent.putExtra("kpid", kpid);
				intent.putExtra("mastervalue", markValue);
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						// Mirrors the label logic in initViews, but with the new markValue, read
						// when the runnable runs.
						if (markValue.equals("0")) {
							((TextView) findViewById(R.id.knowledhold))
									.setVisibility(View.GONE);
						} else {
							((TextView) findViewById(R.id.knowledhold))
									.setVisibility(View.VISIBLE);
						}
						if (markValue.equals("1")) {
							((TextView) findViewById(R.id.knowledhold))
									.setText("标记为重点");
						}
						if (markValue.equals("2")) {
							((TextView) findViewById(R.id.knowledhold))
									.setText("标记为难点");
						}
						if (markValue.equals("3")) {
							((TextView) findViewById(R.id.knowledhold))
									.setText("标记为不懂");
						}
						showMessage("标记成功");
					}
				});
				// The result carries kpid and mastervalue so the caller can update its copy of
				// this point's mark; it is set again on each successful mark.
				setResult(RESULT_OK, intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A RESULT_OK reply for request 0x1 is passed up unchanged and this screen closes.
		if (resultCode == RESULT_OK && requestCode == 0x1) {
			setResult(resultCode, intent);
			finish();
		}
	}

	/**
	 * 标记知识点
	 */
	private View.OnClickListener markClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first so the popup closes whichever item was tapped, including one that
			// matches no branch below.
			markPopup.dismiss();
			int i = v.getId();
			if (i == R.id.title_important) {
				// markValue is set before the request because the response handler reads it; for
				// example, tapping title_difficulty stores "2" and sends type "2" with typevalue
				// "2".
				markValue = "1";
				markKnowledgePoint("2", "1");
			} else if (i == R.id.title_difficulty) {
				markValue = "2";
				markKnowledgePoint("2", "2");
			} else if (i == R.id.title_no) {
				markValue = "3";
				markKnowledgePoint("2", "3");
			} else if (i == R.id.title_cancelmark) {
				markValue = "0";
				markKnowledgePoint("2", "0");
			}
		}
	};
	/**
	 * Built at construction, so it already exists when onCreate hands it to startTimer. Each run
	 * sends one heartbeat with the course id and kpid, and does nothing when kpid is empty or the
	 * course is null.
	 */
	private TimerTask reportTask = new TimerTask() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(kpid)) {
				return;
			}
			if (course == null) {
				return;
			}
			if (TextUtils.isEmpty("" + course.getCourseId())) {
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("courseid", String.valueOf(course.getCourseId()));
			timeReporter.reportPractice(params, kpid);
		}
	};

}

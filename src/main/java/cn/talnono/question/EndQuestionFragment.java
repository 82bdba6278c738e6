/*
 * Shows the closing answer sheet for the test paper kept in App's singleton, and drives both
 * hand-in and save-for-later from it. A grid lists the question numbers and enables the cells of
 * unanswered questions; tapping a cell posts its position to QuestionAct's handler and goes back.
 * Handing in runs endStudy and then openReport, which either calls handIn at once or first opens
 * ScoreSubjectAct and calls handIn on its OK result. handIn posts the paper as REQUEST_HAND_IN,
 * and onResponseOk then opens ReportAct; in practice mode handIn skips the request and reaches
 * ReportAct through HAND_IN_SUCCESS in handleMessage. The testPaper field is set in onCreateView,
 * so the request methods depend on that having run first.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import app.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EndQuestionFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Post task id for continueStudy; onResponseOk uses it to tell a save-for-later reply from
	 * REQUEST_HAND_IN and only finishes the activity.
	 */
	private final static int REQUEST_CONTINUE = 3;

	private TestPaper testPaper;
	private TextView btnSubmit;
	private TextView btnContinue;

	/**
	 * HAND_IN_SUCCESS is a handler message code, REQUEST_HAND_IN a post task id and
	 * REQUEST_SCORE_SUBJECT an activity request code, and each must stay distinct within the
	 * switch that reads it.
	 */
	public final static int HAND_IN_SUCCESS = 0;
	public final static int REQUEST_HAND_IN = 1;
	public final static int REQUEST_SCORE_SUBJECT = 2;

	public static EndQuestionFragment newInstance(Bundle bundle) {
		EndQuestionFragment fragment = new EndQuestionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_question, null);
		// Captures the shared paper once; the methods that use this field work on this reference,
		// while isPracticeMode, endStudy and the click checks read App directly.
		testPaper = App.getInstance().testPaper;
		initView(view);
		return view;
	}

	private void initView(View v) {
		v.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);

		TextView tvTitle = (TextView) v.findViewById(R.id.test_title);
		tvTitle.setText(testPaper.getUnitname());

		v.findViewById(R.id.submit_layout1).setVisibility(View.GONE);
		v.findViewById(R.id.submit_layout2).setVisibility(View.VISIBLE);

		GridView gridView = (GridView) v.findViewById(R.id.select_grid_view);
		// A transparent selector means tapping a cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0x0));
		gridView.setAdapter(new GridAdapter(App.getInstance().testPaper));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Sends what 0 with arg1 set to the tapped position, which is 0-based, so the cell
			// labelled "1" sends 0; the fragment then backs out.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((QuestionAct) getActivity()).handler.obtainMessage(
						0, position, -1)
						.sendToTarget();
				getActivity().onBackPressed();
			}
		});

		btnSubmit = (TextView) v.findViewById(R.id.handinpaper);
		btnSubmit.setOnClickListener(this);
		btnContinue = (TextView) v.findViewById(R.id.btn_handinpaper_continue);
		btnContinue.setOnClickListener(this);

		// learnType "2" marks practice mode; here only the button label changes, and the different
		// hand-in path is in handIn and handleMessage.
		if(isPracticeMode()){
			btnSubmit.setText("查看结果");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Sent by handIn in practice mode; opens the report with this fragment's arguments and
		// closes the question activity without a server round-trip.
		case HAND_IN_SUCCESS:
			((QuestionAct) getActivity()).CastTime();
			startActivity(new Intent(getActivity(), ReportAct.class)
					.putExtras(getArguments()));
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			getActivity().onBackPressed();
			break;
		case R.id.btn_handinpaper_continue:
			// When every question is answered, continuing is refused with a toast and no request
			// is sent.
			if (App.getInstance().testPaper.isAllAnswerd()) {
				showToast("题目已答完，无法继续学习");
			} else {
				((BaseAct) getActivity()).showAlertDialog(
						getString(R.string.app_alert), "确定下次继续学习吗？", "确定",
						new BaseDialog.ButtonCallback() {
							// Confirming stops the timer through CastTime and clears countable
							// before posting state "2"; cancelling leaves the answer sheet.
							@Override
							public void onButtonClick(int button, View v) {
								((QuestionAct) getActivity()).CastTime();
								((QuestionAct) getActivity()).countable = false;
								continueStudy();
							}
						}, getString(R.string.app_cancel),
						new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int button, View v) {
								getActivity().onBackPressed();
							}
						});
			}
			break;
		case R.id.handinpaper:
			// A fully answered paper is handed in without a prompt; otherwise the user must
			// confirm, and cancelling only goes back.
			if (App.getInstance().testPaper.isAllAnswerd()) {
				((QuestionAct) getActivity()).CastTime();
				((QuestionAct) getActivity()).countable = false;
				endStudy();
			} else {
				((BaseAct) getActivity()).showAlertDialog(
						getString(R.string.app_alert), "你还有题目未做完，确定交卷吗？",
						"交卷", new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int button, View v) {
								((QuestionAct) getActivity()).CastTime();
								((QuestionAct) getActivity()).countable = false;
								endStudy();
							}
						}, getString(R.string.app_cancel),
						new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int button, View v) {
								getActivity().onBackPressed();
							}
						});
			}
			break;
		default:
			break;
		}
	}
	
	private boolean isPracticeMode(){
		// TextUtils.equals accepts null, so a paper with no learnType counts as not being in
		// practice mode.
		return TextUtils.equals("2", App.getInstance().testPaper.getLearnType());
	}
	
	private void openReport(){
		// Starts the wastetime refresh first; Volley runs it asynchronously, so the code below
		// goes on without its result.
		getQuestionData();

		List<Question> questionList = testPaper
				.getQuestionList();
		List<Question> subjectQuestionList = new ArrayList<Question>();// 主观题列表
		for (Question q : questionList) {
			int questionType = q.getType();
			// Questions whose isRight() returns the string "0" are left out of manual scoring,
			// whatever their type.
			if("0".equals(q.isRight())){
				continue;
			}
			// Only these five type codes are collected; for example, a paper with types 1, 4 and
			// 9, none of them marked "0", yields two entries.
			if (questionType == 8
					|| questionType == 4
					|| questionType == 5
					|| questionType == 7
					|| questionType == 9) {
				subjectQuestionList.add(q);
			}
		}

		if (subjectQuestionList.size() == 0) {
			// 没有主观题，交卷
			handIn();
		} else {
			// 有主观题，评分后交卷
			App.getInstance().subjectQuestions = subjectQuestionList;
			Intent intent = new Intent(context, ScoreSubjectAct.class);
			startActivityForResult(intent, REQUEST_SCORE_SUBJECT);
		}
	}
	
	/**
	 * 继续学习
	 */
	private void continueStudy() {
		// Same payload as handIn except for state "2" and task REQUEST_CONTINUE, whose success
		// just finishes the activity without opening a report.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("state", "2");
		// For learnType "5" or "6" the accuracy field carries the right-answer count, so 7 right
		// answers send "7"; for any other type the paper's own accuracy string is sent.
		if (TextUtils.equals("5", testPaper.getLearnType())
				|| TextUtils.equals("6", testPaper.getLearnType())) { //正确率，直接用正确数
			params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
		} else {
			params.put("accuracy", testPaper.getAccuracy());
		}
		params.put("paperid", testPaper.getPaperId());
		post("https://api.exam-app.example/App/handinpaper.ashx", params, REQUEST_CONTINUE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If ScoreSubjectAct returns any other result, hand-in is not resumed and the user stays
		// on this screen.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_SCORE_SUBJECT:
				handIn();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 交卷
	 */
	public void handIn() {
		// endStudy has already posted practice papers, so this path only moves on to the report
		// through the handler.
		if(isPracticeMode()){
			handler.sendEmptyMessage(HAND_IN_SUCCESS);
		}else{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			params.put("state", "1");
			if (TextUtils.equals("5", testPaper.getLearnType())
					|| TextUtils.equals("6", testPaper.getLearnType())) { //正确率，直接用正确数
				params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
			} else {
				params.put("accuracy", testPaper.getAccuracy());
			}
			params.put("paperid", testPaper.getPaperId());
			post("https://api.exam-app.example/App/handinpaper.ashx", params, REQUEST_HAND_IN);
		}
	}

	@Override
	protected void onResponseOk(JSONObject jo, int taskId) throws Exception {
		switch (taskId) {
		// REQUEST_HAND_IN opens the report with the fragment arguments; REQUEST_CONTINUE only
		// closes the activity.
		case REQUEST_HAND_IN:
			startActivity(new Intent(getActivity(), ReportAct.class)
					.putExtras(getArguments()));
			getActivity().finish();
			break;
		case REQUEST_CONTINUE:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 结束学习
	 */
	private void endStudy() {
		// Builds the hand-in payload but posts it only in practice mode; in other modes the
		// submission happens later in handIn, after any manual scoring.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("state", "1");
		// Reads the paper from App afresh, shadowing the field of the same name.
		TestPaper testPaper = App.getInstance().testPaper;
		if (TextUtils.equals("5", testPaper.getLearnType())
				|| TextUtils.equals("6", testPaper.getLearnType())) { //正确率，直接用正确数
			params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
		} else {
			params.put("accuracy", testPaper.getAccuracy());
		}
		params.put("paperid", testPaper.getPaperId());
		if(isPracticeMode()){
			post("https://api.exam-app.example/App/handinpaper.ashx", params);
		}
		openReport();
	}

	/**
	 * Reloads paper data only to update wastetime; when errcode is 40051 it asks for a session
	 * refresh instead, and parse or network errors are only logged.
	 */
	private void getQuestionData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("paperid", testPaper.getPaperId());
		params.put("videosource", "blws");
		// 发送请求获取数据
		VolleyHttpUtil.post("https://api.exam-app.example/App/loadinitbylid.ashx", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							int errcode = jo.optInt("errcode");
							if (40051 == errcode){
								refreshSessionId(App.getAccount(context).getSessionid());
							} else if (jo.has("wastetime")) {
								testPaper.setWastetime(jo.optInt("wastetime"));
							}
						} catch (JSONException e) {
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

	/**
	 * 适配器
	 * 
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * Holds the paper passed at construction and reads its question list on every call, so
		 * counts and answer states follow that list whenever the grid redraws.
		 */
		private TestPaper testPaper;

		public GridAdapter(TestPaper testPaper) {
			this.testPaper = testPaper;
		}

		@Override
		public int getCount() {
			return testPaper.getQuestionList().size();
		}

		@Override
		public String getItem(int position) {
			return testPaper.getQuestionList().get(position).getqId();
		}

		@Override
		public long getItemId(int position) {
			// Ids are 1-based, so the id is also the number shown in the cell.
			return position + 1;
		}

		class ViewHolder {
			TextView tv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when none is recycled and caches its TextView in the tag, so
			// reused cells skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_select_question_grid, null);
				holder.tv = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(getItemId(position) + "");
			Question question = testPaper.getQuestionList().get(position);
			// True when the stored answer is null or empty, so the enabled cells are the
			// unanswered questions.
			boolean useranswer = TextUtils.isEmpty(question.getUseranswer());
			holder.tv.setEnabled(useranswer);
			return convertView;
		}
	}

	
}

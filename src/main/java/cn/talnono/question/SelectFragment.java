/*
 * Lists every question of the current paper in a numbered grid coloured by answer state. It lets
 * the user jump to a question, hand in the paper, or save progress to continue later. A grid tap
 * posts the position to QuestionAct's handler and goes back. Handing in runs through openReport,
 * which first sends any answered subjective questions to ScoreSubjectAct for grading, and then
 * through handIn, which either reports locally in practice mode or posts to the server. Both
 * handIn and continueStudy post to the same endpoint with different state values, and onResponseOk
 * routes the replies by request id.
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
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * This request id is distinct from REQUEST_HAND_IN (1) and REQUEST_SCORE_SUBJECT (2), so that
	 * onResponseOk can tell the continue-later reply apart from the others.
	 */
	private static final int REQUEST_CONTINUE = 3;
	private TextView btnSubmit, btnContinue;
	private TestPaper testPaper;

	public static SelectFragment newInstance(Bundle b) {
		SelectFragment f = new SelectFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_select_question, null);
		// The adapter receives the same paper object that is read here.
		testPaper = App.getInstance().testPaper;
		initView(v);
		return v;
	}

	private void initView(View v) {
		v.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) v.findViewById(R.id.test_title))
				.setText(testPaper.getUnitname());
		GridView gridView = (GridView) v.findViewById(R.id.select_grid_view);
		// A transparent selector leaves each cell's own background as the only indication of
		// state.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(new GridAdapter(App.getInstance().testPaper));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				((QuestionAct) getActivity()).handler.obtainMessage(0,
						position, -1).sendToTarget();
				((QuestionAct) getActivity()).flag = true;
				getActivity().onBackPressed();
			}
		});

		btnSubmit = (TextView) v.findViewById(R.id.btn_handinpaper);
		btnSubmit.setOnClickListener(this);
		btnContinue = (TextView) v.findViewById(R.id.btn_handinpaper_continue);
		btnContinue.setOnClickListener(this);
		// A learnType of "2" is practice mode. It relabels the buttons, and in handIn it skips the
		// server request.
		if (isPracticeMode()) {
			btnSubmit.setText("查看结果");
			btnContinue.setText("下次继续学习");
		} else {
			btnSubmit.setText("交卷");
			btnContinue.setText("中途退出");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// HAND_IN_SUCCESS is sent only by handIn in practice mode. It opens ReportAct with
			// this fragment's arguments and closes the host activity.
			case HAND_IN_SUCCESS:
				((QuestionAct) getActivity()).CastTime();
				startActivity(new Intent(getActivity(), ReportAct.class)
						.putExtras(getArguments()));
				getActivity().finish();
				break;
		}
	}

	public class GridAdapter extends BaseAdapter {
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
			// The id is one-based, so position 0 is shown as 1.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Recycled cells reuse the TextView cached in their tag, and a new cell is inflated
			// only when there is none to reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_select_question_grid, null);
				vh.tv = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv.setText(getItemId(position) + "");
			Question question = testPaper.getQuestionList().get(position);
			// The style depends on isRight and type. "0" with a type of 4, 5, 7, 8 or 9 gets the
			// subject style, and "0" with any other type gets blue text on the cannot-answer
			// style. "1" gets the right style. Any other value, including null, gets the
			// subject-answered style for those types and the wrong style otherwise. Example: type
			// 7 with isRight "2" gets subject-answered.
			if ("0".equals(question.isRight())) {
				// 主观题
				if ("4".equals(String.valueOf(question.getType()))
						|| "5".equals(String.valueOf(question.getType()))
						|| "7".equals(String.valueOf(question.getType()))
						|| "8".equals(String.valueOf(question.getType()))
						|| "9".equals(String.valueOf(question.getType()))) {
					vh.tv.setTextColor(getResources().getColor(R.color.gffffff));
					vh.tv.setBackgroundResource(R.drawable.answer_btn_subject);
				} else {
					vh.tv.setTextColor(getResources()
							.getColor(R.color.g3399ff));
					vh.tv.setBackgroundResource(R.drawable.answer_btn_cant_be_answered);
				}
			} else if ("1".equals(question.isRight())) {
				vh.tv.setTextColor(getResources().getColor(R.color.gffffff));
				vh.tv.setBackgroundResource(R.drawable.answer_btn_right);
			} else {
				if ("4".equals(String.valueOf(question.getType()))
						|| "5".equals(String.valueOf(question.getType()))
						|| "7".equals(String.valueOf(question.getType()))
						|| "8".equals(String.valueOf(question.getType()))
						|| "9".equals(String.valueOf(question.getType()))) {
					vh.tv.setTextColor(getResources().getColor(R.color.gffffff));
					vh.tv.setBackgroundResource(R.drawable.answer_btn_subjectanswered);
				} else {
					vh.tv.setTextColor(getResources().getColor(R.color.gffffff));
					vh.tv.setBackgroundResource(R.drawable.answer_btn_wrong);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.title_bar_menu_btn:
				((QuestionAct) getActivity()).StartRecordTime();
				getActivity().onBackPressed();
				break;
			case R.id.btn_handinpaper:
				// When every question is answered, or in practice mode, the paper goes straight to
				// openReport after CastTime and countable=false. Otherwise a confirmation dialog
				// repeats those steps on confirm, and cancel restarts timing and goes back.
				if (App.getInstance().testPaper.isAllAnswerd()) {
					// 交卷
					((QuestionAct) getActivity()).CastTime();
					((QuestionAct) getActivity()).countable = false;
					openReport();
				} else if (isPracticeMode()) {
					((QuestionAct) getActivity()).CastTime();
					((QuestionAct) getActivity()).countable = false;
					openReport();
				} else {
					((BaseAct) getActivity()).showAlertDialog(
							getString(R.string.app_alert), "你还有题目未做完，确定交卷吗？",
							"交卷", new BaseDialog.ButtonCallback() {
								@Override
								public void onButtonClick(int which, View v) {
									// 交卷
									((QuestionAct) getActivity()).CastTime();
									((QuestionAct) getActivity()).countable = false;
									openReport();
								}

							}, getString(R.string.app_cancel),
							new BaseDialog.ButtonCallback() {

								@Override
								public void onButtonClick(int which, View v) {
									((QuestionAct) getActivity())
											.StartRecordTime();
									getActivity().onBackPressed();
								}

							});
				}
				break;
			// 中途退出
			case R.id.btn_handinpaper_continue:
				// Continuing later is refused once every question is answered.
				if (App.getInstance().testPaper.isAllAnswerd()) {
					showToast("题目已答完，无法继续学习");
				} else {
					((BaseAct) getActivity()).showAlertDialog(
							getString(R.string.app_alert), "确定下次继续学习吗？", "确定",
							new BaseDialog.ButtonCallback() {
								@Override
								public void onButtonClick(int which, View v) {
									// 中途退出
									((QuestionAct) getActivity()).CastTime();
									((QuestionAct) getActivity()).countable = false;
									continueStudy();
								}
							}, getString(R.string.app_cancel),
							new BaseDialog.ButtonCallback() {

								@Override
								public void onButtonClick(int which, View v) {
									((QuestionAct) getActivity())
											.StartRecordTime();
									getActivity().onBackPressed();
								}
							});
				}
				break;
		}
	}

	private boolean isPracticeMode() {
		// TextUtils.equals treats a null learnType as not equal, so a null value counts as exam
		// mode.
		return TextUtils.equals("2", App.getInstance().testPaper
				.getLearnType());
	}

	private void openReport() {
		// This request runs asynchronously and its reply only updates wastetime; openReport does
		// not wait for it.
		getQuestionData();
		// 过滤主观题
		List<Question> listQuestion;
		List<Question> subjectQuestions = null;

		listQuestion = testPaper.getQuestionList();
		subjectQuestions = new ArrayList<Question>();
		// Only questions whose isRight is not "0" and whose type is 4, 5, 7, 8 or 9 are collected.
		// Example: types [1, 4, 8] with isRight ["1", "2", "0"] collect only the type-4 question.
		for (Question question : listQuestion) {
			int ntype = question.getType();
			if (!("0".equals(question.isRight()))
					&& (ntype == 8
					|| ntype == 4
					|| ntype == 5
					|| ntype == 7
					|| ntype == 9)) {
				subjectQuestions.add(question);
			}
		}

		// With nothing to grade the paper is handed in directly. Otherwise the list is placed on
		// the App singleton for ScoreSubjectAct, and its RESULT_OK return triggers handIn.
		if (subjectQuestions.size() == 0) {
			handIn();
		} else {
			App.getInstance().subjectQuestions = subjectQuestions;
			Intent intent = new Intent(context, ScoreSubjectAct.class);
			startActivityForResult(intent, REQUEST_SCORE_SUBJECT);
		}

	}

	private void continueStudy() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		// State "2" marks a save-for-later, and handIn sends "1". For learnType 5 or 6 the
		// accuracy is getRightRecord rather than getAccuracy.
		params.put("state", "2");
		if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
			params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
		} else {
			params.put("accuracy", testPaper.getAccuracy());
		}
		params.put("paperid", testPaper.getPaperId());
		post("http://api.exam-portal.example/App/handinpaper.ashx", params, REQUEST_CONTINUE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers handIn. If the scoring screen is left any other way, the result
		// is RESULT_CANCELED and the paper is not handed in.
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
	 * HAND_IN_SUCCESS is a handler message code, while the other two are request ids for post and
	 * startActivityForResult.
	 */
	public static final int HAND_IN_SUCCESS = 0;
	public static final int REQUEST_HAND_IN = 1;
	public static final int REQUEST_SCORE_SUBJECT = 2;

	public void handIn() {
		if (isPracticeMode()) {
			handler.sendEmptyMessage(HAND_IN_SUCCESS);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			params.put("state", "1");
			if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
				params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
			} else {
				params.put("accuracy", testPaper.getAccuracy());
			}
			params.put("paperid", testPaper.getPaperId());
			post("http://api.exam-portal.example/App/handinpaper.ashx", params, REQUEST_HAND_IN);
		}
	}

	@Override
	protected void onResponseOk(JSONObject json, int actionId) throws Exception {
		// A hand-in reply opens ReportAct and closes the host. A continue reply clears countable
		// and closes the host without a report.
		switch (actionId) {
			case REQUEST_HAND_IN:
				startActivity(new Intent(getActivity(), ReportAct.class)
						.putExtras(getArguments()));
				getActivity().finish();
				break;
			case REQUEST_CONTINUE:
				((QuestionAct) getActivity()).countable = false;
				getActivity().finish();
				break;

			default:
				break;
		}
	}

	private void getQuestionData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("paperid", testPaper.getPaperId());
		params.put("videosource", "blws");
		VolleyHttpUtil.post("http://api.exam-portal.example/App/loadinitbylid.ashx", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
							int errcode = jsonObject.optInt("errcode");
							// Error code 40051 triggers refreshSessionId with the current session
							// id. wastetime is still set, and optInt yields 0 when the field is
							// absent. A malformed response is only logged.
							if (40051 == errcode) {
								refreshSessionId(App.getAccount(context)
										.getSessionid());
							}
							testPaper.setWastetime(jsonObject
									.optInt("wastetime"));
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
}

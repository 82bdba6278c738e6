/*
 * Shows the solution page for one question of a test paper. onAttach reads the question index and
 * display index from the arguments and the course, unit and paper from the App singleton, so it
 * must run before onCreateView, which reads them. onCreateView fills the counters, then either
 * renders a question whose detail is already loaded or fetches that detail over HTTP. A successful
 * fetch writes the parsed fields back into the shared question list and posts SHOW_QUESTION to the
 * handler, which renders through showQuesiton. Rendering swaps a child fragment chosen by question
 * type and fills the explanation, a colored answer sentence, statistics, knowledge points and the
 * note.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.pic.MyTagHandler;
import cn.talnono.util.LogUtil;
import app.util.VolleyHttpUtil;
import app.util.XmlUtils;
import com.prisavan.view.MyScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "SolutionFragment";
	/**
	 * Request code that ties the note editor's result back to this fragment in onActivityResult.
	 */
	private static final int REQUEST_PUSH_COMMENT = 0;
	private static final int SHOW_TOAST = 1;
	private static final int SHOW_QUESTION = 2;
	/**
	 * Position in mActivity.testPaper's question list, used for every lookup; realIndexs is used
	 * only for the displayed counter.
	 */
	private int curQuestionIndex;
	private int realIndexs;

	private TestPaper testPaper;
	private Course curCourse;
	private Unit curUnit;
	private TextView lblUnitName;
	private View view;
	private SolutionAct mActivity;
	private TextView lblCurQuestionIndex, lblTotalQuestion, lblAnswer, lblExplanation,
			lblNote, lblKnowledgePoint;
	private ViewGroup solution_explain_layout;
	private MyScrollView myScrollView;
	private LinearLayout layoutExplain;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SolutionAct, or this cast throws ClassCastException.
		mActivity = (SolutionAct) activity;
		// A missing "index" or "realIndexs" argument reads as 0.
		this.curQuestionIndex = getArguments().getInt("index");
		this.realIndexs = getArguments().getInt("realIndexs");
		curCourse = App.getInstance().curCourse;
		curUnit = App.getInstance().unit;
		this.testPaper = App.getInstance().testPaper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_question_solution, null);
		lblUnitName = (TextView) view.findViewById(R.id.unit_name);
		lblUnitName.setText(testPaper.getUnitname());// 单元名

		lblCurQuestionIndex = (TextView) view.findViewById(R.id.cur_question);
		lblTotalQuestion = (TextView) view.findViewById(R.id.total_question);
		lblAnswer = (TextView) view.findViewById(R.id.lbl_answer);
		lblExplanation = (TextView) view.findViewById(R.id.lbl_explanation);
		solution_explain_layout = (ViewGroup) view
				.findViewById(R.id.solution_explain_layout);
		lblNote = (TextView) view.findViewById(R.id.lbl_note);
		view.findViewById(R.id.btn_edit_note).setOnClickListener(this);
		// In wrong-question mode the counter shows realIndexs+1 over the size of mActivity.indexs,
		// e.g. realIndexs 2 with 5 indexes shows 3 of 5; otherwise it shows curQuestionIndex+1
		// over the whole list.
		boolean isWrong = getArguments().getBoolean("isWrong");
		if(isWrong){
			lblCurQuestionIndex.setText(String.valueOf(realIndexs+1)); 
			lblTotalQuestion.setText(String.valueOf(mActivity.indexs.size()));
		}else{
			lblCurQuestionIndex.setText(String.valueOf(curQuestionIndex + 1)); 
			lblTotalQuestion.setText(mActivity.testPaper.getQuestionList().size() + "");
		}


		// 首先获取scrollview.
		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
		layoutExplain = (LinearLayout) view.findViewById(R.id.fqs_explain);
		layoutExplain.setVisibility(View.VISIBLE);

		getData();

		return view;
	}

	/**
	 * Same branch as showQuesiton, but keeps the current index.
	 */
	private void getData() {
		Question tempQuestion = mActivity.testPaper.getQuestionList().get(
				curQuestionIndex);
		if (tempQuestion != null && tempQuestion.isHasLoadDetail()) {// 已经有详细信息
			try {
				refreshQuestionPanel(tempQuestion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Passing true shows the progress dialog and renders once the detail arrives.
			loadQuestion(curQuestionIndex, true);
		}
	}

	@Override
	public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);

		switch (view.getId()) {
		case R.id.btn_edit_note: {// 笔记
			Intent intent = new Intent(context, NoteEditAct.class);
			// The editor gets the shared list entry, and its result is written back in
			// onActivityResult.
			intent.putExtra("question", (Serializable) mActivity.testPaper.getQuestionList()
					.get(curQuestionIndex));
			startActivityForResult(intent, REQUEST_PUSH_COMMENT);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_PUSH_COMMENT: {
			if (resultCode == Activity.RESULT_OK) {
				// The note is stored on the shared list entry so a later re-render keeps it, and
				// it is also shown at once.
				String content = data.getStringExtra("content");
				mActivity.testPaper.getQuestionList().get(curQuestionIndex)
						.setNoteContent(content);
				lblNote.setText(content);
			}
		}
			break;
		}
	}

	protected void refreshQuestionPanel(Question question) throws Exception {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Types 1, 2, 3, 6 and 10 get AnalyzeNotSubjectFragment and types 4, 5, 7, 8 and 9 get
		// AnalyzeSubjectFragment; any other type leaves the container as it was, but the
		// transaction is still committed.
		switch (question.getType()) {
		case 2:
		case 3:
		case 1:
		case 10:
		case 6: {
			ft.replace(R.id.fragment_question, AnalyzeNotSubjectFragment.newInstance(question, curQuestionIndex));
		}
			break;
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
			ft.replace(R.id.fragment_question, AnalyzeSubjectFragment.newInstance(question, curQuestionIndex));
			break;
		default:
			break;
		}
		ft.commit();

		try {

			// The explanation is HTML; images load into lblExplanation through MyImageGetter, and
			// LinkMovementMethod makes links clickable. A parse failure is only logged and the
			// rest of the panel is still filled.
			Spanned spanned = Html.fromHtml(question.getExplanation(),
					new MyImageGetter(getActivity(), lblExplanation),
					new MyTagHandler(getActivity()));
			lblExplanation.setText(spanned);
			lblExplanation.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String answer = question.getAnswerTxt();
		// Five segments: label, correct answer, verdict, the user's answer and a closing verdict;
		// the last two are filled only for a wrong answer.
		String[] strs = { "正确答案是：", answer, "", "", "" };
		if (TextUtils.isEmpty(question.getUseranswer())) // 未答
			strs[2] = "，您未回答这道题";
		else if ("1".equals(question.isRight()))
			strs[2] = "，恭喜您，回答正确";
		else {
			strs[2] = "，您的答案是：";
			strs[3] = question.getUserAnswerTxt();
			strs[4] = "，很遗憾，回答错误";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
		// Colors line up with strs by index: dark gray, green for the correct answer, dark gray,
		// red for the user's answer, dark gray.
		String[] colors = { "51,51,51", "27,157,30", "51,51,51", "255,0,0",
				"51,51,51" };
		int[] colors_ = new int[strs.length];

		int begin = 0;
		for (int j = 0; j < colors.length; j++) {
			String[] s = colors[j].split(",");
			colors_[j] = Color.rgb(Integer.parseInt(s[0]), Integer.parseInt(s[1]),
					Integer.parseInt(s[2]));
			// begin moves only past non-empty segments, so spans stay contiguous. Example: answer
			// "A", unanswered: the label spans 0–6, "A" spans 6–7, the verdict spans 7–15, and the
			// two empty segments are skipped.
			int textlength = strs[j].length();
			if (textlength > 0) {
				style.setSpan(new ForegroundColorSpan(colors_[j]), begin, begin
						+ textlength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				begin += textlength;
			}
		}

		// Text appended after the last span is not colored, because SPAN_EXCLUSIVE_EXCLUSIVE does
		// not grow at its end; only answered questions add the time spent.
		if (TextUtils.isEmpty(question.getUseranswer())) {// 未答
			lblAnswer.setText(style.append("。"));
		} else {
			lblAnswer.setText(style.append("，作答用时" + question.getQwastetime()
					+ "秒。"));

		}
		// A null or blank statistics string shows a placeholder instead.
		if (question.getStatistics() == null || TextUtils.isEmpty(question.getStatistics().trim())) {
			((TextView) view.findViewById(R.id.Statistic)).setText("本题暂无统计");
		} else {
			((TextView) view.findViewById(R.id.Statistic)).setText(question.getStatistics());
		}

		// The knowledge point section is hidden when empty; lblKnowledgePoint is only assigned on
		// this branch.
		if (!TextUtils.isEmpty(question.getZhishidian())) {
			lblKnowledgePoint = (TextView) view
					.findViewById(R.id.lbl_knowledge_point);
			lblKnowledgePoint.setText(question.getZhishidian());
		} else {
			view.findViewById(R.id.explain_knowledge).setVisibility(View.GONE);
		}
		
		lblNote.setText(question.getNoteContent());
	}

	/**
	 * Does nothing if the question's detail is already loaded, so a repeat call sends no second
	 * request.
	 */
	private void loadQuestion(final int index, final boolean atonce) {
		final Question question = mActivity.testPaper.getQuestionList().get(
				index);
		if (!question.isHasLoadDetail()) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("courseid", curCourse.getCourseId() + "");
			params.put("unitid", curUnit.getUnitid() + "");
			params.put("qid", question.getqId());
			params.put("uid", App.getAccount(context).getUid());
			params.put("paperid", mActivity.testPaper.getPaperId());
			// The rule is looked up by "case" plus the type, e.g. type 4 reads key "case4".
			params.put(
					"tixingguize",
					mActivity.testPaper.getTixingguize().get(
							"case" + question.getType()));
			params.put("videosource", "blws");
			// The dialog is shown only when atonce is set, but both response listeners call
			// dismissDialog regardless.
			if (atonce)
				showDialog(false);
			VolleyHttpUtil.post("http://localapi.example/App/loadquestion_v2.ashx", params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String ret) {
							try {
								JSONObject jsonObject = NBSJSONObjectInstrumentation.init(ret);
								int errcode = jsonObject.optInt("errcode");
								String errmsg = jsonObject.optString("errmsg");
								// optInt returns 0 for a missing errcode, so a reply without it is
								// treated as success.
								if (errcode == 0) {
									JSONArray branchqueArray = jsonObject
											.optJSONArray("branchque");
									// Sub-question data is only logged, not stored.
									if (branchqueArray != null) {// 小题
										LogUtil.i(TAG, "branchque:"
												+ branchqueArray);
									}

									JSONArray mainqueArray = jsonObject
											.optJSONArray("mainque");
									// Only the first element of mainque is used.
									JSONObject mainque = mainqueArray
											.optJSONObject(0);
									JSONArray zhishidian = mainque
											.optJSONArray("zhishidian");// 知识点
									if (zhishidian != null) {
										StringBuffer sb = new StringBuffer();
										int zsize = zhishidian.length();
										// Knowledge point names are joined with newlines, while
										// knowcontent is overwritten on each pass, so it keeps the
										// last entry's code; two points give "p1\np2" and the
										// second code.
										for (int i = 0; i < zsize; i++) {
											sb.append(zhishidian
													.optJSONObject(i).opt(
															"knowpoint"));
											question.setKnowcontent((String) zhishidian
													.optJSONObject(i).opt(
															"knowpointcode"));
											if (i < zsize - 1)
												sb.append("\n");
										}
										question.setZhishidian(sb.toString());
									}

									question.setNoteContent(mainque
											.optString("notecontent"));// 笔记
									question.setCollectState(mainque
											.optString("collectstate"));// 新收藏状态
									question.setStatistics(mainque
											.optString("statistics"));

									String content = mainque
											.optString("content");
									// content is XML parsed into a map; String.valueOf turns any
									// missing key into the text "null" on the question.
									Map<String, Object> map = XmlUtils
											.parseXml(content);
									question.setUnitId(String.valueOf(map
											.get("UnitId")));
									question.setqGuid(String.valueOf(map
											.get("QGuid")));
									question.setStem(String.valueOf(map
											.get("Stem"))); // 题干
									question.setTitle(String.valueOf(map
											.get("Title"))); // 题目。
									question.setExtent(String.valueOf(map
											.get("Extent"))); // 难度系数
									question.setThisType(String.valueOf(map
											.get("ThisType"))); // 做该题目的类型
									question.setPageCode(String.valueOf(map
											.get("PageCode")));
									question.setExplanation(String.valueOf(map
											.get("Explanation")));
									question.setOption(String.valueOf(map
											.get("Option")));
									question.setOptionID(String.valueOf(map
											.get("OptionID"))); // 答案id

									// Marking the question loaded and storing it back makes
									// getData and showQuesiton skip the request next time.
									question.setHasLoadDetail(true);
									mActivity.testPaper.getQuestionList().set(
											index, question);

									// Rendering goes through the handler with the index in arg1;
									// showQuesiton then sets curQuestionIndex to it and finds the
									// detail loaded.
									if (atonce)
										handler.obtainMessage(
												SolutionFragment.SHOW_QUESTION,
												index, -1).sendToTarget();
								} else {
									showToast(errmsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed reply shows a toast, then falls through to
								// dismissDialog like the success path.
								showToast(R.string.unknown_json);
							}
							dismissDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Network failures show a toast and also close the dialog.
							arg0.printStackTrace();
							showToast(R.string.network_error);
							dismissDialog();
						}
					});
		}
	}

	// 显示试题
	public void showQuesiton(int position) {
		// Changes the current question, then renders it or fetches its detail, like getData.
		curQuestionIndex = position;
		Question tempQuestion = mActivity.testPaper.getQuestionList().get(
				curQuestionIndex);
		if (tempQuestion != null && tempQuestion.isHasLoadDetail()) {
			try {
				refreshQuestionPanel(tempQuestion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadQuestion(curQuestionIndex, true);
		}
	}

	/**
	 * A Handler built with no arguments dispatches on the looper of the thread that creates the
	 * fragment; SHOW_TOAST shows msg.obj as text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			case SHOW_QUESTION:
				showQuesiton(msg.arg1);
				break;
			}
		};
	};

	public void showOrHideExplainView() {
		// isShown also depends on the ancestors' visibility, so a hidden parent makes this branch
		// show the layout.
		if (layoutExplain.isShown()) {
			layoutExplain.setVisibility(View.GONE);
		} else {
			layoutExplain.setVisibility(View.VISIBLE);

			// 全部显示出来了，就自动scrollview到底部
			scrollToBottom();

		}
	}

	public void scrollToBottom() {
		// The handler is bound to the calling thread; the worker waits 100 ms, then posts
		// fullScroll back, giving the newly shown layout time to be measured before the scroll.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					public void run() {
						myScrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		}).start();

	}
}

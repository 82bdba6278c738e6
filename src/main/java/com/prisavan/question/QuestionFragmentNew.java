/*
 * Shows one question of the paper held by the host QuestionAct. onCreate takes the page index from
 * the arguments and the question from activity.testPaper; onCreateView fills the number, total and
 * type header, then sends handler message 1. The handler either shows the engine fragment, when
 * details are loaded, or calls loadQuestion, which posts to the server with a
 * QuestionDetailListener. That listener parses the reply into the question or its sub-questions,
 * sets hasLoadDetail and sends message 1 again, so showEngineFragment is only reached through the
 * handler. showEngineFragment picks the child fragment from struct and enginemode.
 */
package com.prisavan.question;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.JsonToMapUtil;
import app.util.VolleyHttpUtil;

/**
 * 单道试题的fragment，加载试题详情并显示对应引擎的fragment
 */
public class QuestionFragmentNew extends BaseFragmentNew {
	//整个试题列表的控制核心Activity
	public QuestionAct activity;
	//当前显示的试题
	public QuestionNew question;
	/**
	 * Engine fragment last put into lyt_title_option; selectSubQuestion checks it.
	 */
	public QuestionFragmentBase currentFragment;
	/**
	 * Type of the latest loadQuestion call: 1 for the main question, 2 for a sub-question.
	 */
	public int requestType;
	//试题在试卷中的索引(第几题)
	public int index = 0;
	public TextView curQuestionText;
	public TextView titleOthersText;
	public QuestionDetailListener loadListener;
	//handler对象，主要处理ui(执行在主线程)和网络的通信
	public Handler messageHandler= new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 1 means details may be ready: show them if loaded, otherwise start loading.
			// It is sent by onCreateView and after each parsed reply.
			switch (msg.what) {
				case 1:
					// Returns when the paper is gone, the index is outside the question list, or
					// no question was found.
					if (activity.testPaper == null
							|| index < 0
							|| index > activity.testPaper.getQuestionList().size() - 1
							|| question == null) {
						return;
					}
					if (question.isHasLoadDetail()) {
						boolean isQuestionDetailSuccess = true;
						// A composite (struct 2) is shown only once every sub-question has
						// statistics, which fillQuestion sets, so earlier replies leave the page
						// waiting.
						if (question.getStruct() == 2) {
							for (int i = 0; i < question.getSubquestionList().size(); i++) {
								QuestionNew questionNew = question.getSubquestionList().get(i);
								if (questionNew.getStatistics() == null) {
									isQuestionDetailSuccess = false;
									break;
								}
							}
						}
						if (!isQuestionDetailSuccess) {
							return;
						}
						// isAdded skips a reply that arrives after the fragment left its activity;
						// the collect state is refreshed only for the page the user is on.
						if (isAdded()) {
							if (index == activity.currentIndex) {
								activity.refreshCollectState();
							}
							showEngineFragment();
						}
					} else {
						// Not loaded yet: request the main question, whose reply sends message 1
						// again.
						loadQuestion(question.getQid(),1);
					}
					break;
			}
		};
	};



	/**
	 * 工厂方法初始化试题fragment
	 *
	 * @param position 试题在试卷中的索引
	 */
	public static QuestionFragmentNew newInstance(int position) {
		// The index goes into the arguments bundle, which Android restores when it recreates the
		// fragment, so loadArguments can read it back.
		QuestionFragmentNew f = new QuestionFragmentNew();
		Bundle b = new Bundle();
		b.putInt("index", position);
		f.setArguments(b);
		return f;
	}


	/**
	 * 读取传过来的参数
	 * <ol>
	 * 	<li>Activity</li>
	 * 	<li>试题索引</li>
	 * </ol>
	 */
	public final void loadArguments() {
		activity = (QuestionAct) getActivity();
		// question stays null when the activity or its paper is missing; onCreateView then leaves
		// through onBackPressed.
		index = getArguments().getInt("index");
		if (activity != null && activity.testPaper != null) {
			question = activity.testPaper.getQuestionList().get(index);
		}
	}



	/**
	 * 将数字转为中文数字
	 */
	public String toChineseNumber(int num) {
		// unite is indexed by a digit's place counted from the right, so befortIndex starts at len
		// - 1 and falls by one per digit.
		String[] unite = new String[] { "", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
		char[] nums = new char[] { '零', '一', '二', '三', '四', '五', '六', '七',
				'八', '九' };
		String numStr = num + "";
		char[] ch = numStr.toCharArray();
		int len = ch.length;
		int nowIndex = 0;
		int befortIndex = len - 1;
		String tempStr = "";
		int numData;
		StringBuilder sb = new StringBuilder();
		while (nowIndex < len) {
			boolean isZero =false;
			numData = Integer.valueOf(ch[nowIndex] + "");
			if (numData == 0) {
				isZero = true;
			}
			String numUnite = unite[befortIndex];
			// A zero writes 零 only when the digit before it is nonzero, so a run of zeros gives
			// one 零; nonzero digits also get their place unit.
			if (isZero) {
				if ('0' != ch[nowIndex - 1]) {
					sb.append(nums[numData]);
				}
			} else {
				sb.append(nums[numData]);
				sb.append(numUnite);
			}
			nowIndex++;
			befortIndex--;
		}
		tempStr = sb.toString();
		// Trace for 10: 一十 then 零 gives 一十零; the trailing 零 is dropped and 一十 becomes 十. For 105
		// the result is 一百零五; 100 gives 一百零, trimmed to 一百.
		if (tempStr.length() > 2) {
			if(tempStr.substring(tempStr.length() - 1).equals("零")) {
				tempStr = tempStr.substring(0, tempStr.length() - 1);
			}
			if (tempStr.equals("一十")) {
				tempStr = "十";
			}
		}
		return tempStr;
	}




	/**
	 * 选择子试题
	 * @param position 子试题索引
	 */
	public void selectSubQuestion(int position) {
		// A composite page switches sub-questions in its group fragment; otherwise the index is
		// only stored on the question.
		if (currentFragment != null && currentFragment instanceof GroupOBJFragmentNew) {
			((GroupOBJFragmentNew) currentFragment).selectSubQuestion(position);
		} else {
			question.setCurSubQuestionIndex(position);
		}
	}

	/**
	 * 从服务器加载试题
	 * @param qid 题目id
	 * @param type 1，加载主题；2，加载子题
	 */
	public final void loadQuestion(String qid,int type) {
		// Without a course id no request is sent and the page stays without details.
		if (activity.courseId == null) {
			return;
		}
		// requestType is copied into each new listener, so every reply is read with the type of
		// the call that sent it.
		this.requestType=type;
		AppLog.debug(tag, "loadQuestion 加载试题 "+(index+1));
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("courseid", activity.courseId);
		params.put("unitid", activity.unitId);
		params.put("qid", qid);
		// A missing paper id is sent as an empty string.
		params.put("paperid", activity.testPaper.getPaperid() != null ? activity.testPaper.getPaperid(): "");
		params.put("videosource", "aly");
		params.put("type", activity.learnType);
		params.put("market", App.channelName);
		// A new listener for each call, bound to the current question; the field holds only the
		// latest one.
		loadListener=new QuestionDetailListener(question);

		VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/question/loadQuestion", "【考点练习】获取试题", params, loadListener, null);
	}

	/**
	 * 显示登录对话框
	 */
	public void showLoginDialog() {
		// Full-screen dialog that cannot be cancelled, shown when a reply carries error code
		// 20004.
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View contentView = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
		// 获得对话框Window
	    Window window = dialog.getWindow();
	    if(window!=null) {
			// 设置居中显示
			window.setGravity(Gravity.CENTER);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
			// 去掉padding属性
			window.getDecorView().setPadding(0, 0, 0, 0);
			// Sizes the window to the display's width and height so the transparent dialog covers
			// the screen.
			if (Objects.requireNonNull(getActivity()).getWindowManager() != null) {
				Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.height = (display.getHeight());
				lp.width = (display.getWidth());
				window.setAttributes(lp);
			}
		}
		contentView.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ChooseLoginModeActivity.class));
				dialog.dismiss();
			}
		});
		// The login button opens the login-mode screen; closing instead finishes the whole host
		// activity.
		contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}


	/**
	 * 显示试题的Fragment
	 */
	public final void showEngineFragment() {
		// struct 2 gets the group fragment. Otherwise enginemode 1 to 4 picks single choice,
		// multiple choice, judgement or subject, and any other value shows the error fragment and
		// logs the mode; each case replaces what lyt_title_option held.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		if (question.getStruct() == 2) {
			currentFragment = GroupOBJFragmentNew.newInstance(question);
			fragmentTransaction.replace(R.id.lyt_title_option, currentFragment);
		} else {
			switch (question.getEnginemode()) {
			case 1:
				currentFragment = SingleChoiceFragmentNew.newInstance(question, 0);
				fragmentTransaction.replace(R.id.lyt_title_option, currentFragment);
				break;
			case 2:
				currentFragment = MultipleChoiceFragmentNew.newInstance(question, 0);
				fragmentTransaction.replace(R.id.lyt_title_option, currentFragment);
				break;
			case 3:
				currentFragment = JudgementFragmentNew.newInstance(question, 0);
				fragmentTransaction.replace(R.id.lyt_title_option, currentFragment);
				break;
			case 4:
				currentFragment = SubjectFragmentNew.newInstance(question, 0);
				fragmentTransaction.replace(R.id.lyt_title_option, currentFragment);
				break;
			default:
				currentFragment = ErrorQuestionTypeFragmentNew.newInstance();
				fragmentTransaction.replace(R.id.lyt_title_option, currentFragment);
				AppLog.debug(tag, "showQuestion 显示试题错误：未知试题引擎-- " + question.getEnginemode());
			}
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to every child fragment, so an engine fragment that started an activity
		// receives its result.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments == null) {
			return;
		}
		for (Fragment fragment : fragments) {
			if (fragment == null) {
				continue;
			}
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_questionnew, null);
		curQuestionText = (TextView)rootView.findViewById(R.id.cur_question);
		titleOthersText = (TextView)rootView.findViewById(R.id.id_title_others);
		// question is null when loadArguments found no paper; the page closes itself.
		if (question == null) {
			activity.onBackPressed();
			return rootView;
		}
		String quetypenam=question.getQuetypename();

		String totalQuestionStr;
		curQuestionText.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.total_question).setVisibility(View.VISIBLE);
		curQuestionText.setText(String.valueOf(index+1));
		// Header reads index + 1 over the paper size, for example 3 and /20.
		totalQuestionStr = "/" + activity.testPaper.getQuestionList().size();
		((TextView)rootView.findViewById(R.id.total_question)).setText(totalQuestionStr);
		if (question.getStruct() == 2) {
			rootView.findViewById(R.id.unit_name).setVisibility(View.GONE);
			titleOthersText.setVisibility(View.VISIBLE);
			if (question.getSubquestionList() != null && question.getSubquestionList().size() > 0) {
				// Example: 3 sub-questions give 综合题 共三题.
				String question_name = "  综合题  共" + toChineseNumber(question.getSubquestionList().size()) + "题";
				titleOthersText.setText(question_name);
			}
		} else {
			rootView.findViewById(R.id.unit_name).setVisibility(View.VISIBLE);
			titleOthersText.setVisibility(View.GONE);
			if (activity.testPaper != null) {
				((TextView)rootView.findViewById(R.id.unit_name)).setText(quetypenam);
			}
		}
		// Starts the load-or-show cycle through the handler.
		messageHandler.obtainMessage(1).sendToTarget();
		return rootView;
	}

	@Override
	@SuppressLint("RestrictedApi")
	public void onDestroyView() {
		try{
			// Child fragments are removed before super.onDestroyView; any exception is printed and
			// ignored.
			for(Fragment fragment : getChildFragmentManager().getFragments()){
				if(fragment!=null)
					getChildFragmentManager().beginTransaction().remove(fragment).commit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	public void setQuestion(QuestionNew question) {
		this.question = question;
	}

	public class QuestionDetailListener implements Response.Listener {
		public QuestionNew question;
		private final int requestType = QuestionFragmentNew.this.requestType;

		public QuestionDetailListener(QuestionNew question) {
			this.question = question;
		}


		/**
		 * Copies one JSON question object into the given QuestionNew; optString yields an empty
		 * string for a missing key.
		 */
		public final void fillQuestion(JSONObject questionObj, QuestionNew question) {
			question.setCollectstate(questionObj.optString("collectstate") == null ? "" : questionObj.optString("collectstate"));
			question.setEnginemode(questionObj.optInt("enginemode"));
			question.setStruct(questionObj.optInt("struct"));
			question.setFenzhi(questionObj.optDouble("fenzhi"));
			question.setNotecontent(questionObj.optString("notecontent") == null ? "" : questionObj.optString("notecontent"));
			question.setQuetypename(questionObj.optString("quetypename") == null ? "" : questionObj.optString("quetypename"));
			question.setStatistics(questionObj.optString("statistics") == null ? "" : questionObj.optString("statistics"));
			//知识点
			try {
				// Knowledge point names and codes are each joined with newlines; lastposition, vid
				// and videocode are set per entry, so the last entry's values remain.
				JSONArray zhishidianArr = questionObj.optJSONArray("zhishidian");
				if (zhishidianArr != null) {
					StringBuffer stringBuffer = new StringBuffer();
					StringBuffer sb = new StringBuffer();
					int cCount = zhishidianArr.length();
					for (int j = 0; j < cCount; j++) {
						JSONObject zhishidianObj = zhishidianArr.getJSONObject(j);
						if (zhishidianObj.has("knowpoint")) {
							stringBuffer.append(zhishidianObj.optString("knowpoint"));
							if (j < cCount - 1) {
								stringBuffer.append("\n");
							}
						}
						if (zhishidianObj.has("knowpointcode")) {
							sb.append(zhishidianObj.optString("knowpointcode"));
							if (j < cCount - 1) {
								sb.append("\n");
							}
						}
						question.setLastposition(zhishidianObj.optString("lastposition").trim() );
						question.setVid(zhishidianObj.optString("vid").trim() );
						question.setVideocode(zhishidianObj.optString("videocode").trim() );
					}
					question.setZhishidian(stringBuffer.toString());
					question.setKnowcontent(sb.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//试题content实体
			Map<String, Object> content = JsonToMapUtil.jsonStringToMap(questionObj.optString("content"));
			if(content!=null && content.get("Title")!=null){
				//题组或单一试题Extent难度、Title标题、Explanation解析
				question.setTitle(String.valueOf(
						content.get("Title")));
				question.setUnitId(String.valueOf(
						content.get("UnitId")));
				question.setqGuid(String.valueOf(
						content.get("QGuid")));
				question.setStem(String.valueOf(
						content.get("Stem")));
				question.setExtent(String.valueOf(
						content.get("Extent")));//试题难度
				question.setThisType(String.valueOf(
						content.get("ThisType")));
				question.setPageCode(String.valueOf(
						content.get("PageCode")));
				question.setExplanation(String.valueOf(
						content.get("Explanation")));
				question.setOption(String.valueOf(
						content.get("Option")));
				question.setOptionIDs(String.valueOf(
						content.get("OptionID")));
				question.setOptionList(String.valueOf(
						content.get("OptionList")));

			}else{
				Toast.makeText(activity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onResponse(Object response) {
			try {
				JSONObject json = new JSONObject(response.toString());
				int parseErrorCode = json.optInt("errcode");
				json.optString("errmsg");
				// Any nonzero error code stops here; 20004 also opens the login dialog.
				if (parseErrorCode != 0) {
					if (parseErrorCode == 20004) {
						//弹出登录框
						try {
							showLoginDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}
				JSONArray mainQuestionArr = json.optJSONArray("mainque");
				// Only the first entry of mainque is read.
				JSONObject questionObj = mainQuestionArr.optJSONObject(0);
				if(requestType==1) {
					// Struct 1 is a single question: fill it, mark it loaded and send message 1.
					if (QuestionFragmentNew.this.question.getStruct() == 1) {
						fillQuestion(questionObj, QuestionFragmentNew.this.question);
						question.setHasLoadDetail(true);
						messageHandler.obtainMessage(1).sendToTarget();
					} else {
						// Composite: the sub-question whose qid equals the parent's is filled from
						// this reply, and each other one is requested with type 2.
						int count=0;
						for (QuestionNew subQuestion : QuestionFragmentNew.this.question.getSubquestionList()) {
							count++;
							if(subQuestion.getQid().equals(QuestionFragmentNew.this.question.getQid())) {
								fillQuestion(questionObj, subQuestion);
							}else{
								loadQuestion(subQuestion.getQid(),2);
							}

						}
						// With exactly one sub-question no other request was sent, so the question
						// is marked loaded now.
						if(count==1) {
							question.setHasLoadDetail(true);
							messageHandler.obtainMessage(1).sendToTarget();
						}
					}
				}else{
					// Type 2 reply: fill the sub-question with the same qid. hasLoadDetail is set
					// at once, but the handler still waits until every sub-question has
					// statistics.
					for (QuestionNew subQuestion : QuestionFragmentNew.this.question.getSubquestionList()) {
						if(subQuestion.getQid().equals(questionObj.optString("qid"))) {
							fillQuestion(questionObj, subQuestion);
						}
					}
					question.setHasLoadDetail(true);
					messageHandler.obtainMessage(1).sendToTarget();
				}

			} catch (JSONException e) {
				// A reply that cannot be parsed shows the unknown-JSON message through the
				// handler.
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

}

/*
 * Shows the answer explanations for a test paper held in the App singleton, one SolutionFragment
 * per page of a ViewPager, in either full-paper mode or wrong-question mode. onCreate builds the
 * layout and then getData builds the pages, so the views must exist before the pager is filled.
 * curQuestionIndex is shared by the page listener, the jump methods and the collect request, and
 * in every mode it ends up holding a question index into the paper's question list. A collect
 * toggle posts to the server, and the result comes back to the main thread through the handler,
 * which updates the shared paper.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.question.adapter.MyFragmentPagerAdapter;
import cn.talnono.util.LogUtil;
import app.util.VolleyHttpUtil;
import cn.talnono.view.QuestionPopWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析
 */
public class SolutionAct extends BaseAct implements View.OnClickListener {

	/**
	 * Message code for a successful collect reply; arg1 carries the question index and obj carries
	 * the new Boolean state.
	 */
	private static final int COLLECT = 4; // 收藏结果对应的消息
	protected static final int SHOW_QUESTION = 3;

	// 控件
	private View btnBack; // 返回按钮
	private CheckBox checkCollect; // 收藏
	private ViewPager mViewPager;// 可以实现屏幕滑动切换效果

	private MyFragmentPagerAdapter mAdapter;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Holds a question index into testPaper's list, not a pager position; in wrong-question mode
	 * the two differ and indexs maps page to question.
	 */
	private int curQuestionIndex = 0;
	public TestPaper testPaper;
	public Course curCourse;
	public Unit curUnit;

	// 错题练习
	public boolean isWrong = false; // 是否是错题练习
	/**
	 * Pager position shown first in wrong-question mode; it stays 0, so the first wrong question
	 * opens.
	 */
	private int wrongIndex = 0; // 如果是错题记录，默认显示第一题的错题。
	/**
	 * Question indexes of the wrong questions, in page order, read from the "indexs" extra; page i
	 * shows question indexs.get(i).
	 */
	public ArrayList<Integer> indexs;
	public ArrayList<Integer> realIndexs;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				showToast(String.valueOf(msg.obj));
				break;
			case COLLECT:// 收藏结果
				// Writes the state into the shared question object, so swiping back to the page
				// reads the new value in setQuestion.
				boolean collect = (Boolean) msg.obj;
				int index = msg.arg1;
				// 同时更新App中的试卷，来回滑动时收藏状态保持一致
				testPaper.getQuestionList().get(index)
						.setCollectState(collect ? "1" : "0");
				App.getInstance().testPaper.getQuestionList()
						.set(index,
								testPaper.getQuestionList()
										.get(index));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		initView();
		getData(getIntent().getExtras());
	};

	protected void initView() {
		setContentView(R.layout.activity_question_solution);
		btnBack = findViewById(R.id.topbar_back);
		btnBack.setOnClickListener(this);
		testPaper = App.getInstance().testPaper;
		checkCollect = (CheckBox) findViewById(R.id.question_bar_collect);
		// curQuestionIndex is still 0 here, so this needs a paper with at least one question;
		// getData later sets the real page.
		checkCollect.setChecked("1".equals(testPaper.getQuestionList()
				.get(curQuestionIndex).getCollectState()));
		checkCollect.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.view_pager_solution);
		findViewById(R.id.question_bar_select).setOnClickListener(this);
		findViewById(R.id.btn_question_menu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.topbar_back:
			onBackPressed();
			break;
		case R.id.question_bar_collect:
			collect(checkCollect.isChecked());
			break;
		case R.id.question_bar_select:
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SelectSolutionFragment())
					.addToBackStack(null).commit();
			break;
		case R.id.btn_question_menu:
			// The popup receives curQuestionIndex, which is the question index in both modes.
			QuestionPopWindow popWindow = new QuestionPopWindow(this, false,
					curQuestionIndex);
			popWindow.fromType = 0;
			popWindow.showAsDropDown(findViewById(R.id.btn_question_menu));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 跳回答题界面
		Intent intent = new Intent();
		// Returns RESULT_OK with an empty intent so the calling screen knows the user came back
		// from the explanations.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 显示指定的题目，错题练习时换算成对应的页
	 * 
	 * @param index 题目序号
	 */
	public void showQuesiton(int index) {
		// Turns a question index into the page that shows it, for example question 7 with indexs
		// [2, 7, 9] gives page 1; if the question is not a wrong one, the previous value stays.
		if (isWrong) {
			for (int i = 0; i < indexs.size(); i++) {
				if (index == indexs.get(i)) {
					curQuestionIndex = i;
					break;
				}
			}
		} else {
			curQuestionIndex = index;
		}
		// Converts the page back into a question index, so curQuestionIndex holds the question
		// index again after the jump.
		mViewPager.setCurrentItem(curQuestionIndex);
		getQuestionIndex(mViewPager.getCurrentItem());
	}

	public void getQuestionIndex(int index) {
		if (isWrong) {
			// Page to question: with indexs [2, 7, 9], page 2 gives question 9.
			curQuestionIndex = indexs.get(index);
		} else {
			curQuestionIndex = index;
		}
	}

	private void getData(Bundle extras) {
		testPaper = App.getInstance().testPaper; // 尽快获取试卷
		// Without extras no pages or adapter are created, and the pager stays empty.
		if (extras == null)
			return;
		// 从App中取当前的课程和单元
		Serializable c = App.getInstance().curCourse;
		if (c != null && c instanceof Course) {
			curCourse = (Course) c;
		}
		Serializable u = App.getInstance().unit;
		if (u != null && u instanceof Unit) {
			curUnit = (Unit) u;
		}

		// The collect request and the pages need the course, the unit and the paper, so a missing
		// one stops the screen here.
		if (curCourse == null || curUnit == null || testPaper == null) {
			throw new IllegalArgumentException(
					"curCourse,curUnit,testPaper must not be null");
		}
		fragmentList = new ArrayList<Fragment>();
		isWrong = extras.getBoolean("isWrong", false); // 得到错题情况
		if (isWrong) {
			indexs = extras.getIntegerArrayList("indexs");
			curQuestionIndex = indexs.get(wrongIndex);
			for (int i = 0; i < indexs.size(); i++) {
				Fragment fragment = new SolutionFragment();
				Bundle args = new Bundle();
				// "index" is the question to show and "realIndexs" is the page position of that
				// question.
				args.putInt("index", indexs.get(i));
				args.putInt("realIndexs", i);
				args.putBoolean("isWrong", true);
				fragment.setArguments(args);
				fragmentList.add(fragment);
			}
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) extras
					.getSerializable("map");
			if (item != null) {
				// The grid item text is 1-based, so "5" opens page 4; without a map the first
				// question opens.
				curQuestionIndex = Integer
						.parseInt(String.valueOf(item.get("ItemText"))) - 1; // -1是因为显示的item是从1开始的
			}
			// 一个题目是一个fragment
			for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
				Fragment fragment = new SolutionFragment();
				Bundle args = new Bundle();
				args.putInt("index", i);
				args.putBoolean("isWrong", false);
				fragment.setArguments(args);
				fragmentList.add(fragment);
			}

		}

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		mViewPager.setAdapter(mAdapter);
		// In wrong-question mode the pager position is wrongIndex, while curQuestionIndex already
		// holds the matching question index.
		mViewPager.setCurrentItem(isWrong ? wrongIndex : curQuestionIndex);
		// 监听页面的切换
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				LogUtil.i(TAG, "onPageScrollStateChanged, arg0=" + arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				// 当前页面被选中时候的回调
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// Updates curQuestionIndex from the new page before the collect box is refreshed
				// for that question.
				getQuestionIndex(pos);
				Question q = testPaper.getQuestionList().get(curQuestionIndex);
				setQuestion(q);
				ft.commit();
			}
		};
		mViewPager.setOnPageChangeListener(pageChangeListener);
	}

	public void setQuestion(Question question) {
		checkCollect.setChecked("1".equals(question.getCollectState())); // 设置收藏
	}

	public void showOrHideExplainView() {
		// The pager position indexes fragmentList directly, because the pages were added in the
		// same order.
		SolutionFragment explainFragment = (SolutionFragment) fragmentList
				.get(mViewPager.getCurrentItem());
		if (explainFragment == null) {
			LogUtil.i(TAG, "explainFragment is null");
		} else {
			explainFragment.showOrHideExplainView();
		}
	}

	/** 取当前的页数 */
	public int getCurrentIndex() {
		return mViewPager.getCurrentItem();
	}

	/** 收藏 */
	private boolean mState;

	private void collect(boolean checked) {
		mState = checked; // 保存状态
		// Captures the question at request time so a swipe during the request still marks the
		// right question in the handler.
		final int index = curQuestionIndex;
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the session, the user, the unit, the course, the question id and the
		// new state as "1" or "0".
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("unitid", App.getInstance().unit.getUnitid() + "");
		params.put("courseid", App.getInstance().curCourse.getCourseId() + "");
		params.put("qid", testPaper.getQuestionList().get(curQuestionIndex)
				.getqId());
		params.put("state", checked ? "1" : "0");
		VolleyHttpUtil.post("http://api.quiz.example/App/collect.ashx", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = NBSJSONObjectInstrumentation
									.init(response);
							// errcode 0 means success; a missing errcode also reads as 0 with
							// optInt.
							if (jsonObject.optInt("errcode") == 0) { // 收藏成功
								handler.obtainMessage(COLLECT, index, 0, mState).sendToTarget();
								handler.obtainMessage(
										1000,
										(mState ? "" : "取消")
												+ "收藏试题成功").sendToTarget();
							} else {
								// A nonzero errcode, bad JSON and a network error all go to
								// collectFailed.
								collectFailed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							collectFailed();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						collectFailed();
					}
				});

	}

	/** 收藏失败时恢复当前题目的收藏状态 */
	private void collectFailed() {
		// The stored state was not changed on failure, so this sets the checkbox back to the
		// question's last saved collect state.
		setQuestion(testPaper.getQuestionList().get(curQuestionIndex));
		handler.obtainMessage(1000, (mState ? "" : "取消") + "收藏试题失败")
				.sendToTarget();
	}

	/**
	 * Raw screen coordinates from the last down and up touches; y holds the absolute vertical
	 * distance of the gesture.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	float y = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = ev.getRawX();
			y1 = ev.getRawY();
			System.out.println("ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			x2 = ev.getRawX();
			y2 = ev.getRawY();
			int pos = mViewPager.getCurrentItem();
			// Middle pages need no edge message, so only the first and last pages check the swipe.
			if (pos > 0 && pos < fragmentList.size() - 1) {
				break;
			}
			System.out.println("x2=" + x2);
			System.out.println("x1=" + x1);
			System.out.println("after" + (x2 - x1));
			if (y2 - y1 > 0)
				y = y2 - y1;
			else
				y = y1 - y2;
			if (pos == 0) {
				// A horizontal move larger than the vertical one counts as a swipe; a down at
				// (100, 200) and an up at (300, 230) gives 200 > 30, so page 0 shows the
				// first-question toast.
				if ((x2 - x1) > 0 && (x2 - x1) > y) { // 当前在第一页向右滑动
					showToast("已经是第一题");
				}
			} else if (pos == fragmentList.size() - 1
					&& (x2 - x1) < 0 && (x1 - x2) > y) { // 当前在最后一页，向左滑动
				showToast("已经到达最后一题了");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// The event is always passed on, so the pager still scrolls after the edge checks.
		return super.dispatchTouchEvent(ev);
	}
}

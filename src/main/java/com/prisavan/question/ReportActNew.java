/*
 * Shows the result report of a finished test paper and lets the user review answers, practise
 * again or share to WeChat. onCreate reads the intent first, taking the paper from a JSON extra or
 * fetching it from one of three endpoints chosen by learnType, and then binds the views. showScore
 * fills the score or accuracy header and hands off to setupQuestionGrid, which builds the
 * per-question status grid. The testPaper field is the state all of these read, and
 * App.loadSelectedCategory().testPaper is filled before each QuestionAct launch in this class. The
 * direct Volley requests turn server error codes 10004, 10003 and 20004 into purchase, agreement
 * and login dialogs.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.SelectCourseChooseAdapter;
import cn.talnono.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.CourseFilter;
import app.ui.BaseDialog;
import app.util.DebouncedClickListener;
import app.util.ExamPaperLoader;
import app.util.PermissionUtil;
import app.util.ShareHelper;
import app.util.VolleyHttpUtil;
import app.util.WxFunctionUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SubQuestionSelectDialog.OnItemSelectListener so that the sub-question picker opened
 * from the grid can report the chosen question and sub-question back through onItemSelected.
 */
public class ReportActNew extends BaseApiActivity implements View.OnClickListener,
		SubQuestionSelectDialog.OnItemSelectListener {
	/** 所有的组题题目 **/
	public TestPaperNew testPaper;
	/** 题目表格适配器 **/
	public SelectCourseChooseAdapter gridAdapter;
	/** 是否为沉浸式状态栏 **/
	public boolean isTransulentStatusBar = true;
	/** 是否为月考的试卷 **/
	public boolean isMonthTestPaper = false;
	/**
	 * Share button, hidden when WxFunctionUtil reports function 0 as blocked; it opens SharePopup.
	 */
	public ImageView shareIv;
	/**
	 * 根背景
	 */
	public RelativeLayout rootRl;
	/**
	 * 用于设置顶部状态栏的高度
	 */
	public StatusBarHeightView statusBarHeightView;
	/**
	 * 标题
	 */
	public TextView titleTv;
	/**
	 * Back button; the scroll listener in initTitleBar swaps its icon between the black and the
	 * normal variant as the title bar fades in.
	 */
	public ImageView gobackIv;
	public TextView tv_tip, tv_tip_text;
	/**
	 * Headline value written by showScore, either an accuracy such as "85%" or a score such as
	 * "90分".
	 */
	public TextView correctNumTv;

	/**
	 * Retry or continue button: hidden for monthly papers, its label is chosen in initViews, and
	 * its clicks reach retryPractice through the debounced listener.
	 */
	public TextView commitAnswerTv;
	//从哪个界面跳转过来
	public String fromClass = "";
	/**
	 * Intent 传入的数据
	 */
	public String learnType;
	/**
	 * Read from the "reportPaperId" extra and sent with every paper request, including the
	 * day-exam reload in retryPractice.
	 */
	public String paperId;
	public String unitId;
	/**
	 * Decides both the retry button label and which branch retryPractice takes.
	 */
	public String typeTitle;
	/**
	 * Passed to ExamPaperLoader only in the "考点练习" retry branch; other branches pass an empty
	 * string.
	 */
	public String knowledgePointId;
	public String courseId;
	/**
	 * Forwarded unchanged to QuestionAct and ExamPaperLoader when starting a new attempt; review
	 * launches from this screen always pass "1" instead.
	 */
	public String analysisMode;
	public MyGridView gridChoose;
	/**
	 * Forwarded to the review screen only when learnType is "13".
	 */
	public String studyType="";
	/**
	 * Smart-paper settings read from the zq* extras; requestSmartPaper sends them to the server
	 * and forwards them again so the next report can regenerate a paper.
	 */
	public String title;
	public String type;
	public String questionNum;
	public String timer,level;
	public String zqId;
	/**
	 * Counter labels filled by setupQuestionGrid; tips_text shows either the accuracy formula or
	 * the paper's total score.
	 */
	public TextView do_right_tv,do_wrong_tv,not_done_tv,not_support_tv,tips_text;

	/**
	 * Debounced so that rapid taps on the commit button start only one retryPractice request
	 * chain.
	 */
	public DebouncedClickListener commitClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
		//防止按钮快速点击
			retryPractice();
		}
	};

	/**
	 * 得到题目试卷信息
	 */
	public final void readIntent(Intent intent) {
		// Any missing extra leaves its field null, overwriting the "" default of fromClass;
		// loadRecordPaper checks for null and empty before sending it.
		fromClass = intent.getStringExtra("fromClass");
		learnType = intent.getStringExtra("learnType");
		paperId = intent.getStringExtra("reportPaperId");
		unitId = intent.getStringExtra("unitid");
		analysisMode = intent.getStringExtra("isAnalysisMode");
		courseId = intent.getStringExtra("courseId");
		typeTitle = intent.getStringExtra("typetitle");
		knowledgePointId = intent.getStringExtra("kpId");
		// Marks a monthly paper; together with learnType "46" it hides the retry button.
		isMonthTestPaper = intent.getBooleanExtra("month", false);
		String testPaperAnswer = intent.getStringExtra("testPaper");
		// Gson returns null for a null string, so a missing "testPaper" extra leaves testPaper
		// null and sends control to the network branch below.
		testPaper = new Gson().fromJson(testPaperAnswer, TestPaperNew.class);
		studyType = intent.getStringExtra("studytype");
		timer = intent.getStringExtra("zqtimer");
		title = intent.getStringExtra("zqtitle");
		questionNum = intent.getStringExtra("zqquestionNum");
		type = intent.getStringExtra("zqtype");
		level = intent.getStringExtra("zqlevel");
		zqId = intent.getStringExtra("zqId");

		// Without a course id the first course of the selected category is used; if there is none,
		// the dialog's button finishes the activity, while the code below still runs with a null
		// courseId.
		if (courseId==null||TextUtils.isEmpty(courseId)){
			if (App.loadSelectedCategory().firstCourse != null)
				courseId = App.loadSelectedCategory().firstCourse.getId();
			else {
				showConfirmDialog("暂时与母星失去联络了，\n请稍候尝试",(dialog1, widget) ->{
					finish();
				});
			}
		}
		// A paper passed in the intent is shown directly; otherwise learnType picks the endpoint:
		// 133 loads the daily exam, "46" the monthly paper, anything else the answer record.
		if (testPaper == null) {
			// learnType must be a numeric string here, since Integer.parseInt throws
			// NumberFormatException on null or non-digits.
			if(Integer.parseInt(learnType)==133){
				loadDayExamPaper(paperId);
			}else if(learnType.equals("46")){
				loadMonthPaper(paperId);
			}else {
				loadRecordPaper(paperId);
			}
		} else {
			// Posted with a delay instead of called directly, so it runs after onCreate has gone
			// on to initViews and bound the TextViews that showScore writes to.
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showScore();
				}
			}, 500);
		}
	}

	/**
	 * 每日一练获取试卷
	 */
	public final void loadDayExamPaper(String paperId) {
		// Request body for the daily-exam paper; uid and sessionid come from the stored account,
		// and type carries learnType.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("courseid", courseId);
		params.put("paperid", paperId);
		params.put("type", learnType);

		VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/dayExam/getDayExamPaper",
				"【每日一练】获取每日一练试卷", params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response
									.toString());
							int errCode = jsonObj.optInt("errcode");
							String errMsg = jsonObj.optString("errmsg");
							// errcode 0 means the body is the paper itself; it is parsed into
							// testPaper and rendered at once.
							if (errCode == 0) {
								testPaper = TestPaperNew.parse(jsonObj);
								showScore();
							} else if(errCode==10004){
								//错误码为10004时提示购买课程
								context.getResources();
								// 10004 asks the user to buy the course; confirming opens
								// VIPCoursesActivity for the category of the currently selected
								// home course.
								showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),context.getResources().getString(R.string.buy_course_content),context.getResources().getString(R.string.buy_course_title),new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int index, View view) {
										Intent intent = new Intent(context, VIPCoursesActivity.class);
										intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
										context.startActivity(intent);
									}
								},context.getResources().getString(R.string.buy_course_cancel),new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int index, View view) {
										dismissDialogs();
									}
								},true);
							}else if(errCode==10003) {
								//错误码为10003代表未签署相关协议
								getResources();
								// 10003 means the agreement is unsigned; confirming opens
								// SignAnAgreementActivity for this course with "from" set to
								// false.
								showTwoButtonAlertCancelable(null,"您还未签署相关协议，\n请签署后再来学习。","立即签署", new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int id, View view) {
										context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId",courseId).putExtra("from",false));
									}
								},"返 回", new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int id, View view) {
										dismissDialogs();
									}
								},true);
							}else if (errCode == 20004) {
								// 20004 shows the blocking login dialog, whose close button
								// finishes this report.
								showLoginDialog();
							} else {
								showErrorMessage(errMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
	}
	/**
	 * 每日一练获取试卷并进入答题
	 */
	public final void loadDayExamPaperAndOpen(String paperId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("courseid", courseId);
		params.put("paperid", paperId);
		params.put("type", learnType);
		// Unlike loadDayExamPaper, this variant shows a loading indicator, because it leaves the
		// screen on success.
		showLoading(true);
		VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/dayExam/getDayExamPaper",
				"【每日一练】获取每日一练试卷", params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response
									.toString());
							int errCode = jsonObj.optInt("errcode");
							String errMsg = jsonObj.optString("errmsg");
							if (errCode == 0) {
								TestPaperNew tempPaper = TestPaperNew.parse(jsonObj);
								// Every user answer is reset to "" so the new attempt opens with
								// no answers filled in; a null or empty question list is passed on
								// as it is.
								if (tempPaper != null
										&& tempPaper.getQuestionList() != null
										&& tempPaper.getQuestionList().size() > 0) {
									for (int i = 0; i < tempPaper
											.getQuestionList().size(); i++) {
										tempPaper.getQuestionList()
												.get(i).setUseranswer("");
									}
								}
								Intent intent=new Intent( context, QuestionAct.class);
								// The paper is handed over twice, in the shared category slot and
								// as a JSON extra, and the context extras are copied so the next
								// report has the same information.
								App.loadSelectedCategory().testPaper=tempPaper;
								intent.putExtra("testpaper", new Gson().toJson(tempPaper));
								intent.putExtra("learnType",learnType);
								intent.putExtra("typetitle", typeTitle);
								intent.putExtra("unitid", unitId);
								intent.putExtra("courseId",courseId);
								intent.putExtra("isAnalysisMode",analysisMode);
								startActivity(intent);
								// The report finishes after launching, so the old result is not
								// left on the back stack behind the new attempt.
								finish();
							} else if(errCode==10004){
								//错误码为10004时提示购买课程
								context.getResources();
								showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),context.getResources().getString(R.string.buy_course_content),context.getResources().getString(R.string.buy_course_title),new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int index, View view) {
										Intent intent = new Intent(context, VIPCoursesActivity.class);
										intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
										context.startActivity(intent);
									}
								},context.getResources().getString(R.string.buy_course_cancel),new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int index, View view) {
										dismissDialogs();
									}
								},true);
							}else if(errCode==10003) {
								//错误码为10003代表未签署相关协议
								getResources();
								showTwoButtonAlertCancelable(null,"您还未签署相关协议，\n请签署后再来学习。","立即签署", new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int id, View view) {
										context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId",courseId).putExtra("from",false));
									}
								},"返 回", new BaseDialog.ButtonCallback() {
									@Override
									public void onButtonClick(int id, View view) {
										dismissDialogs();
									}
								},true);
							}else if (errCode == 20004) {
								showLoginDialog();
							} else {
								showErrorMessage(errMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);

	}
	/**
	 * 获取智能组题试卷
	 */
	public final void requestSmartPaper(){
		HashMap<String, String>params=new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("courseId", courseId);
		// homeSelectCourse of the selected category must be non-null here, or building the params
		// throws before the request is sent.
		params.put("categoryId", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
		params.put("market", App.channelName);
		params.put("title", title);
		params.put("questionNum", questionNum);
		params.put("paperid", paperId);
		params.put("unitid", unitId);
		params.put("type", type);
		params.put("level", level);
		params.put("time",timer);
		params.put("id", zqId);
		VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl+"/study/loadIntelnewpaper", "【考点练习】创建智能组卷", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject paperObj=new JSONObject(response.toString());
					int errcode = paperObj.optInt("errcode");
					String errmsg = paperObj.optString("errmsg");
					if(errcode==0) {
						// Same handling as loadDayExamPaperAndOpen: clear answers, store the paper
						// in the shared slot, launch QuestionAct and finish.
						TestPaperNew tempPaper= TestPaperNew.parse(paperObj);
						if (tempPaper != null
								&& tempPaper.getQuestionList() != null
								&& tempPaper.getQuestionList().size() > 0) {
							for (int i = 0; i < tempPaper
									.getQuestionList().size(); i++) {
								tempPaper.getQuestionList()
										.get(i).setUseranswer("");
							}
						}
						Intent intent=new Intent( context, QuestionAct.class);
						App.loadSelectedCategory().testPaper=tempPaper;
						intent.putExtra("testpaper", new Gson().toJson(tempPaper));
						intent.putExtra("learnType", learnType);
						intent.putExtra("typetitle", typeTitle);
						intent.putExtra("unitid", unitId);
						intent.putExtra("courseId", courseId);
						intent.putExtra("isAnalysisMode", analysisMode);
						// The zq* extras are forwarded so the report of this new attempt can call
						// requestSmartPaper again with the same settings.
						intent.putExtra("zqId", zqId);
						intent.putExtra("zqtimer", timer);
						intent.putExtra("zqlevel", level);
						intent.putExtra("zqquestionNum", questionNum);
						intent.putExtra("zqtitle", title);
						intent.putExtra("zqtype", type);
						startActivity(intent);
						finish();
					} else if(errcode==10004){
						//错误码为10004时提示购买课程
						context.getResources();
						showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),context.getResources().getString(R.string.buy_course_content),context.getResources().getString(R.string.buy_course_title),new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int index, View view) {
								Intent intent = new Intent(context, VIPCoursesActivity.class);
								intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
								context.startActivity(intent);
							}
						},context.getResources().getString(R.string.buy_course_cancel),new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int index, View view) {
								dismissDialogs();
							}
						},true);
					}else if(errcode==10003) {
						//错误码为10003代表未签署相关协议
						getResources();
						showTwoButtonAlertCancelable(null,"您还未签署相关协议，\n请签署后再来学习。","立即签署", new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int id, View view) {
								context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId",courseId).putExtra("from",false));
							}
						},"返 回", new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int id, View view) {
								dismissDialogs();
							}
						},true);
					}else if (errcode == 20004) {
						showLoginDialog();
					} else {
						showErrorMessage(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures close any open dialog and show a generic network error toast.
				dismissDialogs();
				showToast(R.string.network_error);
			}
		});
	}

	/**
	 * 初始化
	 */
	public final void initViews() {
		gobackIv = (ImageView) findViewById(R.id.gobcak_iv);
		gobackIv.setOnClickListener(this);
		TextView errorCorrectionTv = (TextView)findViewById(R.id.id_error_correction);
		errorCorrectionTv.setOnClickListener(this);
		TextView answerCard = (TextView)findViewById(R.id.id_answer_card);
		answerCard.setOnClickListener(this);
		commitAnswerTv = (TextView)findViewById(R.id.id_commit_answer);
		// Monthly papers can't be retried, so the button is removed from the layout altogether.
		if (isMonthTestPaper||TextUtils.equals(learnType,"46")){
			commitAnswerTv.setVisibility(View.GONE);// 若是月考的试卷，隐藏重新练习的按钮
		}
		commitAnswerTv.setOnClickListener(commitClickListener);
		// typeTitle takes priority when choosing the label; learnType is used only when no title
		// was given, and if both are empty the layout's own text stays.
		if(typeTitle!=null&&!typeTitle.isEmpty()) {
			// These are substring tests, so any title containing "月" also gets the "重新练习" label.
			if((typeTitle.contains("模拟测试"))||(typeTitle.contains("考前押题"))||typeTitle.contains("月")||typeTitle.contains("热门试卷")||typeTitle.contains("智能组卷")||typeTitle.contains("历年真题")){
				commitAnswerTv.setText("重新练习");
			}else {
				commitAnswerTv.setText("继续练习");
			}
		}else if(learnType!=null&&!learnType.isEmpty()){
			// Fallback list of learnType codes that get the "重新练习" label; every other code gets
			// "继续练习".
			if(TextUtils.equals(learnType, "46")||TextUtils.equals(learnType, "293")||TextUtils.equals(learnType, "6")||TextUtils.equals(learnType, "5")||TextUtils.equals(learnType,"11")||TextUtils.equals(learnType, "333")||TextUtils.equals(learnType,"294")){
				commitAnswerTv.setText("重新练习");
			}else {
				commitAnswerTv.setText("继续练习");
			}
		}
		tv_tip = (TextView) findViewById(R.id.id_tv_tip);
		tv_tip_text =(TextView) findViewById(R.id.id_tip_text);
		correctNumTv = (TextView) findViewById(R.id.correct_num_tv);
		shareIv = findViewById(R.id.share_iv);
		if (WxFunctionUtil.isFunctionBlocked(0))
			shareIv.setVisibility(View.GONE);
		shareIv.setOnClickListener(this);
		// Cleared so no placeholder is visible until showScore fills in the real value.
		correctNumTv.setText("");
		initTitleBar();
		//做对数量
		do_right_tv=findViewById(R.id.do_right_tv);
		//做错数量
		do_wrong_tv=findViewById(R.id.do_wrong_tv);
		//未做数量
		not_done_tv=findViewById(R.id.not_done_tv);
		//不支持判分数量
		not_support_tv=findViewById(R.id.not_support_tv);
		tips_text=findViewById(R.id.tips_text);
	}

	/**
	 * 初始化标题
	 */
	public final void initTitleBar() {
		statusBarHeightView = (StatusBarHeightView) findViewById(R.id.main_view_background);
		titleTv = (TextView) findViewById(R.id.tetle_tv);
		rootRl = (RelativeLayout) findViewById(R.id.id_rl);
		MyScrollView scrollView = (MyScrollView) findViewById(R.id.my_sv);
		// 设置状态栏
		setStatusBarTint(isTransulentStatusBar);
		// mutate() gives these views their own drawable state, so changing the alpha does not
		// spread to other views sharing the same background resource.
		rootRl.getBackground().mutate().setAlpha(0);
		statusBarHeightView.getBackground().mutate().setAlpha(0);
		int color = getResources().getColor(R.color.theme_bar_other_title_text);
		// The title colour is split into channels so the scroll listener can rebuild it with any
		// alpha; for example 0x336699 gives 51, 102, 153.
		int red = (0xff0000 & color) >> 16;
		int green = (0x00ff00 & color) >> 8;
		int blue = (0x0000ff & color);
		final int[] rgb = { red, green, blue };
		// The title starts fully transparent, matching the transparent bar at scroll position 0.
		titleTv.setTextColor(Color.argb(0, rgb[0], rgb[1], rgb[2]));
		scrollView.setScrollViewListener((scrollView2, x, y, oldx, oldy) -> {
			// At the top the bar goes back to transparent with the black back icon and the status
			// bar tint restored; the return skips the untint step at the end.
			if (y == 0) {
				rootRl.getBackground().mutate().setAlpha(0);
				statusBarHeightView.getBackground().mutate().setAlpha(0);
				titleTv.setTextColor(Color.argb(0, rgb[0], rgb[1], rgb[2]));
				setStatusBarTint(true);
				gobackIv.setImageResource(R.mipmap.toback_black);
				return;
			} else if (y >= 0 && y < 160) {
				// Alpha grows as 2 * y capped at 255: y = 60 gives 120, y = 127 gives 254, and
				// from y = 128 on it is 255.
				rootRl.getBackground().mutate().setAlpha(2 * y >= 255 ? 255 : 2 * y);
				statusBarHeightView.getBackground().mutate().setAlpha(2 * y >= 255 ? 255 : 2 * y);
				titleTv.setTextColor(Color.argb(2 * y < 255 ? 2 * y : 255, rgb[0], rgb[1], rgb[2]));
				gobackIv.setImageResource(R.mipmap.toback);
			} else if (y >= 160) {
				// Past 160 px the bar is fully opaque and the title uses its original colour.
				rootRl.getBackground().mutate().setAlpha(255);
				statusBarHeightView.getBackground().mutate().setAlpha(255);
				titleTv.setTextColor(color);
				gobackIv.setImageResource(R.mipmap.toback);
			}
			// setStatusBarTint(false) also clears this flag, so the untint runs once per scroll
			// away from the top and not on every scroll event.
			if (isTransulentStatusBar) {// 透明状态栏
				setStatusBarTint(false);
			}
		});
	}
	
	/**
	 * 微信是否安装
	 */
	public final boolean isWXAppInstalled(){		
		// A fresh API object is created and registered with accessToken on each call just to ask
		// whether WeChat is installed.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp(accessToken);
		return wxapi.isWXAppInstalled();
	}
	
	/** 
	 * 分享到微信 
	 */  
	public void shareToWeChat(int flag, String imagePath,String shareTitle,String description,int imageResourceId){
		// Without WeChat the share stops at a toast and no request is sent.
		if(!isWXAppInstalled()){
			Toast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
			return;
		}
		WXMediaMessage msg = null;
		// An empty title and description together select an image share read from the file at
		// imagePath; otherwise imagePath is used as the webpage URL.
		if(TextUtils.isEmpty(shareTitle)&&TextUtils.isEmpty(description)){
			msg = new WXMediaMessage();
			attachImage(msg,imagePath);
		}else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = imagePath;
			msg = new WXMediaMessage(webpage);
			// Resource id 0 means no custom thumbnail, so the app logo is used.
			if(imageResourceId==0){
				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
				msg.setThumbImage(thumb);
				thumb.recycle();
			}else{
				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), imageResourceId);
				msg.setThumbImage(thumb);
				thumb.recycle();
			}
		}
		
		msg.title=shareTitle;
		msg.description=description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());  
		req.message = msg;
		// flag 0 shares to a chat session; any other value shares to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	
	public final void attachImage(WXMediaMessage msg,String path){
		Bitmap bmp = null;
		// The stream is closed by try-with-resources whether or not decoding succeeds.
		try (FileInputStream in = new FileInputStream(path)) {
			bmp = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		WXImageObject imgObj = new WXImageObject(bmp);
		msg.mediaObject = imgObj;
		
		// The thumbnail is a 150x150 scaled copy, made with filtering before the full bitmap is
		// recycled.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true); 
		msg.setThumbImage(thumbBmp);
		bmp.recycle();
		
	}
	/**
	 * Full-screen share sheet; both share options save the share_wx image to "/SignShare.png" via
	 * ShareHelper and send it as a plain image share.
	 */
	public class SharePopup extends PopupWindow implements View.OnClickListener{
		public SharePopup(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
			view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
			view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
			view.findViewById(R.id.diss_tv).setOnClickListener(this);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setOutsideTouchable(true);
			this.setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
			this.setFocusable(true);
			// A transparent background drawable, together with outside touch and focus, lets the
			// popup close on touches outside it.
			this.setBackgroundDrawable(new ColorDrawable(0));
			// A tap on the dimmed area of the root view dismisses the popup too.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharePopup.this.dismiss();
				}
			});
			setContentView(view);
		}

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.vitamio_media_controller_share_wx:
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
					String path = ShareHelper.saveBitmapToFile(bitmap, "/SignShare.png");
					// Empty title and description make shareToWeChat take its image branch; 0
					// targets a chat session.
					shareToWeChat(0,path,"","",0);
					dismiss();
					break;
				case R.id.vitamio_media_controller_share_wxfriend_circle:
					Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
					String path1 = ShareHelper.saveBitmapToFile(bitmap1, "/SignShare.png");
					// Flag 1 targets the WeChat timeline with the same saved image.
					shareToWeChat(1,path1
							,"","",0);
					dismiss();
					break;
				case R.id.diss_tv:
					dismiss();
					break;
				}
			} catch (Exception e) {
				// Any exception from decoding, saving or sending shows a "分享失败" dialog.
				showLoadingDialog("分享失败");
				e.printStackTrace();
			}
		}
	}

	public final void setStatusBarTint(boolean tint) {

		// The base status bar setup runs first on each call, before the tint is adjusted.
		super.initStatusBar();

		// When light status bar mode cannot be set, a semi-transparent black status bar colour
		// (0x55000000) is used instead so the icons stay readable.
		if (tint && !PermissionUtil.setStatusBarLightMode(this, true)) {
			PermissionUtil.setStatusBarColor(this, 0x55000000);
		}
		// Recorded so the scroll listener knows whether it still has to untint.
		isTransulentStatusBar = tint;
	}
	/** 
	 * 简单的登录提示Dialog 
	 */  
	public void showLoginDialog() {
		final Dialog laDialog = new Dialog(context, R.style.dialog_style);
		// Not cancelable by back or outside touch, so the user must either log in or close the
		// report.
		laDialog.setCanceledOnTouchOutside(false);
		laDialog.setCancelable(false);
		View viewLa = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
		Window window = laDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		laDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().setBackgroundColor(0);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = getWindowManager().getDefaultDisplay();
	    // The dialog window is sized to the full display dimensions.
	    lp.height = d.getHeight();
	    lp.width = d.getWidth();
	    window.setAttributes(lp);

		viewLa.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login starts ChooseLoginModeActivity and keeps this report open underneath.
				Intent intent = new Intent(context, ChooseLoginModeActivity.class);
	            startActivity(intent);
				laDialog.dismiss();
			}
		});
		viewLa.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dialog also finishes the report, since it cannot be shown without a
				// login.
				finish();
				laDialog.dismiss();
			}
		});
		laDialog.setContentView(viewLa);
		laDialog.show();
	}

	@Override
	public void onRequestFailed(int requestIndex) {
		dismissDialogs();
		// Index 1 is the answer-record request from loadRecordPaper; a failed monthly request
		// (index 2) only closes the dialogs.
		if (requestIndex == 1) {
			// Unlike onRequestError, the message here is posted through messageHandler rather than
			// shown directly.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					showErrorMessage("答题报告获取失败");
				}
			});
		}
	}

	@Override
	public void onRequestError(int requestIndex) {
		dismissDialogs();
		if (requestIndex == 1)
			showErrorMessage("答题报告获取失败");
	}

	/**
	 * 加载答题报告或历史试卷
	 */
	public final void loadRecordPaper(String paperId) {
		// Returns silently when no course id could be found, leaving the report empty.
		if (courseId == null)
			return;
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("courseid", courseId);
		params.put("unitid", unitId);
		params.put("market", App.channelName);
		params.put("paperid", paperId);
		params.put("type", learnType);
		// "from" is only sent when the caller named a source screen.
		if(fromClass!=null&&!fromClass.isEmpty()){
			params.put("from",fromClass);
		}
		showLoading(true);
		// Index 1 routes the reply to the first branch of handleApiResponse and to the failure
		// handlers.
		requestApiWithIndex(App.baseUrl + "/study/loadrecordpaper",
				"【考点练习】获取答题报告或历史试卷", params,1);
	}
	@Override
	public void handleApiResponse(String responseString, int index) throws Exception {
		// The index set by requestApiWithIndex tells which loader sent the request: 1 is
		// loadRecordPaper, 2 is loadMonthPaper.
		if (index == 1) {
			try {
				testPaper = TestPaperNew.parse(new JSONObject(responseString));
				showScore();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(2==index){
			// Parse errors for the monthly paper are not caught here and propagate to the caller;
			// this paper is also stored in the shared category slot.
			testPaper = TestPaperNew.parse(new JSONObject(responseString));
			App.loadSelectedCategory().testPaper=testPaper;
			showScore();
		}
		// The base handler is called for every index after local handling.
		super.handleApiResponse(responseString, index);
	}
	/**
	 * 加载月度考试的试卷
	 */
	public final void loadMonthPaper(String paperId) {
		if (courseId == null)
			return;
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("courseId", courseId);
		params.put("paperid", paperId);
		params.put("type", learnType);
		// The monthly request sends courseId in camel case and a fixed version "1"; index 2 routes
		// the reply.
		params.put("version", "1");
		showLoading(true);
		requestApiWithIndex(App.baseUrl + "/study/GetyuePaperInfo",
				"【考试与课程】获取月度考试详情",params,2);
	}

	/**
	 * 展示得到的最后的考试结果
	 */
	public final void showScore() {
		// Types that pass CourseFilter are shown as accuracy; the rest are shown as a score out of
		// a total.
		if (CourseFilter.isNotExcluded(learnType)) {
			tv_tip_text.setText("正确率");
			tips_text.setText("正确率=做对试题量/总试题量");
			// A bare number gets a percent sign, so "85.0" becomes "85.0%"; the change is written
			// back into testPaper.
			if (!testPaper.getCurrentaccuracy().isEmpty() && !testPaper.getCurrentaccuracy().contains("%")) {
				testPaper.setCurrentaccuracy(testPaper.getCurrentaccuracy() + "%");
			}
			// The regex drops a decimal part made only of zeros: "85.0%" shows as "85%", while
			// "85.50%" stays as it is.
			correctNumTv.setText("".equals(testPaper.getCurrentaccuracy()) ? ""
					: testPaper.getCurrentaccuracy().replaceAll("\\.0+(?=%|$)",""));
			// An empty accuracy leaves the headline blank and sets no encouragement text.
			if(!testPaper.getCurrentaccuracy().isEmpty()){
				showEncouragement(Double.valueOf(testPaper.getCurrentaccuracy().replaceAll("\\.0+(?=%|$)","").replace("%", "")));
			}
		} else {
			tv_tip_text.setText("得分");
			// With no total from the server the tip assumes a 100-point paper.
			if (testPaper.getTotalscoreofpaper()==null||testPaper.getTotalscoreofpaper().isEmpty()){
				tips_text.setText("试卷总分：100分");
			}else {
				// 如果总分的长度等于含有小数点的长度或者总分的小数点后一位为零，则截取去掉小数点之后的子串
				if ((testPaper.getTotalscoreofpaper().contains(".")) && (testPaper.getTotalscoreofpaper().length() == testPaper.getTotalscoreofpaper().indexOf(".") + 1 ||
						testPaper.getTotalscoreofpaper().substring(testPaper.getTotalscoreofpaper().indexOf(".") + 1, testPaper.getTotalscoreofpaper().indexOf(".") + 2).equals("0"))) {
					// Examples: "100.0" becomes "100" and "99." becomes "99"; only the first
					// decimal is checked, so "99.05" also becomes "99", while "99.5" stays.
					testPaper.setTotalscoreofpaper(testPaper.getTotalscoreofpaper().substring(0, testPaper.getTotalscoreofpaper().indexOf(".")));
				}
				tips_text.setText("试卷总分："+testPaper.getTotalscoreofpaper()+"分");
			}
			// Without a personal score, the accuracy is shown as the score: "72.0%" becomes "72"
			// and is shown as "72分".
			if (testPaper.getMyScore() == null || testPaper.getMyScore().isEmpty()) {
				String temp = testPaper.getCurrentaccuracy().replace("%", "").replaceAll("\\.0+$","");
				correctNumTv.setText(temp + "分");
				showEncouragement(Double.valueOf(temp));
			} else {
				// 如果得分的长度等于含有小数点的长度或者得分的小数点后一位为零，则截取去掉小数点之后的子串
				if ((testPaper.getMyScore().contains(".")) && (testPaper.getMyScore().length() == testPaper.getMyScore().indexOf(".") + 1 ||
						testPaper.getMyScore().substring(testPaper.getMyScore().indexOf(".") + 1, testPaper.getMyScore().indexOf(".") + 2).equals("0"))) {
					// Same trimming as for the total score, then the trimmed score also drives the
					// encouragement text.
					testPaper.setMyScore(testPaper.getMyScore().substring(0, testPaper.getMyScore().indexOf(".")));
				}
				correctNumTv.setText(testPaper.getMyScore() + "分");
				showEncouragement(Double.valueOf(testPaper.getMyScore()));
			}
		}
		// The grid is rebuilt at the end of every showScore call, whichever branch ran.
		setupQuestionGrid();
	}

	/**
	 * 显示鼓励性语言
	 * 
	 * @param double1
	 *            正确率
	 */
	public final void showEncouragement(Double double1) {

		// Three bands by value: below 50, 50 up to below 80, and 80 and above.
		if (double1 < 50) {
			tv_tip.setText("再接再厉，继续努力刷题吧~");
		} else if (double1 < 80) {
			tv_tip.setText("继续努力，天才出于勤奋哦~");
		} else if (double1 >= 80) {
			tv_tip.setText("继续努力，越努力越幸运哦~");
		}
	}

	/**
	 * 重新练习
	 */
	public final void retryPractice() {
		//每日一练逻辑特殊，需要重新请求新试题
		if ("每日一练".equals(typeTitle)) {
			// A daily exam always fetches a fresh paper and opens it directly, with no
			// confirmation.
			loadDayExamPaperAndOpen(paperId);
		} else if("考点练习".equals(typeTitle)){
			// An empty learnType falls back to type 30; any other non-numeric value makes parseInt
			// throw.
			ExamPaperLoader examPaperLoader = new ExamPaperLoader(this, "".equals(learnType)?30:Integer.parseInt(learnType), typeTitle,
					courseId, knowledgePointId, unitId);
			examPaperLoader.setIsAnalysisMode(analysisMode);
			examPaperLoader.loadNewPaper(true);
			dismissDialogs();
		}else if("针对性练习".equals(typeTitle)) {
			// Same as the branch above, but without a knowledge point id.
			ExamPaperLoader examPaperLoader = new ExamPaperLoader(this, "".equals(learnType)?30:Integer.parseInt(learnType), typeTitle,
					courseId, "", unitId);
			examPaperLoader.setIsAnalysisMode(analysisMode);
			examPaperLoader.loadNewPaper(true);
			dismissDialogs();
		}else if ("智能组卷".equals(typeTitle)){
			// Smart papers are regenerated from the zq* settings by requestSmartPaper.
			requestSmartPaper();
		} else {
			// Every other type asks for confirmation first, because a new paper clears the answer
			// record.
			showTwoButtonAlertCancelable("确认重新练习？",
					"重新练习将会清空答题记录,确认重新练习？",
					"确认", new BaseDialog.ButtonCallback() {

						@Override
						public void onButtonClick(int id, View view) {
							ExamPaperLoader examPaperLoader = new ExamPaperLoader(ReportActNew.this, "".equals(learnType)?30:Integer.parseInt(learnType),
									typeTitle, courseId, "", unitId);
							examPaperLoader.setIsAnalysisMode(analysisMode);
							examPaperLoader.loadNewPaper(true);
							dismissDialogs();
						}
					}, "取消",new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int id, View view) {
							dismissDialogs();
						}
					},true);
		}

	}
	public final void openQuestion(boolean wrongQuestions,int question_index,int sub_index){
		// Wrong-question mode reviews only the wrong questions; without any it shows a message and
		// returns without launching anything.
		if(wrongQuestions){
			TestPaperNew wrongPaper = null;
			if(testPaper != null){
				wrongPaper = testPaper.getWrongQuestionPaper();
			}
			if(wrongPaper != null && wrongPaper.getQuestionList().size() > 0){
				// The review screen gets its paper only through the shared category slot; the
				// intent carries no paper.
				App.loadSelectedCategory().testPaper=wrongPaper;
			}else{
				//没有错题
				showErrorMessage("该试卷没有错题");
				return;
			}
		}else{
			App.loadSelectedCategory().testPaper=testPaper;
		}

		Intent intent = new Intent( this, QuestionAct.class);
		// Review always opens in analysis mode "1" with the title "答题解析"; the indices -1 come from
		// the button clicks.
		intent.putExtra("isAnalysisMode", "1");
		intent.putExtra("learnType",learnType);
		intent.putExtra("question_index", question_index);
		intent.putExtra("subquestion_index", sub_index);
		intent.putExtra("typetitle", "答题解析");
		intent.putExtra("unitid", unitId);
		intent.putExtra("courseId",courseId);
		startActivity(intent);
	}

    public final void setupQuestionGrid(){
        // Grid cell states: "1" partly answered or half right, "2" not done, "3" right, "4" wrong.
        List<SelectCourseGridData> list = new ArrayList<>();
        int correctNum=0;
        int errorNum=0;
        int halfNum=0;
        int noneNum=0;
        // Grid position i stands for question i; a question whose isright is outside 0-3 adds no
        // cell and is not counted.
        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            // 题目未做
            if (testPaper.getQuestionList().get(i).getIsright() == 0) {
                //小题为空处理
                if (testPaper.getQuestionList().get(i).getSubquestionList() == null || testPaper.getQuestionList().get(i).getSubquestionList().size() == 0) {
                    // An ungraded question without sub-questions counts as not done.
                    list.add(new SelectCourseGridData("" + (i + 1), "2"));
                    noneNum++;
                } else {
                    // For an ungraded question with sub-questions, each sub-question is counted on
                    // its own, so counts mix whole questions and sub-questions.
                    boolean isSubOneRight = false;
                    for (int j = 0; j < testPaper.getQuestionList().get(i).getSubquestionList().size(); j++) {
                        // An answered sub-question is counted by its own isright: 1 right, 2
                        // wrong, any other value half; unanswered ones count as not done.
                        if (!"".equals(testPaper.getQuestionList().get(i).getSubquestionList().get(j).getUseranswer())) {
                            if (testPaper.getQuestionList().get(i).getSubquestionList().get(j).getIsright() == 1) {
                                correctNum++;
                            }else if(testPaper.getQuestionList().get(i).getSubquestionList().get(j).getIsright() == 2){
                                errorNum++;
                            }else {
                                halfNum++;
                            }
                            //有已作答的小题
                            isSubOneRight = true;

                        }else {
                            noneNum++;
                        }

                    }
                    // Example: three sub-questions, one answered right and two blank, add 1 to
                    // right and 2 to not done, and give a "1" cell.
                    if (isSubOneRight) {
                        list.add(new SelectCourseGridData("" + (i + 1), "1"));
                    } else {
                        list.add(new SelectCourseGridData("" + (i + 1), "2"));
                    }
                }
            } else if (testPaper.getQuestionList().get(i).getIsright() == 1) {
                correctNum++;
                list.add(new SelectCourseGridData("" + (i + 1), "3"));
            } else if (testPaper.getQuestionList().get(i).getIsright() == 2) {
                errorNum++;
                list.add(new SelectCourseGridData("" + (i + 1), "4"));
            } else if(testPaper.getQuestionList().get(i).getIsright() == 3){
                halfNum++;
                // isright 3 means half right and shares cell state "1" with partly answered
                // questions.
                list.add(new SelectCourseGridData("" + (i + 1), "1"));
            }
        }
		// The four counters are shown in the legend above the grid.
		do_right_tv.setText("做对("+correctNum+")");
		do_wrong_tv.setText("做错("+errorNum+")");
		not_done_tv.setText("未做("+noneNum+")");
		not_support_tv.setText("不支持判分("+halfNum+")");
		gridChoose = (MyGridView)findViewById( R.id.id_grid_choose);
		gridAdapter = new SelectCourseChooseAdapter(3, this, list);
		gridChoose.setAdapter(gridAdapter);
		gridChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is used directly as the index into the question list.
				QuestionNew q = testPaper.getQuestionList().get(position);

				// A struct 2 question first opens the sub-question picker, whose choice comes back
				// through onItemSelected.
				if (q.getStruct() == 2) {
					SubQuestionSelectDialog dialog = new SubQuestionSelectDialog(ReportActNew.this, q, false, true);
					dialog.position = position;
					dialog.setOnItemSelectListener(ReportActNew.this);
					dialog.show();
				} else {
					// Other questions open their review at sub-question 0, with studytype
					// forwarded only for learnType "13".
					App.loadSelectedCategory().testPaper=testPaper;
					Intent intent=new Intent();
					intent.putExtra("isAnalysisMode","1");
					intent.setClass(ReportActNew.this, QuestionAct.class);
					intent.putExtra("learnType",learnType);
					intent.putExtra("question_index", position);
					intent.putExtra("subquestion_index", 0);
					intent.putExtra("unitid", unitId);
					intent.putExtra("courseId",courseId);
					intent.putExtra("typetitle", "答题解析");
					if("13".equals(learnType))
						intent.putExtra("studytype", studyType);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gobcak_iv:
			this.finish();
			break;
		case R.id.share_iv:
			//打开分享弹窗
			SharePopup sharePopup=new SharePopup(context);
			sharePopup.showAsDropDown(rootRl);
			break;
			// This button opens the review of the whole paper.
			case R.id.id_error_correction:
				//错误纠正
				openQuestion(false,-1,-1);
				break;
			// This button opens the review of the wrong questions only.
			case R.id.id_answer_card:
				//答题卡跳转
				openQuestion(true,-1,-1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before readIntent, since a paper fetched over the network is
		// rendered into its views.
		setContentView(R.layout.com_test_result_layout);
		// Reading the intent before initViews means learnType and typeTitle are known when the
		// button label is chosen.
		readIntent(this.getIntent());
		initViews();
	}

	@Override
	public void onItemSelected(int questionIndex, int subIndex) {
		// Opens the full paper's review at the question and sub-question chosen in the picker.
		openQuestion(false,questionIndex,subIndex);
	}

	@Override
	public void onErrorEvent(int requestType, int requestIndex) {
		super.onErrorEvent(requestType, requestIndex);
		// Closes any dialog still open after the base handler has processed the error.
		dismissDialogs();
	}

}

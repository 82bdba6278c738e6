/*
 * Shows a daily-practice screen: a week strip and a pop-up month calendar mark which dates have a
 * practice paper, and the chosen date's paper is summarised with a question counter and a
 * courseware link. Date lists are requested from a start date one month before a reference date
 * and appended into practiceList, dateList and studyStatusMap; a clicked date is looked up there
 * for its paper id, and that paper's detail fills totalCount, studiedCount and coursewareUrl.
 * onJsonResult sorts replies by request code (1 dates, 2 detail) and sends a matching message to
 * handler, which redraws the markers or the summary. Opening the questions fetches the paper
 * separately, stores it in App, starts QuestionActNew with request code 3, and reloads the detail
 * when that screen returns.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.DailyPracticeList;
import com.prisavan.bean.TestPaperNew;
import cn.talnono.main.BaseActivity;
import cn.talnono.questionnew.QuestionActNew;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.welvefen.calendarview.calendar.MonthCalendar;
import com.welvefen.calendarview.calendar.WeekCalendar;

import com.welvefen.calendarview.listener.OnMonthClickListener;
import com.welvefen.calendarview.listener.OnMonthPageChangeListener;
import com.welvefen.calendarview.listener.OnWeekClickListener;
import com.welvefen.calendarview.listener.OnWeekPageChangeListener;
import timeline.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.CloudApiClient;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一练界面
 *
 */
public class DailyPracticeAct extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Start date last sent with the date-list request; each assignment goes through
	 * formatMonthBefore, so it is one month before the date it came from.
	 */
	public String selectedDate;
	private WeekCalendar weekCalendar;
	private MonthCalendar monthCalendar;
	private TextView pdfText;
	private ImageView topicImage;
	private TextView topicText;
	private TextView topicButton;
	private View pdfLayout;
	private View emptyLayout;
	private View practiceLayout;
	
	/**
	 * True until the first date-list reply is handled; only that reply selects today's paper and
	 * loads its detail.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Both lists are only appended to by parseDateList and never cleared here, so dates from
	 * earlier pages stay and a date can appear more than once.
	 */
	public List<DailyPracticeList> practiceList = new ArrayList<>();
	public List<String> dateList = new ArrayList<>();
	/**
	 * Maps each date string to its isStudy value for the calendar markers; a repeated date
	 * overwrites the earlier value.
	 */
	private Map<String,Object> studyStatusMap = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_daily_practic);
		selectedDate = formatMonthBefore(new Date(System.currentTimeMillis()));
		// Views are bound before the first request, so the views the handler writes to already
		// exist when a reply arrives.
		initViews();
		loadExamDates(selectedDate);
	}

	/**
	 * 获取每日一练日期列表
	 */
	public void loadExamDates(String startdate){
		// Without a selected course there is no course id to send, so nothing is requested and the
		// calendars stay unmarked.
		if(App.getInstance().course==null){
			return;
		}
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/shuati/getDayExamDateList");
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", ""+App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("startdate", startdate, ParamPosition.BODY, false);
		// Code 1 selects the date-list branch of onJsonResult.
		requestApiWithCode(request,"javaapi", 1);
	}

	/**
	 * These five are filled from the detail reply (code 2) and read by refreshTodayView and the
	 * click handlers. paperId is the id the server returned, while selectedPaperId is the id
	 * looked up from the chosen date.
	 */
	private String examDate;
	private String coursewareUrl;
	private String paperId;
	private int totalCount;
	private int studiedCount;
	private String selectedPaperId;

	/**
	 * 每日一练详情
	 * @param examPaperId
	 */
	public void loadExamDetail(String examPaperId){
		// Callers pass selectedPaperId, which is null when the date has no entry in practiceList;
		// the request is sent regardless.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/shuati/getDayExamDetail");
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		request.addParam("paperid", examPaperId, ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		// Code 2 selects the detail branch of onJsonResult.
		requestApiWithCode(request,"javaapi", 2);
	}

	/**==========================================================初始化view======================================**/
	private View titleBar;
	private LinearLayout monthlyPopupLayout;

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		findViewById(R.id.title_bar_back_img).setOnClickListener(this);
		monthlyPopupLayout = (LinearLayout) findViewById(R.id.linear_monthly_popup);
		monthlyPopupLayout.setOnClickListener(this);

		weekCalendar = (WeekCalendar) findViewById(R.id.weekCalendar);
		pdfLayout = findViewById(R.id.pdfView_layout);
		emptyLayout = findViewById(R.id.no_shuatilayout);
		practiceLayout = findViewById(R.id.shuati_layout);

		// Listeners are attached before any date list arrives; until one does, every click finds
		// no paper id and falls back to today.
		setCalendarListeners();

		pdfText = (TextView) findViewById(R.id.textview_today_pdf);

		topicImage = (ImageView) findViewById(R.id.imageview_today_topic);
		topicText = (TextView) findViewById(R.id.textview_today_topic);
		topicButton = (TextView) findViewById(R.id.button_today_topic);

		pdfText.setOnClickListener(this);
		topicButton.setOnClickListener(this);
	}

	/**
	 * Linear scan that compares each entry's date with the local date printed as yyyy-MM-dd and
	 * returns the first match or null, so a match needs the server's date in exactly that form.
	 */
	private String getPaperIdByDate(DateTime dateTime){
		for(int i=0;i<practiceList.size();i++){
			if(!TextUtils.isEmpty(practiceList.get(i).getDate())) {
				if (TextUtils.equals(practiceList.get(i).getDate(), dateTime.toLocalDate().toString())) {
					return practiceList.get(i).getPaperid();
				}
			}
		}
		return null;
	}

	/**
	 * 设置日历监听
	 */
	/** The calendars hand over a day; the screen reckons with Joda dates. */
	private static DateTime toDateTime(CalendarDate date) {
		// Builds local midnight; only the date part matters to getPaperIdByDate.
		return new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 0, 0);
	}

	private void setCalendarListeners() {
		weekCalendar.setOnClickWeekCalendarListener(new OnWeekClickListener() {

			@SuppressLint("WrongConstant")
			@Override
			public void onWeekClick(CalendarDate date) {
				DateTime dateTime = toDateTime(date);
				selectedPaperId = getPaperIdByDate(dateTime);
				// A date with a paper loads its detail and mirrors the selection into the month
				// calendar, which stays null until the pop-up is first shown.
				if(!TextUtils.isEmpty(selectedPaperId)){
					loadExamDetail(selectedPaperId);
					pdfText.setText(dateTime.getMonthOfYear() + "月" + dateTime.getDayOfMonth() + "日每日一练资料");
					if (monthCalendar != null) {
						monthCalendar.selectDate(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
					}
				}else {
					// Otherwise both calendars and the title jump back to today and today's paper
					// is loaded; if today has no entry either, loadExamDetail receives null.
					CustomToast.makeToast(appContext, "练习正在配置中", 1000).show();

					DateTime today = new DateTime();
					if (monthCalendar != null) {
						monthCalendar.selectDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth(), true);
					}
					pdfText.setText(today.getMonthOfYear() + "月" + today.getDayOfMonth() + "日每日一练资料");

					weekCalendar.selectDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth());

					selectedPaperId = getPaperIdByDate(today);
					loadExamDetail(selectedPaperId);
				}

			}
		});

		weekCalendar.setOnWeekCalendarPageChangeListener(new OnWeekPageChangeListener() {

			@Override
			public void onWeekPageChange(CalendarDate date) {
				DateTime dateTime = toDateTime(date);
				Date selected = new Date(dateTime.getMillis());
				// Paging the week strip requests dates from one month before the reported day; the
				// results are added to, not swapped for, what is already stored.
				selectedDate = formatMonthBefore(selected);
				loadExamDates(selectedDate);
			}
		});
	}

	@Override
	protected void onJsonResult(JSONObject jsonObject, int requestCode) {
		super.onJsonResult(jsonObject, requestCode);
		switch (requestCode) {
			case 1:
				// A reply with no usable list adds nothing, yet message 1 is still sent, so the
				// markers are redrawn from what is already stored.
				if(jsonObject.has("list")){
					JSONArray jArray=jsonObject.optJSONArray("list");
					if(jArray!=null&&jArray.length()>0){
						parseDateList(jArray);
					}
				}
				handler.sendEmptyMessage(1);
				break;
			case 2:{
				try{
					// "dayexam" is read as a string and parsed again. The fields are cleared first,
					// so if parsing fails the view is refreshed as empty.
					totalCount=0;
					studiedCount=0;
					examDate=null;
					coursewareUrl=null;
					paperId=null;
					JSONObject object=new JSONObject(jsonObject.optString("dayexam").toString());
					// optInt yields 0 for a missing key, so a detail without totalnumber shows the
					// empty layout.
					totalCount=object.optInt("totalnumber");
					studiedCount=object.optInt("studynumber");
					examDate=object.optString("date");
					coursewareUrl=object.optString("kejianurl");
					paperId=object.optString("paperid");
				}catch (JSONException e){
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
				break;
			}

		}
	}

	private void parseDateList(JSONArray jArray){
		for(int i=0;i<jArray.length();i++){
			// Each element fills the three collections in step: one practiceList entry, one
			// dateList string and one map entry per date.
			JSONObject object=jArray.optJSONObject(i);
			DailyPracticeList item=new DailyPracticeList();
			item.setDate(object.optString("date"));
			item.setIsStudy(object.optInt("isStudy"));
			item.setPaperid(object.optString("paperid"));
			practiceList.add(item);

			dateList.add(object.optString("date"));
			studyStatusMap.put(object.optString("date"),object.optInt("isStudy"));
		}
	}

	/**
	 * Created without a Looper, so messages run on the thread that built the activity, which is
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The week strip is always refreshed; the month calendar only after the pop-up
					// has created it.
					weekCalendar.setMapPointList(studyStatusMap);
					if (monthCalendar != null) {
						monthCalendar.setMapPointList(studyStatusMap);
					}

					if (firstLoad) {
						firstLoad = false;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						String str = formatter.format(calendar.getTime());
						// Today is formatted as yyyy-MM-dd and parsed back by Joda as local
						// midnight, then looked up like a clicked date.
						selectedPaperId = getPaperIdByDate(DateTime.parse(str));
						loadExamDetail(selectedPaperId);
						// Calendar.MONTH counts from zero, hence the +1.
						pdfText.setText((calendar.get(Calendar.MONTH)+1) + "月" + calendar.get(Calendar.DATE) + "日每日一练资料");
					}
					break;
				case 2:
					refreshTodayView();
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * 从习题页面回来之后，请求一次接口，获取最新的数据
		 */
		if (requestCode == 3) {
			loadExamDetail(selectedPaperId);
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back_img:
				finish();
				break;
			case R.id.textview_today_pdf:
				// The link comes from the last detail reply; without one only a toast is shown.
				if(TextUtils.isEmpty(coursewareUrl)){
					CustomToast.makeToast(appContext, "暂无资料", 1000).show();
					return;
				}

				// The title is built from the current pdfText label, so it names whichever date
				// was last selected.
				startActivity(new Intent(this, PreviewMaterialLiveAct.class)
						.putExtra("xin_yuxiziliao", coursewareUrl).putExtra("title", pdfText.getText().toString().trim() + "预习")
						.putExtra("titletext", pdfText.getText().toString().trim() + "预习"));
				break;
			case R.id.button_today_topic:
				// totalCount below 1 means the last detail had no questions or could not be
				// parsed.
				if(totalCount<1){
					CustomToast.makeToast(appContext,"暂无试题",1000).show();
					return;
				}
				requestPaperDetail();
				break;
			case R.id.linear_monthly_popup:
				showCalendarPopup();
				break;
		}

	}

	/**
	 * 请求每日一练试卷信息
	 */
	private void requestPaperDetail(){
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/dayexam/getpaperdetail");
		request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
		// Uses paperId from the detail reply rather than selectedPaperId, so the paper opened is
		// the one whose counts are on screen.
		request.addParam("paperid", paperId, ParamPosition.BODY, false);
		request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("courseid", ""+App.getInstance().course.getCourseId(), ParamPosition.BODY, false);
		// The same type 133 is passed to QuestionActNew as learnType.
		request.addParam("type", "133", ParamPosition.BODY, false);
		// Sent through CloudApiClient directly, so the reply reaches callback instead of
		// onJsonResult.
		CloudApiClient.getInstance().sendRequest(request,callback);
	}

	/**
	 * Toasts and messages are posted to handler so they run on its thread; the activity start
	 * happens directly in onResponse.
	 */
	private ApiCallback callback=new ApiCallback() {
		@Override
		public void onFailure(ApiRequest apiRequest, Exception e) {
			dismissLoading();
			e.printStackTrace();
			handler.post(new Runnable() {
				@SuppressLint("WrongConstant")
				@Override
				public void run() {
					CustomToast.makeToast(appContext, "网络请求失败", 1000).show();
				}
			});
		}

		@Override
		public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
			dismissLoading();
			try {

				String result=CloudApiClient.readResponse(apiResponse,apiRequest);
				JSONObject jsonObject = new JSONObject(result);
				final String errorStr = jsonObject.optString("errmsg");
				App app = App.getInstance();
				app.testPaper = TestPaperNew.parse(jsonObject);
				// A paper with questions opens QuestionActNew; otherwise the server's errmsg is
				// shown, and any read or parse failure shows the unknown-JSON message instead.
				if (app.testPaper!=null&&app.testPaper.getQuestionList().size()>0) {
					Intent intent = new Intent();
					// When every question is studied the paper opens in analysis mode with both
					// indices at -1; e.g. 10 of 10 studied opens analysis, 4 of 10 opens practice.
					if(totalCount==studiedCount) {
						intent.putExtra("isAnalysisMode",true);
						intent.putExtra("question_index", -1);
						intent.putExtra("subquestion_index", -1);
					}else{
						intent.putExtra("isAnalysisMode", false);
					}
					intent.setClass(appContext, QuestionActNew.class);
					intent.putExtra("learnType","133");
					startActivityForResult(intent, 3);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showMessage(errorStr);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showMessageRes(R.string.unknown_json);
					}
				});

			}
		}
	};


	private CalendarPopup calendarPopup;

	/**
	 * 展示月日历控件
	 */
	private void showCalendarPopup() {
		// The pop-up is built only once, and building it binds monthCalendar, which is why other
		// code null-checks that field. Later showings only refresh the markers.
		if (calendarPopup == null) {
			calendarPopup = new CalendarPopup(getApplicationContext());
		} else {
			monthCalendar.setMapPointList(studyStatusMap);
		}

		calendarPopup.showAsDropDown(titleBar);
		calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * 日历控件弹出框
	 *
	 */
	public class CalendarPopup extends PopupWindow {
		/**
		 * Mirrors the month pager's page and is read back from monthCalendar before each arrow
		 * step, so pages changed by swiping are not lost.
		 */
		private int currentPage = 0;

		private Context context;
		public CalendarPopup(Context context) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.pop_a_calendar_pop_up, null, false);
			this.setContentView(contentView);
			this.context = context;
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));
			// Focusable so the pop-up takes input ahead of the activity beneath it.
			this.setFocusable(true);

			bindPopupViews(contentView);
		}

		private void bindPopupViews(View contentView) {

			ImageView imageClose = (ImageView) contentView.findViewById(R.id.imageclose);
			ImageView imageLeft = (ImageView) contentView.findViewById(R.id.imageleft);
			ImageView imageRight = (ImageView) contentView.findViewById(R.id.imageright);
			TextView textToday = (TextView) contentView.findViewById(R.id.textview_today);
			final TextView textMonth = (TextView) contentView.findViewById(R.id.textview_month);

			// Assigns the activity's monthCalendar field, shared with the week-click handler and
			// the message handler.
			monthCalendar = (MonthCalendar) contentView.findViewById(R.id.monthCalendar);
			monthCalendar.setMapPointList(studyStatusMap);

			imageClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			textToday.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Jumps both calendars and the title to today and loads today's paper, as the
					// click handlers' fallback does.
					DateTime dateTime = new DateTime();
					monthCalendar.selectDate(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), true);
					pdfText.setText(dateTime.getMonthOfYear() + "月" + dateTime.getDayOfMonth() + "日每日一练资料");
					weekCalendar.selectDate(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());

					selectedPaperId = getPaperIdByDate(dateTime);
					loadExamDetail(selectedPaperId);
					dismiss();
				}
			});

			monthCalendar.setOnClickMonthCalendarListener(new OnMonthClickListener() {

				@SuppressLint("WrongConstant")
				@Override
				public void onMonthClick(CalendarDate date) {
					DateTime dateTime = toDateTime(date);
					selectedPaperId = getPaperIdByDate(dateTime);
					// Same rule as a week click: a date with a paper is selected in the week
					// strip, one without falls back to today with a toast; in both cases the
					// pop-up closes.
					if(!TextUtils.isEmpty(selectedPaperId)) {
						weekCalendar.selectDate(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
						pdfText.setText(dateTime.getMonthOfYear() + "月" + dateTime.getDayOfMonth() + "日每日一练资料");
						loadExamDetail(selectedPaperId);
					}else{
						CustomToast.makeToast(context, "练习正在配置中", 1000).show();

						DateTime today = new DateTime();
						monthCalendar.selectDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth(), true);
						pdfText.setText(today.getMonthOfYear() + "月" + today.getDayOfMonth() + "日每日一练资料");

						weekCalendar.selectDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth());

						selectedPaperId = getPaperIdByDate(today);
						loadExamDetail(selectedPaperId);
					}

					dismiss();
				}
			});

			monthCalendar.setOnMonthCalendarPageChangeListener(new OnMonthPageChangeListener() {

				@Override
				public void onMonthPageChange(CalendarDate date) {
					DateTime dateTime = toDateTime(date);
					// The heading changes on every page, but dates are requested only for months
					// up to the current one.
					textMonth.setText(dateTime.getYear() + "年" + dateTime.getMonthOfYear() + "月");

					Calendar calendar = Calendar.getInstance();
					int currentYear = calendar.get(Calendar.YEAR);
					int currentMonth = calendar.get(Calendar.MONTH)+1;
					// E.g. with the current month being 6, paging to month 7 of the same year or
					// to any later year returns here; month 5 goes on to request dates from one
					// month before the reported day.
					if (dateTime.getYear()>currentYear)
					{
						return;
					}
					else if(dateTime.getYear()==currentYear)
					{
						if(dateTime.getMonthOfYear()>currentMonth){
							return;
						}
					}
					Date selected = new Date(dateTime.getMillis());
					selectedDate = formatMonthBefore(selected);
					loadExamDates(selectedDate);
				}
			});

			imageLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPage = monthCalendar.getCurrentItem();
					currentPage--;
					monthCalendar.setCurrentItem(currentPage);
				}
			});

			imageRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPage = monthCalendar.getCurrentItem();
					currentPage++;
					monthCalendar.setCurrentItem(currentPage);
				}
			});

		}

		@Override
		public void showAsDropDown(View view) {
			// From API 24 the height is set to the space below the anchor: a 1920-pixel screen
			// with the title bar ending at 200 gives 1720, so the pop-up fills the rest of the
			// screen below the bar.
			if (Build.VERSION.SDK_INT >= 24) {
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				int h = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
				setHeight(h);
			}

			super.showAsDropDown(view);
		}

	}



	/**
	 * 得到指定日期的前一个月的日期字符串
	 *
	 * @param selected (已选中的日期)
	 */
	public static String formatMonthBefore(Date selected) {
		// Calendar.add keeps the day of month where it can and clamps it to the previous month's
		// last day otherwise, so the 31st following a 30-day month becomes the 30th; January rolls
		// back to December of the year before.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(selected);
		c.add(Calendar.MONTH, -1);
		return formatter.format(c.getTime());
	}

	/**
	 * 更新今日一练的任务
	 */
	private void refreshTodayView() {

		// totalCount is 0 both for a paper without questions and after a failed parse; either way
		// the empty layout shows.
		if(totalCount==0){
			practiceLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			practiceLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// Three states follow: none studied offers to start, all studied offers review, and a
			// partial count offers to continue.
			if(studiedCount==0){
				topicImage.setBackgroundResource(R.drawable.one_practice_a_day_topic_pre);
				topicText.setTextColor(getResources().getColor(R.color.g999999));
				StringBuffer sb=new StringBuffer();
				sb.append("今日习题：共").append(totalCount).append("道/").append("已完成").append(studiedCount).append("道");
				SpannableString ss=new SpannableString(sb.toString());
				// The blue span starts after the total part; with totalCount 5 that prefix
				// "今日习题：共5道/" is 9 characters, so the colour covers the completed count through
				// the end.
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.g3880e6)),("今日习题：共"+totalCount+"道/").length(),ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				topicText.setText(ss);
				topicButton.setText("立即练习");
			}else if(studiedCount==totalCount){
				topicImage.setBackgroundResource(R.drawable.one_practice_a_day_topic);
				topicText.setTextColor(getResources().getColor(R.color.g3880e6));
				topicText.setText("今日习题已完成");
				topicButton.setText("查看习题");
			}else{
				topicImage.setBackgroundResource(R.drawable.one_practice_a_day_topic_pre);
				topicText.setTextColor(getResources().getColor(R.color.g999999));
				StringBuffer sb=new StringBuffer();
				sb.append("今日习题：共").append(totalCount).append("道/").append("已完成").append(studiedCount).append("道");
				SpannableString ss=new SpannableString(sb.toString());
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.g3880e6)),("今日习题：共"+totalCount+"道/").length(),ss.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				topicText.setText(ss);
				topicButton.setText("继续练习");
			}
		}

		// The courseware row shows only when the last detail supplied a link.
		if(TextUtils.isEmpty(coursewareUrl)){
			pdfLayout.setVisibility(View.GONE);
		}else{
			pdfLayout.setVisibility(View.VISIBLE);
		}


	}

}

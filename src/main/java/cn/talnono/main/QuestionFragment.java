/*
 * Shows the learner's questions grouped by course as a list, and offers shortcuts to ask a new
 * question or contact a class teacher. When the view is created, the list is bound to an adapter
 * over a shared, initially empty list, and a POST request tagged 98 is sent. onResponseData
 * refills that list and posts message 98 to handler4, which tells the adapter to redraw. The
 * static refreshFlag and MainAct's static networkAvailable, autoPlay and currentExam fields link
 * this screen to the rest of the app, and onResume reads them.
 */
package cn.talnono.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.ask.MyQuestionsAct;
import cn.talnono.ask.SubmitQuestionsAct;
import cn.talnono.domain.PoseExam;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import cn.talnono.view.PoseBottomBar;
import cn.talnono.view.WechatDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.app.hubert.library.NewbieGuide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.IconMapper;

public class QuestionFragment extends BaseNetFragment implements View.OnClickListener {
	/**
	 * Checked and reset in onResume: any code that sets it to 1 causes one reload the next time
	 * this fragment resumes.
	 */
	public static int refreshFlag;// 0表示不刷新数据 1为刷新
	private ImageView moreButton;
	private View emptyView;
	private ListView listView;
	/**
	 * The same list instance is handed to the adapter, so parseExams must clear and refill it in
	 * place rather than replace it.
	 */
	private ArrayList<PoseExam> exams;
	private QuestionAdapter adapter;
	/**
	 * Both wechat fields are only filled by a tag 1 response; while either is empty, the teacher
	 * button shows a toast instead of the dialog.
	 */
	private String wechatImageUrl = "";
	private String wechatId = "";
	private MainAct activity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainAct; any other activity throws ClassCastException
		// here.
		activity = (MainAct) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main_question, null);
		v.findViewById(R.id.switch_test_text).setOnClickListener(this);
		v.findViewById(R.id.act_myquestion_mores).setOnClickListener(this);
		moreButton = (ImageView) v.findViewById(R.id.act_myquestion_more);
		moreButton.setOnClickListener(this);
		emptyView = v.findViewById(R.id.no_questions_layout);
		listView = (ListView) v.findViewById(R.id.listview);
		// The adapter must exist before loadQuestions runs, because the response handler fills the
		// list that the adapter reads.
		setupList();
		if (MainAct.networkAvailable) {
			loadQuestions();
		} else {
			CustomToast.makeToast(context, getString(R.string.app_no_network), Toast.LENGTH_SHORT).show();
		}
		//第一次登陆引导
		handler4.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuide();
			}
		}, 1000);
		return v;
	}

	private void showGuide() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag defaults to true and is set to false right after the guide is shown, so the
		// guide appears at most once per preference store.
		boolean showGuide = preferences.getBoolean("showGuidequestion", true);
		if (showGuide && isAdded()) {
			NewbieGuide.with(activity)
					.setBackgroundColor(getResources().getColor(R.color.transparent))
					.setLabel("1")
					.alwaysShow(true)
					.addHighLight(moreButton)
					.setLayoutRes(R.layout.guide_question_layout, new int[0])
					.show();
			preferences.edit().putBoolean("showGuidequestion", false).apply();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setupList() {
		exams = new ArrayList<>();
		adapter = new QuestionAdapter(context, exams);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while offline, because the detail screen loads its data from
				// the network.
				if (!MainAct.networkAvailable) return;
				PoseExam e = (PoseExam) parent.getItemAtPosition(position);
				startActivity(new Intent(context, MyQuestionsAct.class).putExtra("questioncourseid", e.getCourseid())
						.putExtra("coursename", e.getCourseName()));
			}

		});

	}

	/**
	 * 按课程分组获取提问列表
	 */
	private void loadQuestions() {
		// Returns without a request or loading indicator when no exam category is selected.
		if (MainAct.currentExam == null) return;
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getQuestionListGroupbyCourse");
		request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
		request.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
		showLoading(false);
		// Tag 98 links this request to the matching case in onResponseData and to the handler
		// message that refreshes the list.
		sendRequestDefault(request, "javaapi", 98);

	}

	private void parseExams(JSONArray arr) {
		// Clearing first makes each response replace the rows instead of appending; an empty array
		// leaves the list empty, and the list view then shows emptyView.
		exams.clear();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			PoseExam exam = new PoseExam();
			exam.setCourseName(obj.optString("courseName"));
			exam.setReplycontent(obj.optString("replycontent"));
			exam.setCourseIcon(obj.optString("courseIcon"));
			exam.setIsreadnum(obj.optInt("isreadnum"));
			exam.setCourseid(obj.optString("courseid"));
			// Every ".0" in the value is removed so the text fits the seconds-precision pattern
			// below; only the reply's hour and minute are kept for display.
			String date = obj.optString("replytime").replace(".0", "");
			if (!TextUtils.isEmpty(date)) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = null;
				try {
					d = f.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				// Pads one-digit parts, e.g. hour 9 and minute 5 become "09:05".
				String strH = hour < 10 ? "0" + hour : "" + hour;
				String strM = minute < 10 ? "0" + minute : "" + minute;
				date = strH + ":" + strM;
				exam.setReplytime(date);
			}
			exams.add(exam);
		}
	}

	@Override
	protected void onResponseData(JSONObject response, int requestTag) throws Exception {
		super.onResponseData(response, requestTag);

		switch (requestTag) {
		case 1:
			// A nonzero errcode leaves the stored teacher details unchanged.
			if (response.optInt("errcode") != 0) return;
			if (response.has("banzhuren")) {
				JSONArray array = response.optJSONArray("banzhuren");
				if (array == null || array.length() <= 0) return;
				// Each entry overwrites both fields, so with several entries the last one wins.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					wechatImageUrl = object.optString("weixinimg");
					wechatId = object.optString("weixin");
				}
			}
			break;
		case 98:
			// On a nonzero errcode or a missing "list", the old rows stay, but the handler message
			// is still sent.
			if (response.optInt("errcode") == 0) {
				JSONArray arr = response.optJSONArray("list");
				if (arr != null) parseExams(arr);

			}
			handler4.sendEmptyMessage(98);

			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_myquestion_mores:
		case R.id.act_myquestion_more:
			if (!MainAct.networkAvailable) return;
			// Also requires a course on the App instance before the submit screen opens.
			if (App.getInstance().course == null) return;
			startActivity(new Intent(context,  SubmitQuestionsAct.class));
			break;
		case R.id.switch_test_text:
			if (TextUtils.isEmpty(wechatImageUrl) || TextUtils.isEmpty(wechatId)) {
				CustomToast.makeToast(context, "本科暂无班主任", Toast.LENGTH_SHORT).show();
				return;
			}
			final WechatDialog dialog = new WechatDialog(context, wechatId);
			dialog.setAddWeixinListener(new WechatDialog.AddWeixinListener() {
				@Override
				public void onAddWeixin() {
					try {
						// The id is copied to the clipboard first, so it stays copied even when
						// the external app cannot be launched.
						ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cd = ClipData.newPlainText("Label", wechatId);
						cbm.setPrimaryClip(cd);
						CustomToast.makeToast(context, "复制成功", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						// NEW_TASK starts the external launcher activity in its own task, not on
						// this app's back stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						CustomToast
								.makeToast(context, "检查到您手机没有安装微信，\n请安装后使用该功能", Toast.LENGTH_SHORT)
								.show();
					}
					// Runs after a successful launch and after the caught
					// ActivityNotFoundException alike.
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag before loading means a reload is triggered once per request, not on
		// every resume.
		if (refreshFlag == 1) {
			refreshFlag = 0;
			loadQuestions();
		}
		// Shown at most once per autoPlay setting, because autoPlay is cleared right after;
		// confirm opens the general system settings screen.
		if (MainAct.autoPlay && !MainAct.networkAvailable) {
			activity.showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network)
					+ "\n当前状态下仅限使用离线功能", getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int which, View v) {
							Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
							startActivity(wifiSettingsIntent);
						}
					}, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
						@Override
						public void onButtonClick(int which, View v) {
							hideLoading();
						}
					});
			MainAct.autoPlay = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 0 with RESULT_OK and non-null data triggers the refresh; all other
		// results go straight to the superclass.
		if (Activity.RESULT_OK == resultCode && data != null && requestCode == 0) {
			requestRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestRefresh() {
		// Switches MainAct to tab 1 and raises the static isSyncing flag for code that reads it.
		activity.showTab(1);
		MainAct.isSyncing = true;
	}

	private Handler handler4 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 98 is handled; it runs on the handler's thread so the adapter is
			// notified there, after parseExams has refilled the list.
			if (msg.what == 98) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	public class QuestionAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PoseExam> exams;

		public QuestionAdapter(Context context, ArrayList<PoseExam> exams) {
			this.context = context;
			this.exams = exams;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			return exams == null ? 0 : exams.size();
		}

		@Override
		public Object getItem(int position) {
			return getExam(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public PoseExam getExam(int position) {
			return exams.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_main_fragment_question, null);
				holder.icon = (PoseBottomBar) convertView.findViewById(R.id.image);
				holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
				holder.addTime = (TextView) convertView.findViewById(R.id.add_time);
				holder.contentTitle = (TextView) convertView.findViewById(R.id.conten_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				// The first row gets extra top padding and the last row extra bottom padding, in
				// pixels; with only one row, the first-row branch wins, giving 22 top and 9
				// bottom.
				convertView.setPadding(20, 22, 20, 9);
			} else if (position == exams.size() - 1) {
				convertView.setPadding(20, 10, 20, 22);
			} else {
				convertView.setPadding(20, 10, 20, 10);
			}

			PoseExam exam = getExam(position);
			// reset runs on every bind because rows are recycled; addCount is only called for a
			// positive count, and any exception it throws is printed and skipped.
			holder.icon.reset();
			if (exam.getIsreadnum() > 0) {
				try {
					holder.icon.addCount(exam.getIsreadnum());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The icon comes from the course id, not from the courseIcon value that parseExams
			// stores.
			holder.icon.setSrc(IconMapper.getSubjectIcon(exam.getCourseid()));
			holder.courseName.setText(exam.getCourseName());
			holder.addTime.setText(exam.getReplytime());
			holder.contentTitle.setText(exam.getReplycontent());
			return convertView;
		}

		class ViewHolder {
			PoseBottomBar icon;
			TextView courseName;
			TextView addTime;
			TextView contentTitle;
		}
	}

}

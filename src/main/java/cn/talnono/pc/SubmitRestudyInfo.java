/*
 * Collects and submits a restudy application for one course. initViews reads the course from the
 * launching intent and copies name, phone and ID card from the stored account, closing the screen
 * through a confirm dialog when any of them is blank. The address field opens a province/city
 * picker whose answer returns in onActivityResult. The next-exam-time field fetches exam times,
 * which onJsonResult turns into examTimes and shows in a bottom dialog built by createTimeDialog.
 * Submitting checks the required fields and posts every field as a form request; onJsonResult
 * shows the server message and then finishes with RESULT_OK. Each request is matched to its
 * response by an integer tag: 2 for exam times and 3 for the submission.
 */
package cn.talnono.pc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.domain.RestudyCourse;
import cn.talnono.main.BaseActivity;
import com.prisavan.activities.ProvinceCityActivity;
import cn.talnono.view.BaseDialog.ButtonCallback;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitRestudyInfo extends BaseActivity implements View.OnClickListener{

	private TextView nameView, telView, idNumberView, lastTimeView, addressView, nextTimeView;
	private TextView bottomView;
	private EditText accountInput, pwdInput;
	private TextView courseNameView;
	private Button submitButton;
	/**
	 * Stays null until the first exam-time response arrives; createTimeDialog treats null and
	 * empty the same way and returns no dialog.
	 */
	private ArrayList<String> examTimes;//下次考试时间
	/**
	 * course must be present: initViews calls getCourseName on it without a check, and both
	 * requests send its id, so a missing extra throws there.
	 */
	private Course course;	private RestudyCourse restudyCourse;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_restudy_info);
		initViews();
	}
	
	private void initViews(){
		// Both extras are read with getSerializableExtra and cast to their bean types; a missing
		// "course" extra leaves course null.
		course = (Course)getIntent().getSerializableExtra("course");
		 restudyCourse = (RestudyCourse)getIntent().getSerializableExtra("restudycourse");

		
		courseNameView = (TextView)findViewById(R.id.act_submit_restudy_info_coursename);
		nameView = (TextView)findViewById(R.id.act_submit_restudy_info_name);
		telView = (TextView)findViewById(R.id.act_submit_restudy_info_tel);
		idNumberView = (TextView)findViewById(R.id.act_submit_restudy_info_idnumber);
		lastTimeView = (TextView)findViewById(R.id.act_submit_restudy_info_lasttime);
		addressView = (TextView)findViewById(R.id.act_submit_restudy_info_adress);
		nextTimeView = (TextView)findViewById(R.id.act_submit_restudy_info_nexttime);
		bottomView = (TextView)findViewById(R.id.act_submit_restudy_info_bottom);
		accountInput = (EditText)findViewById(R.id.act_submit_restudy_info_account);
		pwdInput = (EditText)findViewById(R.id.act_submit_restudy_info_pwd);
		submitButton = (Button)findViewById(R.id.act_submit_restudy_info_btn);
		courseNameView.setText(course.getCourseName());
		
		// Name, phone and ID card are each copied from the stored account. A blank one shows a
		// confirm dialog whose button closes the activity, so the form cannot be sent without all
		// three. When more than one is blank, one dialog is shown for each.
		if(!TextUtils.isEmpty(App.getAccount(this).getUsername())){
			nameView.setText(App.getAccount(this).getUsername());
		}else{
			showConfirmDialog("您的个人信息中尚未填写姓名，请去完善个人信息", new ButtonCallback() {
				@Override
				public void onButtonClick(int buttonId, View view) {
					SubmitRestudyInfo.this.finish();
				}
			});
		}

		if(!TextUtils.isEmpty(App.getAccount(this).getTel())){
			
			
			telView.setText(App.getAccount(this).getTel());
		}else{
			showConfirmDialog("您的个人信息中尚未填写手机号码，请去完善个人信息", new ButtonCallback() {
				@Override
				public void onButtonClick(int buttonId, View view) {
					SubmitRestudyInfo.this.finish();
				}
			});
		}
		
		if(!TextUtils.isEmpty(App.getAccount(this).getIdCard())){
			idNumberView.setText(App.getAccount(this).getIdCard());
		}else{
			showConfirmDialog("您的个人信息中尚未填写身份证号码，请去完善个人信息", new ButtonCallback() {
				@Override
				public void onButtonClick(int buttonId, View view) {
					SubmitRestudyInfo.this.finish();
				}
			});
		}
		
		// The value shown as the last exam time, and later sent as lastexamtime, is the course's
		// end time.
		lastTimeView.setText(course.getEndTime());
		// Html.fromHtml renders the asterisk in red inside the hint text.
		bottomView.setText(Html.fromHtml("提示：<font color='red'>*</font>为必填项"));
		accountInput.setHintTextColor(SubmitRestudyInfo.this.getResources().getColor(
				R.color.g3880e6));
		pwdInput.setHintTextColor(SubmitRestudyInfo.this.getResources().getColor(
				R.color.g3880e6));
		// Only these three views are clickable, and onClick dispatches on their ids.
		addressView.setOnClickListener(this);
		nextTimeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_submit_restudy_info_adress:
			// 选择地址
			Intent intent = new Intent(SubmitRestudyInfo.this,ProvinceCityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.act_submit_restudy_info_btn:
			// 提交按钮
			submitRestudy();
			break;
		case R.id.act_submit_restudy_info_nexttime:
			// 获取下次考试时间接口
			requestExamTimes();
			break;
		}
	}

	/**
	 * 提交申报复读信息
	 */
	private void submitRestudy() {
		// Only name, phone, ID card, account and password are required; address and next exam time
		// are sent even when empty. The first three views are filled only in initViews, so an
		// empty one here means that account field was blank.
		if (TextUtils.isEmpty(nameView.getText().toString())
				|| TextUtils.isEmpty(telView.getText().toString())
				|| TextUtils.isEmpty(idNumberView.getText().toString())
				|| TextUtils.isEmpty(accountInput.getText().toString())
				|| TextUtils
				.isEmpty(pwdInput.getText().toString())) {
			showMessage("必填项不能为空!");
			return;
		}

		// 请求申报报复读接口
		ApiRequest requst = new ApiRequest(HttpMethod.POST_FORM,
				"/pc/myStudyCenter/relearn");
		// Every field goes into the body of a form POST; sessionid and uid identify the logged-in
		// account.
		requst.addParam("sessionid", App.getAccount(appContext)
				.getSessionid(), ParamPosition.BODY, false);
		requst.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		
		requst.addParam("linkman", nameView.getText().toString(),
				ParamPosition.BODY, false);
		// The course id is sent as its decimal string; for example, 42 becomes "42".
		requst.addParam("courseid", String.valueOf(course.getCourseId()),
				ParamPosition.BODY, false);
		requst.addParam("idcard", idNumberView.getText().toString(),
				ParamPosition.BODY, false);
		
		requst.addParam("tel", telView.getText().toString(),
				ParamPosition.BODY, false);
		requst.addParam("lastexamtime", lastTimeView.getText().toString(),
				ParamPosition.BODY, false);
		
		requst.addParam("examarea", addressView.getText().toString(),
				ParamPosition.BODY, false);
		// ksac and ksacpassword carry the text of the two inputs exactly as typed.
		requst.addParam("ksac", accountInput.getText().toString(),
				ParamPosition.BODY, false);
		requst.addParam("ksacpassword", pwdInput.getText().toString(),
				ParamPosition.BODY, false);
		requst.addParam("nextexamtime", nextTimeView.getText().toString(),
				ParamPosition.BODY, false);
		requst.addParam("coursetype", course.getCourseType(),
				ParamPosition.BODY, false);
		// Tag 3 routes the server's answer to case 3 of onJsonResult.
		requestApiWithCode(requst, "ytkapi", 3);
	}

	/**
	 * 获取考试时间
	 */
	private void requestExamTimes() {
		// Asks for this course's exam times; tag 2 routes the answer to case 2 of onJsonResult,
		// which fills examTimes and opens the picker.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,
				"/getkqlist");
		request.addParam("sessionid", App.getAccount(appContext)
				.getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
		requestApiWithCode(request, "api", 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the address picker started in onClick: province, city and
		// district come back and make up the address.
		if (requestCode == 1 && data != null && !TextUtils.isEmpty(data.getStringExtra("cityOne"))) {
			// The three parts are joined with no separator; for example, "A", "B" and "C" become
			// "ABC". Nothing changes unless "cityOne" is non-empty.
			addressView.setText(data.getStringExtra("cityOne") + data.getStringExtra("cityTwo") + data.getStringExtra("cityThree"));
		}
	}

	/**
	 * 点击下次考试时间按钮弹出的考试日期
	 */
	private Dialog createTimeDialog() {
		// Returns null when there are no exam times, so the caller shows nothing; otherwise it
		// returns a full-width dialog at the bottom of the screen whose list items fill
		// nextTimeView.
		final Dialog dialog = new Dialog(SubmitRestudyInfo.this);
		View view = LayoutInflater.from(SubmitRestudyInfo.this).inflate(
				R.layout.act_submit_restudy_info_nexttime, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// requestWindowFeature has to come before setContentView, which this method calls only at
		// its end.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 底部与屏幕底部留出20像素的距离
		window.getDecorView().setPadding(0, 0, 0, 20);
		WindowManager.LayoutParams lp = window.getAttributes();
		// FILL_PARENT width with WRAP_CONTENT height makes the dialog span the screen width and
		// stay as tall as its content.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		Button cancel = (Button) view
				.findViewById(R.id.act_submit_restudy_info_nexttime_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		ListView listView = (ListView) view
				.findViewById(R.id.act_submit_restudy_info_nexttime_listview);
		// This check runs after the window setup, so the dialog built above is dropped when there
		// are no times.
		if (examTimes == null || examTimes.size() == 0)
			return null;
		listView.setAdapter(new ExamTimeAdapter(SubmitRestudyInfo.this, 0,
				examTimes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen string becomes the next exam time that submitRestudy sends as
				// nextexamtime.
				nextTimeView.setText((String) parent
						.getItemAtPosition(position));
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Resource 0 is passed because getView is overridden and inflates its own row layout; the
	 * holder kept in each row's tag lets recycled rows skip findViewById.
	 */
	private class ExamTimeAdapter extends ArrayAdapter<String> {
		public ExamTimeAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(getContext());
				v = inflater
						.inflate(
								R.layout.act_submit_restudy_info_nexttime_listviewitem,
								null);
				holder.textView = (TextView) v
						.findViewById(R.id.act_submit_restudy_info_nexttime_listviewitem_txt);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			holder.textView.setText(getItem(position));
			return v;
		}

		class ViewHolder {
			private TextView textView;
		}
	}

	@Override
	protected void onJsonResult(JSONObject jsonObject, int tag) {
		switch (tag) {
		case 2: // 获取下次考试时间
			// If "list" is missing, list is null and examTimes stays empty, so no dialog is
			// shown.
			JSONArray list = jsonObject.optJSONArray("list");
			// A new list replaces the old one on every response, so times from an earlier fetch do
			// not pile up.
			examTimes = new ArrayList<String>();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject json = list.optJSONObject(i);
				// Entries whose starttime equals "尚未报名" are skipped; for example, three items with
				// one such entry leave two times.
				if (!TextUtils.equals(json.optString("starttime"), "尚未报名"))
					examTimes.add(json.optString("starttime"));
			}

			// Building and showing the dialog is posted to messageHandler rather than done inline
			// in this callback.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					// 没有可选的考试时间时不弹出
					Dialog dialog = createTimeDialog();
					if (dialog != null)
						dialog.show();
				}
			});
			break;
		case 3: // 请求申报复读接口
			 // The response is copied into a final local so that the posted Runnable can read
			 // errmsg.
			 final JSONObject json = jsonObject;
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					// errmsg is shown as the server sent it, and acknowledging it always sets
					// RESULT_OK and finishes, whatever the message says.
					showConfirmDialog(json.optString("errmsg"),new ButtonCallback() {
						@Override
						public void onButtonClick(int buttonId, View view) {
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			});
			break;
		}
	}
}

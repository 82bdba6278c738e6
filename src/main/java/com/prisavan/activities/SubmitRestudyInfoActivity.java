/*
 * Collects and submits a restudy application for a course. onCreate reads the course and record
 * ids from the intent, then loadUserInfo fetches the applicant's stored profile. On success,
 * fillForm fills the read-only fields and wires the clickable views. The address field opens a
 * province picker whose result comes back through onActivityResult, and the next-exam-time field
 * fetches exam periods and lists them in a bottom dialog. The submit button sends either a fast
 * relearn or a full relearn, chosen by categoryId. onJsonSuccess routes replies by request index:
 * 38193 for the profile, 2 for exam periods, and 38192 for either submit, whose confirmation
 * returns RESULT_OK.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.UserLearnData;
import com.prisavan.view.MarqueeTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.util.PermissionUtil;

/**
 * 重学申请
 */
public class SubmitRestudyInfoActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Profile returned by the server; it stays null until the 38193 reply succeeds, and fillForm
     * reads it.
     */
    public UserLearnData userLearn;
    /**
     * These fields are filled from intent extras, and each one is null when its extra is absent.
     */
    public String courseId;                //课程ID
    public String courseType;              //课程类型
    public String courseName;              //课程名称
    /**
     * Required: without it, loadUserInfo closes the activity without sending a request.
     */
    public String recordId;                //重学信息对应id
    public String categoryId;              //大分类id

    /**
     * Views are bound in fillForm, so they stay null and no clicks are wired until the profile has
     * loaded.
     */
    public MarqueeTextView courseNameTv;   //课程名称
    public TextView nameTv;            //姓名
    public TextView telTv;             //电话
    public TextView idnumberTv;        //身份证号码
    public TextView lasttimeTv;        //上次考试时间
    public TextView adressTv;          //上次考试地址
    public TextView bottomTv;          //必填项提示文案
    public EditText ksacEt;            //考试账号
    public EditText ksacpasswordEt;    //考试密码
    public TextView nexttimeTv;        //下次考试时间
    /**
     * Created on the first exam-period reply and cleared, not replaced, on each later one.
     */
    public ArrayList<String> examTimeLt;   //考试时间

    public Button submitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            courseId=getIntent().getStringExtra("courseId");        //课程ID
            courseType=getIntent().getStringExtra("coursetype");    //课程类型
            courseName=getIntent().getStringExtra("coursename");    //课程名称
            recordId=getIntent().getStringExtra("id");              //重学信息对应id
            categoryId=getIntent().getStringExtra("CategoryID");
        }

        // The extras are read before this point because loadUserInfo depends on recordId.
        setContentView(R.layout.act_submit_restudy_info);

        loadUserInfo();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the province picker started in onClick. An empty or missing
        // "adress" keeps the current text.
        if (requestCode == 1 && data != null) {
            if (!TextUtils.isEmpty(data.getStringExtra("adress"))) {
                adressTv.setText(data.getStringExtra("adress"));
            }
        }
    }

    /** 快速重学 */
    public void submitFasterRelearn(){
        // Only the course id and type are sent, not the form fields, so the required-field check
        // in submitRelearn does not apply. The request uses index 38192, the same as
        // submitRelearn, so both share the confirmation handling.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid() );
        params.put("sessionid", App.loadAccount(context).getSessionid() );

        params.put("courseid", courseId);
        params.put("coursetype", courseType);

        showLoading(false);
        doRequest(App.baseUrl + "/myStudyCenter/fasterRelearn",
                "【我的课程】快速重学课程",
                params, 38192,false,false);
    }

    public final void requestExamTimes() {
        // When the selected category has no first course, the tap on the field does nothing and no
        // list is fetched.
        if(App.loadSelectedCategory().firstCourse == null){
            return;
        }
        showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid() );
        params.put("sessionid", App.loadAccount(context).getSessionid() );
        params.put("courseid",courseId);
        showLoading(true);
        // Index 0x00000002 sends the reply to the exam-period branch of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/setting/getkqlist",
                "【我的协议】考期—获取考期列表",
                params, 0x00000002);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        // Loading dialogs are closed for every reply before it is routed.
        dismissDialogs();
        if (index == 0x00000002) {
            // A reply lacking "list" leaves the choices empty.
            JSONArray arr = json.optJSONArray("list");
            if(examTimeLt == null){
                examTimeLt = new ArrayList<>();
            }else {
                examTimeLt.clear();
            }
            for(int i = 0; arr != null && i < arr.length(); i ++){
                JSONObject t	= arr.optJSONObject(i);
                if(!TextUtils.equals("尚未报名",t.optString("starttime"))){
                    examTimeLt.add(t.optString("starttime"));
                }
            }
            // The dialog opens even when no periods remain, in which case it shows only its close
            // button.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    showExamTimeDialog();
                }
            });
        } else if (index == 38192) {
            //重学申请结果
            showConfirmDialog(json.optString("errmsg"),
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonId, View v) {
                            // Confirming the server message returns RESULT_OK to the caller and
                            // ends the screen.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        } else if(index == 38193){
            //重学获取用户信息接口
            if(json.optInt("errcode")==0){
                Gson gson = new Gson();
                // The whole reply is mapped into UserLearnData, and fillForm then runs on the UI
                // thread.
                userLearn = gson.fromJson(json.toString(), UserLearnData.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillForm();
                    }
                });
            }
            else{
                // A non-zero errcode shows the server message, and confirming it closes the form.
                showConfirmDialog(json.optString("errmsg"),
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int buttonId, View v) {
                                finish();
                            }
                        });
            }
        }
    }

    /** 显示考试时间选择框 */
    public final void showExamTimeDialog(){
        // The layout is inflated again on every call, so each tap builds a fresh dialog.
        View view = View.inflate(context, R.layout.act_submit_restudy_info_nexttime, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);

        view.findViewById(R.id.act_submit_restudy_info_nexttime_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView lv = (ListView) view.findViewById(R.id.act_submit_restudy_info_nexttime_listview);
        // With no choices, no adapter or item listener is set, and the list stays blank.
        if(examTimeLt != null && examTimeLt.size() != 0){
            ExamTimeAdapter examTimeAdapter = new ExamTimeAdapter(this, 0, examTimeLt);
            lv.setAdapter(examTimeAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The chosen period is written into nexttimeTv, which submitRelearn requires
                    // to be non-empty.
                    String str = (String) adapter.getItemAtPosition(position);
                    nexttimeTv.setText(str);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        // The window is anchored to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        // Caps the height at 70% of screen height, e.g. 1920 px screen gives 1344 px; shorter
        // content keeps its measured height. Setting the layout lays the window out and draws it
        // again, so the listener removes itself: left in place it re-laid the dialog out on every
        // frame without end.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int preheight = view.getMeasuredHeight();
                int prewidth = view.getMeasuredWidth();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int screenheight = (int) (metrics.heightPixels*0.7);
                if(preheight < screenheight){
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, preheight);
                }else{
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, screenheight);
                }
                return true;
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        // Width fills the screen, and height wraps the content until the pre-draw listener caps
        // it.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** 考试时间适配器 */
    public class ExamTimeAdapter extends ArrayAdapter<String> {

        /**
         * getView builds its own rows, so the resource id passed here is not used for them.
         */
        public ExamTimeAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The first use inflates the row and caches its label in the tag. Recycled rows reuse
            // the cached label without another lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.act_submit_restudy_info_nexttime_listviewitem, null);
                viewHolder.setLabel( (TextView)convertView.findViewById(R.id.act_submit_restudy_info_nexttime_listviewitem_txt));
                convertView.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows one exam start-time string from examTimeLt.
            viewHolder.getLabel().setText(getItem(position));
            return convertView;
        }

        public class ViewHolder {
            //日期
            public TextView label;
            public TextView getLabel() {
                return label;
            }
            public void setLabel(TextView label) {
                this.label = label;
            }
        }
    }

    /** 加载表单 */
    public final void fillForm() {
        courseNameTv = (MarqueeTextView)findViewById(R.id.act_submit_restudy_info_coursename);      //课程名称
        nameTv = (TextView) findViewById(R.id.act_submit_restudy_info_name);                        //姓名
        telTv = (TextView) findViewById(R.id.act_submit_restudy_info_tel);                          //电话
        idnumberTv = (TextView) findViewById(R.id.act_submit_restudy_info_idnumber);                //身份证号码
        lasttimeTv = (TextView) findViewById(R.id.act_submit_restudy_info_lasttime);                //上次考试时间
        adressTv = (TextView) findViewById(R.id.act_submit_restudy_info_adress);                    //考试地址
        nexttimeTv = (TextView) findViewById(R.id.act_submit_restudy_info_nexttime);                //下次考试时间
        bottomTv = (TextView) findViewById(R.id.act_submit_restudy_info_bottom);                    //提示文案
        ksacEt = (EditText) findViewById(R.id.act_submit_restudy_info_account);                     //考试账号
        ksacpasswordEt = (EditText) findViewById(R.id.act_submit_restudy_info_pwd);                 //考试密码
        submitBtn = (Button) findViewById(R.id.act_submit_restudy_info_btn);                        //提交按钮

        // The course name comes from the intent; the other fields come from the server profile.
        courseNameTv.setText(courseName);
        nameTv.setText(userLearn.getLinkman());
        telTv.setText(userLearn.getTel());
        idnumberTv.setText(userLearn.getIdcard());
        // The last exam time is filled only when the profile has one. Otherwise the layout text
        // stays, and submitRelearn rejects it if empty.
        if(userLearn.getOldExamTime()!= null && !userLearn.getOldExamTime().isEmpty()){
            lasttimeTv.setText(userLearn.getOldExamTime());
        }

        //提示
        bottomTv.setText(Html.fromHtml("提示："
                + "<font color='red'>" + "*" + "</font>" +"为必填项"));
        ksacEt.setHintTextColor(getResources().getColor(R.color.theme_bar_title));
        ksacpasswordEt.setHintTextColor(getResources().getColor(R.color.theme_bar_title));

        // These three views are the only ones that send clicks to onClick.
        adressTv.setOnClickListener(this);
        nexttimeTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

    }

    /** 重学申请 */
    public final void submitRelearn() {
        // All eight fields must be non-empty. Only emptiness is tested, not format.
        if(!TextUtils.isEmpty(nameTv.getText().toString())
                && !TextUtils.isEmpty(telTv.getText().toString())
                && !TextUtils.isEmpty(idnumberTv.getText().toString())
                && !TextUtils.isEmpty(ksacEt.getText().toString())
                && !TextUtils.isEmpty(ksacpasswordEt.getText().toString())
                && !TextUtils.isEmpty(lasttimeTv.getText().toString())
                && !TextUtils.isEmpty(adressTv.getText().toString())
                && !TextUtils.isEmpty(nexttimeTv.getText().toString())){

            HashMap<String, String> params = new HashMap<>();
            params.put("uid", App.loadAccount(context).getUid() );
            params.put("sessionid", App.loadAccount(context).getSessionid() );

            params.put("linkman", nameTv.getText().toString());                 //姓名
            params.put("courseid", courseId);                                   //课程ID
            params.put("idcard", idnumberTv.getText().toString());              //身份证号码
            params.put("tel", telTv.getText().toString());                      //电话
            params.put("lastexamtime", lasttimeTv.getText().toString());        //上次考试时间
            params.put("examarea", adressTv.getText().toString());              //上次考试地点
            params.put("ksac", ksacEt.getText().toString());                    //考试账号
            params.put("ksacpassword", ksacpasswordEt.getText().toString());    //考试密码
            params.put("nextexamtime", nexttimeTv.getText().toString());          //下次考试时间
            params.put("coursetype", courseType);

            showLoading(true);
            // The reply comes back under index 38192 and is shown as a confirmation.
            requestApiWithIndex(App.baseUrl + "/myStudyCenter/relearn",
                    "【我的课程】申请重学",
                    params, 38192);
        }else{
            // Any blank field blocks the request with a single generic message.
            showErrorMessage("必填项不能为空!");
        }
    }

    /** 重学获取用户信息 */
    public final void loadUserInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid() );
        params.put("sessionid", App.loadAccount(context).getSessionid() );

        // Without a record id, the screen closes before any request is made.
        if(recordId == null){
            finish();
            return;
        }
        params.put("id", recordId);


        // Index 38193 sends the reply to the profile branch, which leads to fillForm.
        requestApiWithIndex(App.baseUrl + "/myStudyCenter/userinforelearn",
                "【我的课程】重学获取用户信息",
                params, 38193);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_submit_restudy_info_adress:
                // Request code 1 is read back in onActivityResult to set the address.
                startActivityForResult(new Intent(this, SelectProvinceActivity.class), 1);
                break;
            case R.id.act_submit_restudy_info_nexttime:
                // Each tap fetches the list again before the dialog opens.
                requestExamTimes();
                break;
            case R.id.act_submit_restudy_info_btn:
                // These three category ids take the fast path, which skips the form check. A null
                // or any other categoryId goes through submitRelearn's validation.
                if(categoryId != null && (categoryId.equals("1210") || categoryId.equals("1016")
                        || categoryId.equals("1162"))){
                    submitFasterRelearn();
                }else {
                    submitRelearn();
                }
                break;
        }

    }
}

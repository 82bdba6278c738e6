/*
 * Shows a read-only summary of a restudy request already submitted for one course. onCreate loads
 * the layout and asks the server for details using the "courseId" intent extra. When a reply with
 * index 38196 and errcode 0 arrives, onJsonSuccess maps the whole JSON with Gson into a
 * RestudyDetailsData and passes it to showDetails on the UI thread. showDetails splits the
 * free-text remark, which packs the applicant's answers into one "<br>"-separated string, across
 * separate text views. A server error, an empty remark or an unreadable layout of the answers each
 * raise a dialog whose button closes the screen.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RestudyDetailsData;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.util.PermissionUtil;

/**
 * 重学申请详情页面
 */
public class SubmitRestudyContentActivity extends BaseApiActivity {

    /**
     * Set only by onJsonSuccess on a successful reply, so it is null until the details arrive.
     */
    public RestudyDetailsData details;

    /**
     * These views are bound in showDetails rather than onCreate, so they stay null until the
     * server replies.
     */
    public TextView nameTv;            //姓名
    public TextView telTv;             //电话
    public TextView idnumberTv;        //身份证号码
    public TextView lasttimeTv;        //上次考试时间
    public TextView adressTv;          //上次考试地点
    public TextView ksacTv;            //考试账号
    public TextView ksacpasswordTv;    //考试密码
    public TextView nexttimeTv;        //下次考试时间
    public TextView addtimeTv;         //申请时间
    public TextView curStateTv;        //审核结果
    public TextView adviseTv;          //备注

    /**
     * Pieces of the remark after splitting on "<br>"; showDetails reads them only when there are
     * exactly five.
     */
    public String[] remark;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_restudy_content);
        // No check is made here for a missing extra; the value is passed on as it is.
        requestDetails(getIntent().getStringExtra("courseId"));
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // A fixed status bar colour is applied only when light mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    /** 获取课程对应重学详情 */
    public final void requestDetails(String courseId) {
        // The account's uid and session id go with the course id on this request.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid() );
        params.put("sessionid", App.loadAccount(context).getSessionid() );

        params.put("courseId", courseId);
        // Index 38196 is how onJsonSuccess recognises the reply to this request.
        requestApiWithIndex(App.baseUrl + "/myStudyCenter/restudyDetails",
                "【我的课程】获取课程对应重学详情",
                params, 38196);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        // Replies with any other index are left to the base class.
        if(index == 38196) {
            //获取课程对应重学详情
            if(json.optInt("errcode")==0){
                Gson gson = new Gson();
                // The whole reply is deserialized, not a nested field, so RestudyDetailsData has
                // to mirror the top-level JSON.
                details = gson.fromJson(json.toString(), RestudyDetailsData.class);
                // The views are updated only through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDetails(details);
                    }
                });
            }
            else{
                // A non-zero errcode shows the server's message, and confirming it closes the
                // activity.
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

    public final void showDetails(RestudyDetailsData details){
        nameTv=(TextView)findViewById(R.id.act_submit_restudy_content_name);            //姓名
        telTv=(TextView)findViewById(R.id.act_submit_restudy_content_tel);              //电话
        idnumberTv=(TextView)findViewById(R.id.act_submit_restudy_content_idnumber);    //身份证号码
        lasttimeTv=(TextView)findViewById(R.id.act_submit_restudy_content_lasttime);    //上次考试时间
        adressTv=(TextView)findViewById(R.id.act_submit_restudy_content_adress);        //考试地址
        ksacTv = (TextView) findViewById(R.id.act_submit_restudy_content_account);      //考试账号
        ksacpasswordTv = (TextView) findViewById(R.id.act_submit_restudy_content_pwd);  //考试密码
        nexttimeTv=(TextView)findViewById(R.id.act_submit_restudy_content_nexttime);    //下次考试时间
        addtimeTv=(TextView)findViewById(R.id.act_submit_restudy_content_applytime);    //申请时间
        curStateTv=(TextView)findViewById(R.id.act_submit_restudy_content_audit);       //审核结果
        adviseTv=(TextView)findViewById(R.id.act_submit_restudy_content_advise);        //备注
        // A null or empty remark goes to the "暂无数据" dialog at the end.
        if(!TextUtils.isEmpty(details.getRemark())){
            // The expected layout is five parts, each "label：value" with a full-width colon,
            // except part 3, which holds four such pairs joined by full-width commas.
            remark= details.getRemark().split("<br>");
            // With any other part count every remark field keeps its layout text, but the apply
            // time, state and advice below are still filled.
            if(remark.length==5){
                //姓名
                if(remark[0].split("：").length == 2){
                    nameTv.setText(remark[0].split("：")[1]);
                }else {
                    nameTv.setText("未填写");
                }

                //身份证号码
                if(remark[1].split("：").length == 2){
                    idnumberTv.setText(remark[1].split("：")[1]);
                }else {
                    idnumberTv.setText("未填写");
                }

                //电话
                if(remark[2].split("：").length == 2){
                    telTv.setText(remark[2].split("：")[1]);
                }else {
                    telTv.setText("未填写");
                }

                //下次考试时间
                if(remark[4].split("：").length == 2){
                    nexttimeTv.setText(remark[4].split("：")[1]);
                }else {
                    nexttimeTv.setText("未填写");
                }

                //上次考试时间，上次考试地点，用户名，密码
                String[] submitItem = remark[3].split("，");
                if(submitItem.length == 4){
                    //上次考试时间
                    if(submitItem[0].split("：").length == 2){
                        lasttimeTv.setText(submitItem[0].split("：")[1]);
                    }else {
                        lasttimeTv.setText("未填写");
                    }
                    //上次考试地点
                    if(submitItem[1].split("：").length == 2){
                        // An address value of "0" is treated as not filled.
                        if(submitItem[1].split("：")[1].equals("0")){
                            adressTv.setText("未填写");
                        }else {
                            adressTv.setText(submitItem[1].split("：")[1]);
                        }
                    }else {
                        adressTv.setText("未填写");
                    }
                    //考试账号
                    if(submitItem[2].split("：").length == 2){
                        ksacTv.setText(submitItem[2].split("：")[1]);
                    }else {
                        ksacTv.setText("未填写");
                    }
                    //考试密码
                    if(submitItem[3].split("：").length == 2){
                        ksacpasswordTv.setText(submitItem[3].split("：")[1]);
                    }else {
                        ksacpasswordTv.setText("未填写");
                    }
                }else {
                    // The dialog opens, but the method goes on to fill the apply time, state and
                    // advice below it.
                    showConfirmDialog("未知的数据格式",
                            new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int buttonId, View v) {
                                    finish();
                                }
                            });
                }
            }

            addtimeTv.setText(details.getAddtime());        //申请时间
            curStateTv.setText(details.getCurstate());      //审核结果
            // When there is no advice, the whole advice row is hidden instead of left blank.
            if(TextUtils.isEmpty(details.getAdvise())){     //备注
                findViewById(R.id.act_submit_restudy_content_adviselayout).setVisibility(View.GONE);
            }else {
                adviseTv.setText(details.getAdvise());
            }
        } else{
            showConfirmDialog("暂无数据",
                    new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonId, View v) {
                            finish();
                        }
                    });
        }
    }
}

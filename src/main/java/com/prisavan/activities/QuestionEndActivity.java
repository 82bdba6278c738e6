/*
 * Shows the contact who serves the user after a question session, with their match figure, service
 * count, phone number and QR code image. onCreate binds the views first and then sends a POST
 * request. On success, the reply parsed into EndQuestionBean fills those views through
 * bindTeacher. A copy button puts the displayed phone text on the clipboard.
 */
package com.prisavan.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.EndQuestionBean;
import com.google.gson.Gson;

import java.util.HashMap;

import cn.talnono.R;

import app.util.VolleyHttpUtil;

import app.ui.CustomToast;

import com.bumptech.glide.Glide;

public class QuestionEndActivity extends BaseApiActivity{

    /**
     * These text views are empty until a successful reply reaches bindTeacher.
     */
    public TextView beifenbi,name,yifuwu,tel;
    public ImageView twocode;

    private void onBackClicked(View v) {
        finish();
    }
    public void bindTeacher(EndQuestionBean bean) {
        beifenbi.setText(bean.getMatch());
        name.setText(bean.getTeacherInfo().getTeachername());
        yifuwu.setText(bean.getCount());
        tel.setText(bean.getTeacherInfo().getTel());

        // The default image is shown while the QR code loads and stays there if the load fails.
        Glide.with(this).load(bean.getTeacherInfo().getQrcode()).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).into(twocode);
    }
    public final void fetchContact() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("from", "androidapp");
        // The request always sends id "0".
        params.put("id","0");
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/myStudyCenter/getSaleOrCustomer",
                "明途获取客服或销售二维码", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        EndQuestionBean bean = new Gson().fromJson(response, EndQuestionBean.class);
                        // errcode arrives as a string and is parsed as an int; any nonzero value
                        // shows errmsg in a toast and leaves the views unchanged.
                        if (Integer.parseInt(bean.getErrcode()) != 0) {
                            CustomToast.makeToast(QuestionEndActivity.this, bean.getErrmsg(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            bindTeacher(bean);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error a generic message is shown and the views keep their
                        // previous content.
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    public Button fuzhi;

    public final void initViews() {
        findViewById(R.id.right_iv).setOnClickListener(this::onBackClicked);
        beifenbi = findViewById(R.id.beifenbi);
        name = findViewById(R.id.name);
        yifuwu = findViewById(R.id.yifuwu);
        tel = findViewById(R.id.tel);
        twocode = findViewById(R.id.twocode);
        fuzhi = findViewById(R.id.fuzhi);
        fuzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies whatever the phone view shows at that moment, which is empty text if
                // no reply has been bound yet.
                cm.setText(tel.getText());
                CustomToast.makeToast(QuestionEndActivity.this,"复制成功",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_end);
        // The views must be looked up before the request is sent, because the reply writes into
        // them.
        initViews();
        fetchContact();
    }
}

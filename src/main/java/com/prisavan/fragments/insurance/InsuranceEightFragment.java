/*
 * Final questionnaire page. The user ticks one intention checkbox, and on confirm the page gathers
 * the answers earlier pages left in the "data" preferences and in the activity's pendingExtras and
 * pendingParams maps, then posts them all to /zy/addInsurance. ButterKnife binding in onCreateView
 * must run before initViews so the radios list exists. A JSON reply goes to handleSubmitResult,
 * which on errcode 0 opens QuestionEndActivity and finishes the questionnaire. A network failure
 * or an unparsable reply shows a network-error toast.
 */
package com.prisavan.fragments.insurance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.QuestionEndActivity;
import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.fragments.BaseFragmentNew;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.CheckBoxUtils;
import app.util.VolleyHttpUtil;

public class InsuranceEightFragment extends BaseFragmentNew {
    public Unbinder unbinder;
    public View rootView;
    @BindViews
    public List<CheckBox> radios;
    //返回按钮
    public TextView stepback;
    //属于那个Activity
    public QuestionnaireActivity questionnaireActivity;
    //单选按钮
    public String radio="1";
    public Button btn_confirm;


    /**
     * 提交
     * @param name
     * @param gender
     * @param cityhouse
     * @param carbuy
     * @param insurance
     * @param fund
     * @param loan
     * @param provice
     * @param city
     * @param rep
     */
    public final void submitInsurance(String name, String gender,
                                 String cityhouse, String carbuy,
                                 String insurance, String fund,
                                 String loan, String provice,
                                 String city, String rep) {
        // The keys are the server's field names, which differ from the parameter names: carbuy
        // carries the birth date and fund carries the income.
        HashMap<String, String> post_params = new HashMap<String, String>();
        post_params.put("sessionid", App.loadAccount(context).getSessionid());
        post_params.put("uid", App.loadAccount(context).getUid());
        post_params.put("name", name);  //姓名
        post_params.put("sex", gender);    //性别
        post_params.put("type", cityhouse);    //城镇/农村
        post_params.put("birthday", carbuy);    //出生年/月
        post_params.put("insurance", insurance);    //一年以内是否有保险购入行为
        post_params.put("income", fund);    //个人月均收入
        post_params.put("houseLoan", loan);    //房贷/车贷
        post_params.put("province", provice);    //省份
        post_params.put("city", city);    //城市
        post_params.put("intention", rep);    //意向
        VolleyHttpUtil.sendPostRequest(context, tag,
                App.apiBaseUrl + "/zy/addInsurance", "【保险】添加保险问卷", post_params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that is not JSON is logged and reported to the user with a toast.
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt returns 0 when errcode is absent, so such a reply is handled
                            // as a success.
                            int errcode = json.optInt("errcode");
                            String errmsg = json.optString("errmsg");
                            handleSubmitResult(errmsg, errcode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The failure paths dismiss the loading indicator here.
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 员工出生
     * @return
     */
    public final String getBirthDay(){
        String birthday="";
        // Joins the activity's pendingExtras values. The loop only reassigns the same string each
        // pass, so the result equals one call of the collection's toString, "[a, b]".
        HashMap hashMap=questionnaireActivity.pendingExtras;
        for (int i = 0; i < hashMap.size();i++){
            birthday = "" + hashMap.values();
        }
        // With several values the result is all of them joined by ", "; an empty map gives "".
        return birthday.isEmpty() ? birthday : birthday.substring(1,birthday.indexOf("]"));
    }
    /**
     * 初始化控件
     */
    public void initViews() {
        // Without an attached activity no views are wired, so the page has no working buttons.
        if (getActivity() != null) {
            stepback = (TextView) rootView.findViewById(R.id.stepback);
            stepback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // questionnaireActivity is assigned a few lines below. The listener reads the
                    // field only at click time, by which point it is set.
                    questionnaireActivity.previousPage();
                }
            });
            questionnaireActivity = (QuestionnaireActivity) getActivity();
            //获取页面的数据
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
            //name
            String name = sharedPreferences.getString("onevalue_name", "");
            //性别
            String sex = sharedPreferences.getString("onevalue_sex", "");
            //城镇
            String type = sharedPreferences.getString("twovalue_type", "");
            //出生年份
            sharedPreferences.getString("onevalue_birthday", "");
            //有没有保险
            sharedPreferences.getString("onevalue_insurance", "");
            //收入
            String income = sharedPreferences.getString("onevalue_income", "");
            //房贷和车贷
            String houseLoan = sharedPreferences.getString("onevalue_houseLoan", "");
            //提交
            btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Birthday, insurance, province, city and intention are read at click time.
                    // Name, sex, type, income and houseLoan were captured when initViews ran.
                    submitInsurance(name, sex, type,
                            getBirthDay(), buildInsurance(),
                            income, houseLoan,
                            questionnaireActivity.firstNote,
                            questionnaireActivity.secondNote, radio);

                }
            });
        }
    }

    /**
     * 处理提交结果
     *
     * @param errmsg
     * @param errcode
     */
    public final void handleSubmitResult(String errmsg, int errcode) {
        // On success the end screen is started and the questionnaire activity is finished, so Back
        // does not return to the questionnaire.
        if (errcode == 0) {
            Intent intent = new Intent();
            intent.setClass(questionnaireActivity, QuestionEndActivity.class);
            startActivity(intent);
            questionnaireActivity.finish();
            CustomToast.makeToast(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
        } else {
            // Any non-zero errcode shows the server's errmsg and leaves the user on this page to
            // retry.
            CustomToast.makeToast(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 切换问题选项
     */
    @OnClick
    public void changeRadios(CheckBox checkBox) {
        // Clearing every box first keeps exactly one checked, so element 0 of the checked texts is
        // the clicked box's text.
        CheckBoxUtils.uncheckAll(radios);
        checkBox.setChecked(true);
        radio = CheckBoxUtils.getCheckedTexts(radios)[0];
    }

    /**
     * 获取员工保险
     *
     * @return
     */
    public final String buildInsurance() {
        // Same toString trick as getBirthDay, applied to pendingParams, e.g. values "1" and "2"
        // give "1, 2"; an empty map gives "".
        String abc = "";
        HashMap hashMap = questionnaireActivity.pendingParams;
        for (int i = 0; i < hashMap.size(); i++) {
            abc = "" + hashMap.values();
        }
        return abc.isEmpty() ? abc : abc.substring(1, abc.indexOf("]"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. Binding has to come before initViews, and it also routes the
        // checkbox clicks to changeRadios.
        rootView = inflater.inflate(R.layout.insurance_eightlayout, null);
        unbinder = ButterKnife.bind(this,rootView);
        initViews();
        return rootView;
    }
}

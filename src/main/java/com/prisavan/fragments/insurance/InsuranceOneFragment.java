/*
 * First questionnaire page, with a name field and a one-of sex checkbox group. Name and sex are
 * written to preferences on every text change and again when Next is pressed, and the typed name
 * is also passed to the activity through setUserName. Next moves on only when the trimmed name is
 * non-empty. ButterKnife binding in onCreateView comes before initViews so radios is ready for
 * changeRadios.
 */
package com.prisavan.fragments.insurance;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.talnono.R;

import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.utils.LimitEditText;

import java.util.List;

import app.ui.CustomToast;
import app.util.CheckBoxUtils;

/**
 * 意向信息采集1
 */
public class InsuranceOneFragment extends Fragment  {
    public Unbinder unbinder;
    public View rootView;
    @BindViews
    public List<CheckBox> radios;
    //下一页
    public Button nextstep;
    //属于哪个activity
    public QuestionnaireActivity questionnaireActivity;
    //工具类
    public QuestionnaireActivity activityHelper;
    //输入的姓名
    public LimitEditText nameid;
    /**
     * Text of the checked sex box, saved as "onevalue_sex". It is "1" until a box is clicked.
     */
    public String str = "1";

    /**
     * 切换问题选项
     */
    @OnClick
    public void changeRadios(CheckBox checkBox) {
        // Unchecking every box first keeps a single box checked, so element 0 is the clicked one.
        CheckBoxUtils.uncheckAll(radios);
        checkBox.setChecked(true);
        str = CheckBoxUtils.getCheckedTexts(radios)[0];
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        questionnaireActivity = (QuestionnaireActivity) getActivity();
        // Preferences are written through this separately constructed instance, passing this
        // fragment's context each time.
        activityHelper = new QuestionnaireActivity();
        //姓名
        nameid = (LimitEditText) rootView.findViewById(R.id.nameid);
        //下一步
        nextstep = (Button) rootView.findViewById(R.id.nextstep);
        nextstep.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Saved before the empty check, so even a blank name is stored.
                activityHelper.saveToPreferences("onevalue_name", ""+nameid.getText().toString(), getContext());
                activityHelper.saveToPreferences("onevalue_sex", ""+str, getContext());
                if(TextUtils.isEmpty(nameid.getText().toString().trim())){
                    CustomToast.makeToast(getActivity(),"姓名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    questionnaireActivity.nextPage();
                }
            }
        });
        //输入名字的内容检测
        nameid.addTextChangedListener(new TextWatcher() {
            //输入框内改变前的变量内容
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            //输入框内实时变化前的变量内容
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length of 20 or more only triggers a toast here; this code does not shorten
                // the text.
                if (s.length() > 19) {
                    CustomToast.makeToast(getActivity(), "最多20个字符", Toast.LENGTH_SHORT).show();
                }
                activityHelper.saveToPreferences("onevalue_name", ""+nameid.getText().toString(), getActivity());
                activityHelper.saveToPreferences("onevalue_sex", ""+str, getActivity());
                //存入activity
                questionnaireActivity.setUserName(s.toString());
            }

            //输入框内改变后的的变量内容
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.insurance_onelayout, null);
        unbinder = ButterKnife.bind(this,rootView);
        initViews();
        return rootView;
    }
}

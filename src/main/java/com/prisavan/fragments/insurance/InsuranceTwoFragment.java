/*
 * Lets the user choose who to insure with checkboxes, the first of which is always kept checked,
 * and pushes the choice to the questionnaire activity. The tags of the checked boxes are joined
 * and saved as "twovalue_type", and their texts become the activity's answers, which
 * InsuranceThreeFragment reads through getAnswers. ButterKnife binds checkBoxes and the click
 * handler in onCreateView, and onDestroyView releases them. The defaults "1" and {"本人"} are saved
 * when the view is built.
 */
package com.prisavan.fragments.insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.talnono.R;

import com.prisavan.activities.QuestionnaireActivity;

import java.util.Arrays;
import java.util.List;

import app.util.CheckBoxUtils;

public class InsuranceTwoFragment extends Fragment {
    public View rootView;
    public QuestionnaireActivity questionnaire;
    public CheckBox checkBox1;
    public TextView stepBackView;
    public Button confirmButton;
    @BindViews
    public List<CheckBox> checkBoxes;
    public String selectedType = "1";
    public String[] selectedNames = {"本人"};

    @OnClick
    public void changeCheckBoxs(CheckBox checkBox) {
        // checkbox1 is forced on before the tags are read, so a tap that unchecks it still leaves
        // it checked and included in the type.
        checkBox1.setChecked(true);
        selectedType = CheckBoxUtils.joinCheckedTags(checkBoxes);
        // An empty join falls back to type "1".
        if (selectedType.equals("") || selectedType == ""){
            selectedType = "1";
        }
        selectedNames = CheckBoxUtils.getCheckedTexts(checkBoxes);
        QuestionnaireActivity activity = (QuestionnaireActivity) getActivity();
        activity.saveToPreferences("twovalue_type", ""+selectedType, getContext());
        // The answers are set both through the instance setter and on the static field.
        activity.setAnswers(selectedNames);
        QuestionnaireActivity.answers = selectedNames;
    }

    public void initViews(){
        checkBox1 = rootView.findViewById(R.id.checkbox1);

        QuestionnaireActivity activity = (QuestionnaireActivity) getActivity();
        activity.saveToPreferences("twovalue_type", ""+selectedType, getContext());
        activity.setAnswers(selectedNames);
        // The labels are stored in the array's text form.
        activity.saveToPreferences("twovalue_suzu", Arrays.toString(selectedNames), getContext());
        questionnaire = (QuestionnaireActivity) getActivity();
        stepBackView = rootView.findViewById(R.id.stepback);
        stepBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.previousPage();
            }
        });

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are written through a separately constructed QuestionnaireActivity
                // using this fragment's context. Only nextPage goes to the attached activity.
                QuestionnaireActivity questionnaire = new QuestionnaireActivity();
                questionnaire.saveToPreferences("twovalue_type", ""+selectedType, getContext());
                questionnaire.saveToPreferences("twovalue_suzu", Arrays.toString(selectedNames), getContext());
                InsuranceTwoFragment.this.questionnaire.nextPage();
            }
        });
    }

    public Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.insurance_twolayout, null);
        // The Unbinder is kept so onDestroyView can release these bindings. Every onCreateView
        // creates a new one.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the bound views and listeners are released each time the view is
        // torn down.
        unbinder.unbind();
    }
}

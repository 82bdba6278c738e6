/*
 * Collects a learner profile of age range, work state, education and province, then submits it and
 * opens the next page. The caller's intent picks that next page through the act extra and may
 * carry a course as JSON, which is passed on to the next page. Three groups of check boxes act as
 * single-choice groups, and a bottom dialog with a wheel built from province.json picks the
 * province. Each choice sets a flag, and thoughtBtnCanClick enables the submit button once all
 * four are set. Submitting sends the choices with request code 2430281, and the response, failure
 * and error callbacks all start the target page.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.Pickers;
import com.prisavan.view.PickerScrollView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DebouncedClickListener;
import app.util.PrefsStore;

/**
 * 选择个人信息页
 */
public class ChooseUserMessageActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Each of these boxes is also stored in one of the group arrays below, and clicks on any of
     * them arrive in onClick.
     */
    public TextView cityText;
    public CheckBox ageCheckOne, ageCheckTwo, ageCheckThree, ageCheckFour, workCheckOne, workCheckTwo, workCheckThree;
    public CheckBox eduCheckOne, eduCheckTwo, eduCheckThree, eduCheckFour, eduCheckFive;

    /**
     * Fixed-size groups filled in initView; the change methods walk a group so that only the
     * tapped box in it stays checked.
     */
    public CheckBox[] ageChecks = new CheckBox[4];
    public CheckBox[] workChecks = new CheckBox[3];
    public CheckBox[] eduChecks = new CheckBox[5];

    /**
     * Label text of the last tapped box in each group; age and education are turned into codes at
     * submit time, while the work state label is sent as it is.
     */
    public String selectedAge, selectedWorkState, selectedEducation;

    /**
     * Set to true as each group or the province is chosen; none is set back to false in this
     * class, so once all four are set the button stays enabled.
     */
    public boolean ageChosen, workChosen, eduChosen, cityChosen;

    public TextView studyButton;

    /**
     * Set only by thoughtBtnCanClick and read by the submit click handler.
     */
    public boolean canSubmit;//底部按钮是否可以升级

    /**
     * Filled from province.json in initpickerData, one entry per array element, and handed to the
     * wheel in showpicker.
     */
    public List<Pickers> provinces;

    /**
     * Follows the wheel as it scrolls; it reaches cityText only when the dialog is confirmed.
     */
    public String selectedProvince;


    /**
     * Only its class is used, as the destination of the Intent after submitting; it stays null
     * unless act is select or main, and then the submit click does nothing.
     */
    public Activity targetActivity;
    /**
     * Parsed from the homeSelectCourse extra and serialised again with Gson when the target page
     * is started.
     */
    public HomeSelectCourse homeSelectCourse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user_message);

        //初始化Activity数据
        initActivityData();
        //初始化控件
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the base class, so the usual Activity key
        // handling, which is where the back key normally leaves the page, does not run.
        return false;
    }

    /**
     * 初始化Activity数据
     */
    public final void initActivityData() {
        Intent intent = getIntent();

        // Without an intent, both homeSelectCourse and targetActivity stay null.
        if (intent != null) {
            String act = intent.getStringExtra("act");
            //有选课页带来的课程信息
            if (intent.getStringExtra("homeSelectCourse") != null &&
                    !intent.getStringExtra("homeSelectCourse").isEmpty()) {
                // An absent or empty extra is skipped, leaving homeSelectCourse null so that no
                // course is forwarded later.
                homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            }
            // Any other act value, or none, leaves targetActivity null. The instances are created
            // with new only so that their classes can be read later; the shown code never starts
            // or displays them itself.
            if (null != act) {
                switch (act) {
                    case "select":
                        targetActivity = new SelectExaminActivity();
                        break;
                    case "main":
                        targetActivity = new MainActivity();
                        break;
                }
            }
        }


    }

    /**
     * 初始化控件
     */
    public final void initView() {
        // Every view that can change a selection is wired to this activity's onClick.
        cityText = findViewById(R.id.id_choose_city);
        cityText.setOnClickListener(this);

        //年龄
        ageCheckOne = findViewById(R.id.id_check_one);
        ageCheckTwo = findViewById(R.id.id_check_two);
        ageCheckThree = findViewById(R.id.id_check_three);
        ageCheckFour = findViewById(R.id.id_check_four);

        ageCheckOne.setOnClickListener(this);
        ageCheckTwo.setOnClickListener(this);
        ageCheckThree.setOnClickListener(this);
        ageCheckFour.setOnClickListener(this);

        // Keeping the same boxes in the group array lets changeCkeckBoxBG clear the other three
        // with one loop.
        ageChecks[0] = ageCheckOne;
        ageChecks[1] = ageCheckTwo;
        ageChecks[2] = ageCheckThree;
        ageChecks[3] = ageCheckFour;

        //工作状态
        workCheckOne = findViewById(R.id.id_check_five);
        workCheckTwo = findViewById(R.id.id_check_six);
        workCheckThree = findViewById(R.id.id_check_seven);

        workCheckOne.setOnClickListener(this);
        workCheckTwo.setOnClickListener(this);
        workCheckThree.setOnClickListener(this);

        workChecks[0] = workCheckOne;
        workChecks[1] = workCheckTwo;
        workChecks[2] = workCheckThree;

        //学历
        eduCheckOne = findViewById(R.id.id_check_eight);
        eduCheckTwo = findViewById(R.id.id_check_eight_two);
        eduCheckThree = findViewById(R.id.id_check_night);
        eduCheckFour = findViewById(R.id.id_check_ten);
        eduCheckFive = findViewById(R.id.id_check_ten_one);

        eduCheckOne.setOnClickListener(this);
        eduCheckTwo.setOnClickListener(this);
        eduCheckThree.setOnClickListener(this);
        eduCheckFour.setOnClickListener(this);
        eduCheckFive.setOnClickListener(this);

        eduChecks[0] = eduCheckOne;
        eduChecks[1] = eduCheckTwo;
        eduChecks[2] = eduCheckThree;
        eduChecks[3] = eduCheckFour;
        eduChecks[4] = eduCheckFive;

        studyButton = findViewById(R.id.id_to_study);

        // The list must exist before initpickerData adds to it.
        provinces = new ArrayList<>();

        //初始化地址选择器
        initpickerData();

        // The button itself is never disabled; the completeness flag and the destination are
        // checked on every click, and only its background shows whether it is ready.
        studyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (canSubmit && targetActivity != null) {//底部按钮可以升级时可以点击，且activity不为空
                    //请求接口 提交用户画像
                    requestCreateAccount();
                }

            }
        });
    }

    /**
     * 初始化地址选择器
     */
    public final void initpickerData() {
        //解析assets目录下的province json 文件
        try {
            // The whole asset is read into one string before parsing; any failure while reading or
            // parsing is only printed, and provinces keeps whatever was added before it.
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("province.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
            }
            bufReader.close();
            inputReader.close();

            JSONArray jsonArray = new JSONArray(Result.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                // The shown text is the name field and the second value is the element's index as
                // a string, e.g. the third element gets "2".
                Pickers p = new Pickers(data.getString("name"), String.valueOf(i));
                provinces.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示picker控件
     */
    public final void showpicker() {
        // A new dialog and view are built on each call, so the wheel always starts at the first
        // province rather than at the last pick.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_choose_user_message, null);
        PickerScrollView pickerScrollView = v.findViewById(R.id.id_picker_scrllview);
        //滚轮
        pickerScrollView.setOnSelectListener(new PickerScrollView.OnSelectListener() {
            @Override
            public void onSelected(Pickers pickers) {
                // Only updates the pending value; cityChosen and the label change on confirm.
                selectedProvince = pickers.getShowConetnt();
            }
        });
        pickerScrollView.setData(provinces);
        // Seeding the first entry means that confirming without scrolling still gives a province;
        // this requires provinces to hold at least one entry.
        selectedProvince = provinces.get(0).getShowConetnt();
        pickerScrollView.setSelected(0);
        //返回
        TextView back = v.findViewById(R.id.id_tv_back);
        back.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Back closes the dialog without touching cityText or cityChosen, so an earlier
                // choice stays.
                dialog.dismiss();
            }
        });

        //确定
        TextView commit = v.findViewById(R.id.id_commit);
        commit.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Confirm commits the wheel value shown at that moment and rechecks whether the
                // form is complete.
                cityChosen = true;
                cityText.setText(selectedProvince);
                dialog.dismiss();

                //判断按钮是否亮起
                thoughtBtnCanClick();
            }
        });

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        // The window attributes below are changed after show, docking the dialog to the bottom
        // edge at the full display width.
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            layoutParams.width = display.getWidth();

            window.setAttributes(layoutParams);

            // Replaces the null background set above with a solid grey drawable.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));//设置dialog之外背景色

        }

    }

    /**
     * 判断是否底部按钮可以升级
     */
    public final void thoughtBtnCanClick() {
        // All four flags are needed; e.g. with age, work and education chosen but no province,
        // canSubmit stays false and the button keeps the false-state background.
        if (ageChosen && workChosen && eduChosen && cityChosen) {
            canSubmit = true;
            studyButton.setBackgroundResource(R.drawable.shape_choose_user_message);
        } else {
            canSubmit = false;
            studyButton.setBackgroundResource(R.drawable.shape_choose_user_message_false);
        }
    }


    @Override
    public void onClick(View view) {

        // Each box id maps to the change method for its group; the city label opens the picker
        // instead.
        switch (view.getId()) {
            case R.id.id_choose_city://选择城市
                showpicker();
                break;
            case R.id.id_check_one://年龄
                changeCkeckBoxBG(ageCheckOne);
                break;
            case R.id.id_check_two://年龄
                changeCkeckBoxBG(ageCheckTwo);
                break;
            case R.id.id_check_three://年龄
                changeCkeckBoxBG(ageCheckThree);
                break;
            case R.id.id_check_four://年龄
                changeCkeckBoxBG(ageCheckFour);
                break;
            case R.id.id_check_five://工作状态
                changeCkeckBoxBGTwo(workCheckOne);
                break;
            case R.id.id_check_six://工作状态
                changeCkeckBoxBGTwo(workCheckTwo);
                break;
            case R.id.id_check_seven://工作状态
                changeCkeckBoxBGTwo(workCheckThree);
                break;
            case R.id.id_check_eight://学历
                changeCkeckBoxBGThree(eduCheckOne);
                break;
            case R.id.id_check_eight_two://学历
                changeCkeckBoxBGThree(eduCheckTwo);
                break;
            case R.id.id_check_night://学历
                changeCkeckBoxBGThree(eduCheckThree);
                break;
            case R.id.id_check_ten://学历
                changeCkeckBoxBGThree(eduCheckFour);
                break;
            case R.id.id_check_ten_one://学历
                changeCkeckBoxBGThree(eduCheckFive);
                break;
            default:
                break;
        }
    }

    /**
     * 年龄选择状态改变
     */
    public final void changeCkeckBoxBG(CheckBox cb) {
        // A CheckBox toggles itself before its click listener runs, so tapping the box that is
        // already checked first unchecks it, and setChecked(true) here checks it again. The other
        // boxes in the group are cleared, and boxes are compared by reference, giving
        // single-choice behaviour.
        for (CheckBox checkBox : ageChecks) {
            if (checkBox == cb) {
                ageChosen = true;
                cb.setChecked(true);
                selectedAge = cb.getText().toString();
            } else {
                checkBox.setChecked(false);
            }
        }

        thoughtBtnCanClick();
    }

    /**
     * 工作状态
     */
    public final void changeCkeckBoxBGTwo(CheckBox cb) {
        // Same single-choice handling as the age group, applied to the three work state boxes.
        for (CheckBox checkBox : workChecks) {
            if (checkBox == cb) {
                workChosen = true;
                cb.setChecked(true);
                selectedWorkState = cb.getText().toString();
            } else {
                checkBox.setChecked(false);
            }
        }

        thoughtBtnCanClick();
    }

    /**
     * 学历
     */
    public final void changeCkeckBoxBGThree(CheckBox cb) {
        // Same single-choice handling, applied to the five education boxes.
        for (CheckBox checkBox : eduChecks) {
            if (checkBox == cb) {
                eduChosen = true;
                cb.setChecked(true);
                selectedEducation = cb.getText().toString();
            } else {
                checkBox.setChecked(false);
            }
        }

        thoughtBtnCanClick();
    }

    /*
    关于请求
    ****************************************************************************************************/

    /**
     * 提交用户画像
     */
    public final void requestCreateAccount() {
        Map<String, String> map = new HashMap<>();
        // App.loadAccount is called once per field; sessionid and uid both come from the stored
        // account.
        map.put("sessionid", App.loadAccount(this).getSessionid());
        map.put("uid", App.loadAccount(this).getUid());
        // Province is taken from the label text rather than selectedProvince, so it is the value
        // last confirmed, not the wheel's current one.
        map.put("province", cityText.getText().toString());
        // Age and education are sent as codes, while the work state is sent as its label.
        map.put("age", numToAge());
        map.put("education", numToEducation());
        map.put("workingstate", selectedWorkState);
        map.put("market", App.channelName);
        showLoading(true);
        // Request code 2430281 is matched again in handleApiResponse to recognise this call's
        // reply.
        doRequest(App.apiBaseUrl + "/userInfo/updateUserSaleInfo", "添加用户画像", map, 2430281, false, false);
    }

    /**
     * 年齡
     */
    public final String numToAge() {
        // Matches the exact box label, e.g. "18-24岁" gives "2"; any label outside the four cases
        // gives an empty string. This runs only after submit, which needs ageChosen, so an age box
        // has been tapped and selectedAge is set.
        switch (selectedAge) {
            case "18岁以下":
                return "1";
            case "18-24岁":
                return "2";
            case "25-40岁":
                return "3";
            case "40岁以上":
                return "4";
        }

        return "";
    }

    /**
     * 学历
     */
    public final String numToEducation() {
        // Codes do not follow the label order, e.g. "本科" gives "16" and "大专" gives "15"; an
        // unmatched label gives an empty string.
        switch (selectedEducation) {
            case "初中及以下":
                return "13";
            case "高中或中专":
                return "12";
            case "硕士及以上":
                return "17";
            case "大专":
                return "15";
            case "本科":
                return "16";
        }

        return "";
    }

    @Override
    public void handleApiResponse(String response, int requestCode) throws Exception {
        // The base class runs first; only code 2430281 is handled here.
        super.handleApiResponse(response, requestCode);

        switch (requestCode) {
            case 2430281://提交用户画像
                //存储个人信息已填写的标志
                PrefsStore prefsStore = new PrefsStore(context, null, 0);
                PrefsStore.PrefsEditor editor = prefsStore.edit();
                // Writes false under the userSaleInfo key before opening the next page.
                editor.putBoolean("userSaleInfo", false);
                editor.apply();

                // targetActivity is non-null here because the request is only sent when it is set.
                Intent intent = new Intent(this, targetActivity.getClass());
                if (homeSelectCourse != null) {
                    // The course, if any, is forwarded as JSON in the same extra name it arrived
                    // under.
                    intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                }
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // A failed submission still opens the target page with the same extras, so the profile
        // step does not hold the user back.
        Intent intent = new Intent(this, targetActivity.getClass());
        if (homeSelectCourse != null) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
        }
        startActivity(intent);
    }

    @Override
    public void sendErrorMessage(int error, int requestCode, String message) {
        super.sendErrorMessage(error, requestCode, message);
        // Error replies are handled like failures: the base class handles the error first and the
        // target page is opened anyway.
        Intent intent = new Intent(this, targetActivity.getClass());
        if (homeSelectCourse != null) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
        }
        startActivity(intent);
    }
}

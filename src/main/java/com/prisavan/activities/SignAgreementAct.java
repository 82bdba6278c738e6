/*
 * Collects a learner's details for signing a course agreement. onCreate resolves courseId and
 * requests /setting/getExamDay. The API_INIT response fills userInfo, the paired examIds/examTimes
 * lists and cardTypes, then posts MSG_INIT_VIEWS so initViews binds and prefills the form. Clicks
 * open wheel pickers for the exam time and card type, or submit the form. submitAgreementForm
 * validates the fields in a fixed order and stops at the first failure; when all checks pass, it
 * forwards the values to AgreementDetailsActivity and closes this screen.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.UserInfo;
import com.prisavan.view.WheelPickerDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.PermissionUtil;

public class SignAgreementAct extends BaseApiActivity implements View.OnClickListener {

    private final static int MSG_INIT_VIEWS = 0x1001;//初始化View
    /**
     * Tags the getExamDay request; onJsonSuccess matches it to parse the form data.
     */
    private final static int API_INIT = 0x10006;
    /**
     * A response carrying this index is answered by sending a fresh requestAgreementInfo.
     */
    private final static int API_INIT_OLD = 0x10004;
    public EditText etName, etMobile, etZip, etEmail, etIdCard, etAddress;
    public View addressLayout;
    /**
     * Filled from the EditTexts at submit time and then forwarded as extras; the empty defaults
     * keep them non-null before the first submit.
     */
    public String linkman = "", idcard = "", mobile = "", address = "", zip = "", email = "";
    public String examId, courseId;
    /**
     * Used to preselect a row in the card-type picker and replaced on confirm; it is not among the
     * extras passed on by goToAgreementDetails.
     */
    public String cardType = "身份证";
    public int selectedPosition = -1;
    public Button btnNext;
    public TextView tvCardType, tvExamTime, tvNotice;
    /**
     * Parallel lists built together from the "list" array, so index i of examTimes is the label
     * for the id at index i of examIds.
     */
    public ArrayList<String> examIds, examTimes;
    public UserInfo userInfo;

    /**
     * Entries are appended on each API_INIT response and never cleared, so a repeated response
     * adds its items again.
     */
    public List<String> cardTypes = new ArrayList<>();

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case MSG_INIT_VIEWS:
                initViews();
                break;
        }
    }

    /**
     * Must run only after userInfo is parsed, since every prefill dereferences it; a null field is
     * shown as an empty string.
     */
    public final void initViews() {
        btnNext = (Button) findViewById(R.id.btn_sign_agreement_next);
        tvNotice = (TextView) findViewById(R.id.text_sign_agreement);
        etName = (EditText) findViewById(R.id.txt_name);
        etMobile = (EditText) findViewById(R.id.txt_mobile);
        etEmail = (EditText) findViewById(R.id.txt_emails);
        etZip = (EditText) findViewById(R.id.txt_zip);
        etAddress = (EditText) findViewById(R.id.lbl_address);
        etAddress.setText(userInfo.getAddress() != null ? userInfo.getAddress() : "");
        addressLayout = findViewById(R.id.lyt_address);
        etIdCard = (EditText) findViewById(R.id.txt_idcard);
        tvCardType = (TextView) findViewById(R.id.lbl_idcard);
        tvExamTime = (TextView) findViewById(R.id.txt_exam_time);
        etName.setText(userInfo.getLinkman() != null ? userInfo.getLinkman() : "");
        etMobile.setText(userInfo.getMobile() != null ? userInfo.getMobile() : "");
        etZip.setText(userInfo.getZip() != null ? userInfo.getZip() : "");
        etEmail.setText(userInfo.getEmail() != null ? userInfo.getEmail() : "");
        addressLayout.setOnClickListener(this);
        etIdCard.setText(userInfo.getIdcard() != null ? userInfo.getIdcard() : "");
        btnNext.setOnClickListener(this);
        // The card-type and exam-time labels act as buttons and are dispatched in onClick.
        findViewById(R.id.lbl_idcard).setOnClickListener(this);
        findViewById(R.id.txt_exam_time).setOnClickListener(this);

        String str = "注：为了保障您的学习权益，" +
                "请详细阅读电子协议并在线签署后开始学习";
        tvNotice.setText(str);
    }

    /**
     * Does nothing until exam times have loaded. On confirm it writes the chosen label and the id
     * at the same index, which is the only place in this class that sets examId.
     */
    public void showExamTimePicker() {
        if (examTimes == null || examTimes.size() < 1) {
            return;
        }
        // Copies the labels so the dialog's list does not follow later changes to examTimes.
        final List time = new ArrayList(examTimes);

        WheelPickerDialog wpd = new WheelPickerDialog(this, time);
        wpd.setCancelableOutside(false);
        int selectPosition = 0;
        // Preselects the row that matches the current label, for example label B with times [A, B]
        // gives index 1; with no match or an empty label, row 0 is used.
        if (!TextUtils.isEmpty(tvExamTime.getText())) {
            for (int i = 0; i < time.size(); i++) {
                if (tvExamTime.getText().equals(time.get(i))) {
                    selectPosition = i;
                    break;
                }
            }
        }
        wpd.setSelectedIndex(selectPosition);
        wpd.setCycleDisable(false);
        wpd.setConfirmListener(new WheelPickerDialog.OnConfirmListener<String>() {

            @Override
            public void onConfirm(int index) {
                tvExamTime.setText(((String) time.get(index)).toString());
                examId = examIds.get(index);
            }
        });
        // Stretches the dialog to the full display width; the width is set both on the window
        // attributes and on the dialog itself.
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Window window = wpd.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        wm.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        wpd.setWidth(lp.width);
        window.setAttributes(lp);
        wpd.show();
    }

    /**
     * 证件类型
     */
    public void showCardTypePicker() {
        // Preselects the entry equal to cardType. For example, if the default "身份证" sits at index
        // 1 of cardTypes, the wheel opens at row 1.
        WheelPickerDialog wpd = new WheelPickerDialog(this, cardTypes);
        wpd.setCancelableOutside(false);
        int selectPosition = 0;
        boolean isFind = false;
        if (!TextUtils.isEmpty(cardType)) {
            for (int i1 = 0; i1 < cardTypes.size(); i1++) {
                if (cardType.equals(cardTypes.get(i1))) {
                    selectPosition = i1;
                    isFind = true;
                    break;
                }
            }
        }
        // When cardType matches no entry, the wheel opens at row 3.
        if (!isFind) {
            selectPosition = 3;
        }
        wpd.setSelectedIndex(selectPosition);
        wpd.setCycleDisable(true);
        wpd.setConfirmListener(new WheelPickerDialog.OnConfirmListener<String>() {

            @Override
            public void onConfirm(int index) {
                tvCardType.setText(cardTypes.get(index).toString());
                cardType = cardTypes.get(index).toString();
            }
        });
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Window window = wpd.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        wm.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        wpd.setWidth(lp.width);
        window.setAttributes(lp);
        wpd.show();
    }

    /**
     * Sends the validated form to the detail screen; examId travels under the key "kaoqi", and
     * city, county, province and from are always sent empty.
     */
    public final void goToAgreementDetails() {
        Intent mIntent = new Intent(context, AgreementDetailsActivity.class);
        mIntent.putExtra("courseId", courseId);
        mIntent.putExtra("linkman", linkman);
        mIntent.putExtra("address", address);
        mIntent.putExtra("idcard", idcard);
        mIntent.putExtra("zip", zip);
        mIntent.putExtra("email", email);
        mIntent.putExtra("kaoqi", examId);
        mIntent.putExtra("mobile", mobile);
        mIntent.putExtra("city", "");
        mIntent.putExtra("county", "");
        mIntent.putExtra("province", "");
        mIntent.putExtra("from", "");

        startActivity(mIntent);
        // Finishing means Back from the detail screen does not return to this form.
        finish();
    }

    /**
     * Uses the stored account's session id and uid; the response reaches onJsonSuccess with
     * API_INIT.
     */
    public final void requestAgreementInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.loadAccount(this).getSessionid());
        map.put("uid", App.loadAccount(this).getUid());
        map.put("courseId", courseId);
        requestApiWithIndex(App.baseUrl + "/setting/getExamDay", "【我的协议】获取签协议个人信息", map, API_INIT);
    }

    public final void submitAgreementForm() {
        // Fields are copied before validation, so the String fields hold the latest input even
        // when a check fails.
        linkman = etName.getText().toString();
        idcard = etIdCard.getText().toString();
        mobile = etMobile.getText().toString();
        address = etAddress.getText().toString();
        zip = etZip.getText().toString();
        email = etEmail.getText().toString();

        // Checks run in order and the first failure shows its message and returns; for example, an
        // empty zip with a valid name and mobile stops at the zip message, and the email is never
        // checked.
        if (TextUtils.isEmpty(linkman)) {
            showErrorMessage("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(mobile)) {
            showErrorMessage("请输入手机号");
            return;
        }

        if (!AppUtils.isElevenDigits(mobile)) {
            showErrorMessage("手机号不符合规则");
            return;
        }

        if (TextUtils.isEmpty(zip)) {
            showErrorMessage("请输入邮编");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            showErrorMessage("请输入地址");
            return;
        }

        if (TextUtils.isEmpty(email)) {
            showErrorMessage("请输入邮箱");
            return;
        }


        if (!AppUtils.isEmail(email)) {
            showErrorMessage("邮箱格式不正确");
            return;
        }
        // The ID number is checked only while its field is enabled; then it must be non-empty and
        // pass AppUtils.isIdCard.
        if (etIdCard.isEnabled() && (TextUtils.isEmpty(idcard) || !AppUtils.isIdCard(idcard))) {
            showErrorMessage("请输入正确的身份证号");
            return;
        }
        // Submission requires a pick in the exam-time picker.
        if (TextUtils.isEmpty(examId)) {
            showErrorMessage("请选择您参加考试的时间");
            return;
        }
        goToAgreementDetails();
    }


    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        super.onJsonSuccess(json, index);
        switch (index) {
            case API_INIT_OLD:
                requestAgreementInfo();
                break;
            case API_INIT:
                try {
                    // Views are built only after this response parses, since initViews reads
                    // userInfo; a parse failure is logged and reported, and the form then stays empty.
                    userInfo = new Gson().fromJson(json.getJSONObject("userInfo").toString(), UserInfo.class);
                    JSONArray jaExamDate = json.getJSONArray("list");
                    examTimes = new ArrayList<>();
                    examIds = new ArrayList<>();
                    for (int i = 0; i < jaExamDate.length(); i++) {
                        // A missing id or startTime becomes an empty string through optString; a
                        // non-object item yields null and throws, ending up in the catch below.
                        JSONObject joe = jaExamDate.optJSONObject(i);
                        examIds.add(joe.optString("id"));
                        examTimes.add(joe.optString("startTime"));
                    }
                    JSONArray jsonArray = json.getJSONArray("cardTypeList");
                    for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                        // A non-string entry throws ClassCastException and is handled by the
                        // catch, after earlier entries have already been added.
                        String cardType = (String) jsonArray.get(i2);
                        cardTypes.add(cardType);
                    }

                    // The views are built through the handler, not directly, so initViews runs on
                    // the thread that owns messageHandler.
                    messageHandler.sendEmptyMessage(MSG_INIT_VIEWS);
                } catch (Exception e) {
                    AppLog.info("JsonException", e.toString());
                    showErrorMessage("获取协议信息失败");
                }
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When light mode cannot be applied, the bar is tinted with the translucent colour
        // instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_agreement);
        courseId = getIntent().getStringExtra("courseId");
        if (courseId == null) { // the pay screens hand the course on as the "supplementid" of their "jsonObject"
            try {
                // A parse failure is logged and courseId stays null; a parsed object without
                // "supplementid" gives an empty string.
                courseId = new JSONObject(getIntent().getStringExtra("jsonObject")).optString("supplementid");
            } catch (Exception e) {
                AppLog.info("JsonException", e.toString());
            }
        }
        // The request is sent even if courseId could not be resolved.
        requestAgreementInfo();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_agreement_next:
                submitAgreementForm();
                break;
            case R.id.lbl_idcard:
                showCardTypePicker();
                break;
            case R.id.txt_exam_time:
                showExamTimePicker();
                break;
        }
    }

}

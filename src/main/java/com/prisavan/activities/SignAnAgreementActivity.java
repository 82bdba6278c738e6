/*
 * Collects and checks the personal details needed to sign an agreement, then hands them to
 * AgreementDetailsActivity. onCreate reads the launching extras and requests the profile. The
 * reply fills userInfo, the exam time lists and the card types, and message 3 then copies them
 * into the form. Submitting runs validateInput, then a server email check in checkEmail, which may
 * detour through SetEmailActivity before gotoAgreementDetails opens the details screen. The state
 * shared between these steps is userInfo, kaoqi, cardType and the parallel startTimes/timeIds
 * lists. onActivityResult routes the email, region and details results back into that flow.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.MyAgreement;
import com.prisavan.bean.UserInfo;
import com.prisavan.view.WheelPickerDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;
import app.util.DensityUtil2;

import app.ui.CustomToast;

/**
 * 我的协议 -- 签订协议
 */
public class SignAnAgreementActivity extends BaseApiActivity implements View.OnClickListener {

    /** 姓名 */
    public EditText nameEdit;
    /** 证件号 */
    public EditText idNumberEdit;
    /** 手机号 */
    public EditText mobileEdit;
    /** 邮箱 */
    public EditText emailEdit;
    /** 地址 */
    public EditText addressEdit;
    /** 参考时间 */
    public TextView timeView;
    /** 提交 */
    public TextView submitView;
    /** 时间箭头 */
    public ImageView arrowsView;
    /** 参考时间选择控件 */
    public View timeLayout;
    /** 补协议对象 */
    public MyAgreement agreement;
    /** 用户信息 */
    public UserInfo userInfo;
    /** 参考时间 */
    public String kaoqi = "0";
    /** 参考时间list */
    public ArrayList<String> startTimes;
    /** 参考时间id list */
    public ArrayList<String> timeIds;
    /** 证件类型控件 */
    public TextView cardTypeView;
    /** 是否来了列表 */
    public boolean fromList;
    /**
     * Read from the launching intent and passed on unchanged to AgreementDetailsActivity as
     * "isStat".
     */
    public String isStat;
    /**
     * Course id from the intent; the profile request and the details screen use it only when no
     * agreement extra was given.
     */
    public String courseId;
    /**
     * Latest mobile text, formatting spaces included, refreshed by mobileWatcher after each change
     * and sent as the "mobile" extra.
     */
    public String mobile;
    public TextView cityView;
    /**
     * Set when SetEmailActivity returns an email, so the following checkEmail shows an error
     * instead of opening SetEmailActivity again; checkEmail clears it after that error.
     */
    public boolean isEmailChecked = false;
    /** 证件类型 */
    public String cardType = "身份证";
    /**
     * Card type choices from the profile reply's cardTypeList; the picker and selectCardType share
     * its indexes, and each reply appends to it.
     */
    public List<String> list_cardType = new ArrayList<String>();

    /**
     * Binds every form view, puts DensityUtil2 input filters on the name and address fields, and
     * makes this activity the click listener for the time row, submit button, region row and card
     * type label; findViewById needs the layout already set.
     */
    public final void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        Context context = SignAnAgreementActivity.this.context;
        InputFilter[] filter = DensityUtil2.createChineseFilter(context);
        nameEdit.setFilters(filter);

        idNumberEdit = (EditText) findViewById(R.id.et_identifier_number);

        mobileEdit = (EditText) findViewById(R.id.et_mobile_number);

        emailEdit = (EditText) findViewById(R.id.et_email);

        cityView =(TextView) findViewById(R.id.text_usercity);
        //详细地址

        addressEdit = (EditText) findViewById(R.id.et_address);
        InputFilter[] filters = DensityUtil2.createSymbolFilter(context);
        addressEdit.setFilters(filters);


        timeLayout = findViewById(R.id.rl_time);

        submitView = (TextView) findViewById(R.id.tv_submit);

        timeView = (TextView) findViewById(R.id.tv_time);

        arrowsView = (ImageView) findViewById(R.id.iv_arrows);

        timeLayout.setOnClickListener(this);

        submitView.setOnClickListener(this);

        mobileEdit.addTextChangedListener(mobileWatcher);
        findViewById(R.id.layout_choose_city).setOnClickListener(this);

        cardTypeView = (TextView) findViewById(R.id.id_select_tv);
        cardTypeView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_an_agreement_activity_layout);
        // Views are bound before the profile request starts, so its reply always has fields to
        // write into.
        initViews();
        // With no "myAgreement" extra, Gson yields null and the plain courseId extra is used in
        // requestUserInfo and gotoAgreementDetails.
        agreement = new Gson().fromJson(getIntent().getStringExtra("myAgreement"), MyAgreement.class);
        courseId = getIntent().getStringExtra("courseId");
        // Defaults to true, which gotoAgreementDetails turns into a "from" extra of "list".
        fromList = getIntent().getBooleanExtra("from",true);
        isStat = getIntent().getStringExtra("isStat");
        requestUserInfo();
    }

    /**
     * 请求个人资料
     */
    public final void requestUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("uid", App.loadAccount(this).getUid());
        // The agreement's course id wins over the intent's courseId when an agreement was passed.
        params.put("courseId", agreement != null ? agreement.getCourseid() : courseId);
        // Index 0x10006 tags this request so handleApiResponse can pick out its reply.
        requestApiWithIndex(App.baseUrl + "/setting/getExamDay", "【我的协议】获取签协议个人信息", params, 0x10006);
    }

    @Override
    public void handleApiResponse(String response, int index) throws Exception {
        super.handleApiResponse(response, index);
            // Only the profile reply is handled here; replies with other indexes get just the base
            // class handling above.
            if (index == 0x10006) {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                // Any non-zero errcode leaves the form as it is, with nothing shown.
                if (errcode == 0) {
                    userInfo = new Gson().fromJson(object.getJSONObject("userInfo").toString(), UserInfo.class);
                    JSONArray jsonArray = object.getJSONArray("list");
                    // The server card type replaces the default "身份证" only when it is non-empty.
                    if (userInfo.getCardType() != null && !userInfo.getCardType().isEmpty()) {
                        cardTypeView.setText(userInfo.getCardType());
                        cardType = userInfo.getCardType();
                    }
                    // startTimes and timeIds are rebuilt as parallel lists: entry i of each comes
                    // from the same list object, so one picker index maps into both.
                    startTimes = new ArrayList<>();
                    timeIds = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.optJSONObject(i);
                        timeIds.add(jobj.optString("id"));
                        startTimes.add(jobj.optString("startTime"));
                    }
                    JSONArray arrayCardType = object.getJSONArray("cardTypeList");
                    for(int i = 0; i < arrayCardType.length(); i++) {
                        String type = (String) arrayCardType.get(i);
                        list_cardType.add(type);
                    }
                    // Filling the views is left to case 3 of handleOtherMessage, which reads the
                    // userInfo set above.
                    messageHandler.sendEmptyMessage(3);


                }
            }
        }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            // Message 1 confirms a successful signing and closes the screen.
            case 1:
                CustomToast.makeToast(context, "签署成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            // Copies the loaded profile into the form and decides which fields stay editable.
            case 3:
                nameEdit.setText(userInfo.getLinkman());
                idNumberEdit.setText(userInfo.getIdcard());
                // A null or blank mobile from the server leaves the field empty.
                if (userInfo.getMobile() != null && !TextUtils.isEmpty(userInfo.getMobile().trim())) {
                    mobileEdit.setText(userInfo.getMobile());
                }
                emailEdit.setText(userInfo.getEmail());
                cityView.setText(userInfo.getProvince()+" "+userInfo.getCity()+" "+userInfo.getCounty());
                addressEdit.setText(userInfo.getDetailAddress());

                // A prefilled name loses focus here, but the isSigned block below has the last
                // word on the name field.
                if (!TextUtils.equals(nameEdit.getText().toString().trim(),"")) {
                    nameEdit.setFocusable(false);
                }

                // A prefilled mobile stays non-focusable, since nothing below restores it.
                if (!TextUtils.equals(mobileEdit.getText().toString().trim(), "")) {
                    mobileEdit.setFocusable(false);
                }
                // Takes the server card type only when it is set, like the guarded copy in
                // handleApiResponse.
                if (!TextUtils.isEmpty(userInfo.getCardType())) {
                    cardType = userInfo.getCardType();
                }

                // Name and id number lock only when the profile reports isSigned 1 and both fields
                // hold text; otherwise both are re-enabled, which also undoes the name lock above.
                if (userInfo.getIsSigned() == 1 && !nameEdit.getText().toString().trim().isEmpty()&& !idNumberEdit.getText().toString().trim().isEmpty()) {
                    nameEdit.setEnabled(false);
                    nameEdit.setFocusable(false);
                    idNumberEdit.setEnabled(false);
                    idNumberEdit.setFocusable(false);
                }else{
                    nameEdit.setEnabled(true);
                    nameEdit.setFocusable(true);
                    idNumberEdit.setEnabled(true);
                    idNumberEdit.setFocusable(true);
                }
                break;
        }
    }

    /**
     * Keeps the mobile field grouped as 3-4-4 digits while typing and mirrors the result into the
     * mobile field of the activity.
     */
    public TextWatcher mobileWatcher = new TextWatcher() {
        CharSequence c;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            c = s;
            // Empty text needs no formatting.
            if (s == null || s.length() == 0) {
                return;
            }

            // 手机号按 3-4-4 位加空格分隔
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Rebuilds the text, dropping any space except those at indexes 3 and 8 of the
                // input, where separators belong.
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    // When the builder reaches length 4 or 9 ending in a digit, a space goes
                    // before that digit. Typing the fourth digit of "1381" thus yields "138 1".
                    if ((sb.length() == 4 || sb.length() == 9)
                            && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }

            // Text is only rewritten when it changed; setText below re-enters this method, and
            // formatted text rebuilds to itself, so that second pass stops here.
            if (!sb.toString().equals(s.toString())) {
                // The cursor goes just past the edited character, stepping over a new separator.
                // Typing "1" at start 3 of "138" lands on the inserted space, so index goes 4 to
                // 5, after the new digit; a one-character deletion steps back instead.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                mobileEdit.setText(sb.toString());
                // Clamped to the text length so setSelection stays in range.
                mobileEdit.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the formatted text, spaces included, which is what gotoAgreementDetails sends.
            // The 11-digit minimum in validateInput ignores the spaces.
            mobile = mobileEdit.getText().toString();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_time:
                showTimePicker();
                break;
            // The server email check runs only once every local check has passed.
            case R.id.tv_submit:
                boolean bool = validateInput();
                if (bool) {
                    // 校验邮箱
                    checkEmail();
                }
                break;
            // The region picker is seeded with the current province, city and county when all
            // three are known; its answer comes back as request code 2.
            case R.id.layout_choose_city:
                Intent intent_city =new Intent(SignAnAgreementActivity.this, ProvinceCityActivity.class);
                if (userInfo!=null&&userInfo.getProvince()!=null&&userInfo.getCity()!=null&&userInfo.getCounty()!=null){
                    intent_city.putExtra("cityOne",userInfo.getProvince());
                    intent_city.putExtra("cityTwo",userInfo.getCity());
                    intent_city.putExtra("cityThree",userInfo.getCounty());
                }
                startActivityForResult(intent_city,2);
                break;
            case R.id.id_select_tv:
                showCardTypePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a full-width wheel over list_cardType with the current cardType preselected;
     * confirming calls selectCardType.
     */
    public void showCardTypePicker() {
        WheelPickerDialog<String> picker = new WheelPickerDialog<>(this, list_cardType);
        picker.setCancelableOutside(false);
        // Index 3 is preselected when cardType is empty or not found in the list.
        int i = 3;
        if (!TextUtils.isEmpty(cardType)) {
            for(int j = 0; j < list_cardType.size(); j++) {
                if (cardType.equals(list_cardType.get(j))) {
                    i = j;
                    break;
                }
            }
        }
        picker.setSelectedIndex(i);
        picker.setCycleDisable(false);
        picker.setConfirmListener(index -> selectCardType(index));
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window window = picker.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        wm.getDefaultDisplay().getSize(point);
        lp.width = point.x;

        picker.setWidth(lp.width);
        window.setAttributes(lp);
        picker.show();
    }

    private void selectCardType(int i) {
        // The entered number belonged to the old type, so it is cleared.
        idNumberEdit.setText("");
        cardTypeView.setText(list_cardType.get(i));
        // Stored trimmed; validateInput compares it exactly against "身份证" and "身份证号".
        cardType = list_cardType.get(i).trim();
    }

    /**
     * 校验信息是否填写
     */
    public final boolean validateInput() {
        // Checks run in this order and stop at the first failure with a message, so empty fields
        // are reported before badly formed ones.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            CustomToast.makeToast(context, "请输入姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(idNumberEdit.getText().toString())) {
            CustomToast.makeToast(context, "请输入证件号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
            CustomToast.makeToast(context, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            CustomToast.makeToast(context, "请输入邮箱", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The id pattern applies only to these two card types; any other type accepts any
        // non-empty number.
        if (TextUtils.equals(cardType, "身份证") || TextUtils.equals(cardType, "身份证号")) {
            if (!isValidIdCard(idNumberEdit.getText().toString())) {
                CustomToast.makeToast(context, "请输入正确的证件号", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Counts digits only, ignoring the formatting spaces.
        if (mobileEdit.getText().toString().replace(" ", "").length() < 11) {
            CustomToast.makeToast(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean email = isValidEmail(emailEdit.getText().toString().trim());
        if (!email) {
            CustomToast.makeToast(context, "请输入正确的Email地址", Toast.LENGTH_SHORT).show();
            return false;
        }

        // kaoqi stays "0" until a time is confirmed in showTimePicker, so "0" means no exam time
        // chosen.
        if (Integer.parseInt(kaoqi)==0) {
            CustomToast.makeToast(context, "请选择参考时间", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The region text is only set from the profile or the region picker.
        if (TextUtils.isEmpty(cityView.getText().toString().trim())) {
            CustomToast.makeToast(context, "请输入正确的地区", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (addressEdit.getText().toString().trim().isEmpty()) {
            showErrorMessage("请输入正确的详细地址");
            return false;
        }
        return true;
    }

    /**
     * 校验邮箱
     */
    public final void checkEmail() {
        // Asks the server whether the email is verified; the loading dialog shown below is
        // dismissed in both callbacks.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("uid", App.loadAccount(this).getUid());
        params.put("email", emailEdit.getText().toString().trim());

        showLoading(true);

        VolleyHttpUtil.sendPostRequest(this, className, App.baseUrl + "/setting/checkemail", "【设置】是否验证邮箱", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogs();
                try {
                    JSONObject object = new JSONObject(response);
                    int errcode = object.optInt("errcode");
                    if(errcode == 0){
                        // With errcode 0 but no "isvalid" key, nothing happens beyond closing the
                        // dialog.
                        if(object.has("isvalid")){
                            String isvalid = object.optString("isvalid");
                            if (!isvalid.isEmpty() && isvalid.equals("1")) {
                                // 已验证
                                gotoAgreementDetails();
                            } else {
                                // A second unverified result, right after returning from
                                // SetEmailActivity, only shows a message, so the user is not sent
                                // back there in a loop.
                                if (isEmailChecked) {
                                    isEmailChecked = false;
                                    showErrorMessage("邮箱未认证，请重新认证邮箱");
                                } else {
                                    CustomToast.makeToast(context,"邮箱未认证，请重新认证邮箱",Toast.LENGTH_LONG).show();
                                    // Request code 1; the verified address comes back through
                                    // onActivityResult, which checks again.
                                    Intent intent = new Intent(SignAnAgreementActivity.this, SetEmailActivity.class);
                                    intent.putExtra("email", emailEdit.getText().toString().trim());
                                    startActivityForResult(intent, 1);
                                    return;
                                }
                            }
                        }
                    }else{
                        // Server errors show the server's own errmsg.
                        String errmsg = object.optString("errmsg");
                        showErrorMessage(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogs();
                    showToast(R.string.network_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 显示参考时间
     */
    public void showTimePicker() {
        // Opens only after the profile reply has filled startTimes with at least one entry; before
        // that the tap does nothing.
        if (startTimes != null && startTimes.size() >= 1) {
            WheelPickerDialog<String> picker = new WheelPickerDialog<>(this, startTimes);
            picker.setCancelableOutside(false);
            int i = 0;
            // A time already shown is preselected by its index, falling back to 0 when it is not
            // in the list.
            if (!TextUtils.isEmpty(timeView.getText())) {
                for (; i < startTimes.size(); i++) {
                    if (timeView.getText().equals(startTimes.get(i))) {
                        break;
                    }
                }
                if (i >= startTimes.size()) {
                    i = 0;
                }
            } else {
                // With nothing chosen, i ends at the last index whose string sorts after the first
                // entry. For example ["B","A","C"] gives 2; when none sorts after, it stays 0.
                for (int j = 0; j < startTimes.size(); j++) {
                    if (startTimes.get(0).compareTo(startTimes.get(j)) < 0) {
                        i = j;
                    }
                }
            }

            picker.setSelectedIndex(i);
            picker.setCycleDisable(false);
            picker.setConfirmListener(new WheelPickerDialog.OnConfirmListener<String>() {
                @Override
                public void onConfirm(int index) {
                    // One index reads both parallel lists, so kaoqi gets the id belonging to the
                    // time shown.
                    timeView.setText(startTimes.get(index));
                    timeView.setVisibility(View.VISIBLE);
                    kaoqi = timeIds.get(index);

                    arrowsView.setVisibility(View.GONE);
                }
            });
            Point point = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Window window = picker.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            wm.getDefaultDisplay().getSize(point);
            // The dialog is widened to the full display width.
            lp.width = point.x;

            picker.setWidth(lp.width);
            window.setAttributes(lp);

            picker.show();
        }
    }

    /**
     * 前往协议详情
     */
    public final void gotoAgreementDetails() {
        // Sends the form values to AgreementDetailsActivity under request code 3; its result then
        // closes this screen in onActivityResult.
        Intent intent = new Intent(context, AgreementDetailsActivity.class);
        // Uses the agreement's supplement id here, while requestUserInfo sent its course id.
        intent.putExtra("courseId", agreement != null ? agreement.getSuplementid() : courseId);
        intent.putExtra("linkman", nameEdit.getText().toString());
        intent.putExtra("address", addressEdit.getText().toString());
        intent.putExtra("idcard", idNumberEdit.getText().toString());
        intent.putExtra("email", emailEdit.getText().toString());
        intent.putExtra("kaoqi", kaoqi);
        // The formatted number with spaces, as kept by mobileWatcher.
        intent.putExtra("mobile", mobile);
        intent.putExtra("from", fromList ? "list" : "");
        intent.putExtra("idcardtype", cardType);
        intent.putExtra("isStat",isStat);
        // Region fields come from userInfo, set by the profile reply or the region picker.
        intent.putExtra("city", userInfo.getCity());
        intent.putExtra("county", userInfo.getCounty());
        intent.putExtra("province", userInfo.getProvince());
        startActivityForResult(intent, 3);
    }

    /**
     * 是否是邮箱
     */
    public static boolean isValidEmail(String email) {
        String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(regex))
            return false;
        return email.matches(regex);
    }

    /**
     * 校验身份证
     */
    public boolean isValidIdCard(String cardId) {
        // Accepts 15 characters (non-zero first digit, seven digits, month 00-12, day, three
        // digits). It also accepts 18 characters, whose first and seventh digits are non-zero,
        // followed by month and day and either four digits or three digits plus X or x.
        String reg = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
        Pattern pattern = Pattern.compile(reg);
        return pattern.matcher(cardId).matches();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Uses a fixed status bar colour when light status bar mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests 1 and 2 are used only when they return RESULT_OK.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    // The email returned by SetEmailActivity replaces the field and is checked
                    // again, with isEmailChecked set so a second failure does not reopen that
                    // screen.
                    if (data != null) {
                        String extra = data.getStringExtra("email");
                        emailEdit.setText(extra);
                        isEmailChecked = true;
                        checkEmail();
                    }
                    break;
                case 2:
                    if(data!=null){
                        // The region can be picked before the profile loads, so an empty UserInfo
                        // is created to hold it.
                        if (userInfo==null){
                            userInfo=new UserInfo();
                        }
                        userInfo.setProvince(data.getStringExtra("cityOne"));
                        userInfo.setCity(data.getStringExtra("cityTwo"));
                        userInfo.setCounty(data.getStringExtra("cityThree"));
                        cityView.setText(userInfo.getProvince()+" "+userInfo.getCity()+" "+userInfo.getCounty());
                    }
            }
        }
        // Whatever the details screen returns is passed on to this activity's caller, and this
        // screen closes.
        if (requestCode == 3) {
            setResult(resultCode);
            finish();
        }
        setResult(resultCode);
    }
}

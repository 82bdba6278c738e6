/*
 * Verifies an email address in three server steps that share validState and token. /checkemail
 * reports whether the address is taken and returns a token. /sendyzm sends a code using that token
 * while the code button counts down. /checkyzm checks the code the user typed. Results of
 * /checkemail and /checkyzm come back through onJsonResult, keyed by 10 and fixedCode, while
 * /sendyzm has its own callback. On success the email is stored on the account. The screen then
 * returns result 10 to an account-info caller, or opens ViewAgreementAct for an agreement caller
 * and forwards that screen's result as 11.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.net.CloudApiClient;

/**
 * Activity that allows the user to verify their email address via a verification code
 */
public class CheckEmailAct extends BaseActivity implements View.OnClickListener {

    private EditText emailEdit;
    private EditText yzmEdit;
    private Button yzmButton;
    private Button nextButton;

    /**
     * Set from the isvalid field of a successful /checkemail reply; until then it holds its
     * default of 0.
     */
    private int validState; // 1 if email already in use, 0 otherwise
    /**
     * Token from the last successful /checkemail reply, sent with both /sendyzm and /checkyzm;
     * null before any such reply.
     */
    private String token;
    /**
     * Decremented once per run of countdownTask and shown on the code button.
     */
    private int countdown; // in seconds
    /**
     * Request code that marks /checkyzm results in onJsonResult, apart from 10 for /checkemail.
     */
    private final int fixedCode = 2;

    private String email;
    private boolean fromAccountInfo;
    private boolean fromSignAgreement;
    private String zip;
    private String kaoqi;
    private String idCardType;

    /**
     * isSingleBuy, agreement and agreementJson are read only for an agreement caller and forwarded
     * unchanged to ViewAgreementAct.
     */
    private boolean isSingleBuy;
    private String agreement;
    private JSONObject agreementJson;

    /**
     * Message 1 is sent after /checkemail succeeds for an address different from the stored one: a
     * free address starts the send and countdown, a taken one shows a warning.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (validState == 0) {
                    startCountdown();
                } else if (validState == 1) {
                    showMessage("您填写的Email已经被使用，请更换一个！");
                }
            }
        }

    };

    /**
     * Used only as a Runnable posted to handler, not scheduled on a Timer; each run queues the
     * next one a second later.
     */
    private TimerTask countdownTask = new TimerTask() {

        @Override
        public void run() {
            // The next run is queued before the decrement, so stopping at zero must remove this
            // pending post, which updateCountdownText does.
            handler.postDelayed(this, 1000);

            countdown--;

            updateCountdownText();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.registerActivity(this);

        readIntentExtras(getIntent());

        initViews();
    }

    /**
     * Agreement data is read only when fromSignAgreementAct is set.
     */
    private void readIntentExtras(Intent intent) {
        fromAccountInfo = intent.getBooleanExtra("fromAccountInfoAct", false);
        fromSignAgreement = intent.getBooleanExtra("fromSignAgreementAct", false);
        zip = intent.getStringExtra("zip");
        kaoqi = intent.getStringExtra("kaoqi");
        idCardType = intent.getStringExtra("idcardtype");

        if (fromSignAgreement) {
            agreement = intent.getStringExtra("agreement");
            isSingleBuy = intent.getBooleanExtra("isSingleBuy", false);

            try {
                // A parse failure is only logged, leaving agreementJson null.
                agreementJson = new JSONObject(intent.getStringExtra("jsonObject"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void initViews() {
        setContentView(R.layout.act_checkemail);

        ((TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title))
                .setTitle("验证邮箱");

        emailEdit = (EditText) findViewById(R.id.email_edt);
        yzmEdit = (EditText) findViewById(R.id.email_edt_yzm);
        yzmButton = (Button) findViewById(R.id.emaili_yzm_get);
        nextButton = (Button) findViewById(R.id.email_edt_next);

        yzmButton.setSelected(true);
        yzmButton.setOnClickListener(this);

        nextButton.setOnClickListener(this);

        // With a stored email, the field is prefilled and checked at once. onJsonResult sends no
        // message for the stored address, so this only records validState and token for a later
        // tap on the code button.
        if (!TextUtils.isEmpty(App.getAccount(appContext).getEmail())) {
            emailEdit.setText(App.getAccount(appContext).getEmail());
            email = App.getAccount(appContext).getEmail();
            checkEmailRegistered();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_edt_next:
                // Checks run in order: email present, email format, code present; the first
                // failure shows its message and stops.
                email = emailEdit.getText().toString().trim();
                String code = yzmEdit.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    showMessage("请输入邮箱");

                    return;
                }

                if (!AppUtils.isEmail(email)) {
                    showMessage("邮箱不符合规则");

                    return;
                }

                if (code.isEmpty()) {
                    showMessage("请输入验证码");

                    return;
                }

                verifyCode();
                break;
            case R.id.emaili_yzm_get:
                email = emailEdit.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    showMessage("请输入邮箱");

                    return;
                }

                if (!AppUtils.isEmail(email)) {
                    showMessage("邮箱不符合规则");

                    return;
                }

                // A new or changed address is checked on the server first, and the send follows
                // through handler message 1. For the stored address, the validState and token
                // recorded during initViews are reused directly.
                if (TextUtils.isEmpty(App.getAccount(appContext).getEmail())) {
                    checkEmailRegistered();
                } else if (!TextUtils.equals(email, App.getAccount(appContext).getEmail())) {
                    checkEmailRegistered();
                } else {
                    if (validState == 0) {
                        startCountdown();
                    } else if (validState == 1) {
                        showMessage("您填写的Email已经被使用，请更换一个！");
                    }
                }
                break;
        }
    }

    private void checkEmailRegistered() {
        // The reply is handled in onJsonResult under code 10.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkemail");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("email", email, ParamPosition.BODY, false);

        requestApiWithCode(request, "api", 10);
    }

    private void verifyCode() {
        // The loading indicator shown here is dismissed in onJsonResult.
        showLoading(false);

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkyzm");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("yzm", yzmEdit.getText().toString().trim(), ParamPosition.BODY, false);
        request.addParam("token", token, ParamPosition.BODY, false);

        requestApiWithCode(request, "api", fixedCode);
    }

    @Override
    protected void onJsonResult(JSONObject jsonObject, int code) {
        super.onJsonResult(jsonObject, code);

        dismissLoading();

        // Verification reply. errcode 0 means the code was accepted.
        if (code == fixedCode) {
            final int errcode = jsonObject.optInt("errcode");
            final String errmsg = jsonObject.optString("errmsg");

            if (errcode == 0) {
                if (fromAccountInfo) {
                    setResult(10);
                    finish();
                } else if (fromSignAgreement) {
                    Intent intent = new Intent();
                    intent.setClass(appContext, ViewAgreementAct.class).putExtra("fromSignAgreementAct", true);

                    intent.putExtra("isSingleBuy", isSingleBuy);
                    intent.putExtra("agreement", agreement);
                    intent.putExtra("zip", zip);
                    intent.putExtra("kaoqi", kaoqi);
                    intent.putExtra("idcardtype", idCardType);
                    intent.putExtra("jsonObject", agreementJson.toString());

                    startActivityForResult(intent, 11);
                }

                // Runs for every accepted code, including when neither caller flag is set; in that
                // case the screen stays open.
                App.getAccount(appContext).setEmail(email);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, errmsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (code == 10) {
            int errcode = jsonObject.optInt("errcode");

            if (errcode == 0) {
                // Records whether the address is taken and the token needed to send and verify the
                // code.
                validState = jsonObject.optInt("isvalid");
                token = jsonObject.optString("token");

                // Message 1 is sent only when the checked address differs from the stored one,
                // matching the branch choice in onClick.
                if (TextUtils.isEmpty(App.getAccount(appContext).getEmail())) {
                    handler.sendEmptyMessage(1);
                } else if (!TextUtils.equals(email, App.getAccount(appContext).getEmail())) {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * The countdown starts without waiting for the send reply. Starting at 61 makes the first
     * displayed value 60, because the task decrements before updating the text.
     */
    private void startCountdown() {
        sendVerificationCode();

        countdown = 61;

        handler.post(countdownTask);
    }

    private void sendVerificationCode() {
        showLoading(false);

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/sendyzm");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("token", token, ParamPosition.BODY, false);

        // The callbacks may run off the main thread, so toasts and button changes are posted to
        // handler.
        CloudApiClient.getInstance().sendAsyncRequest(request, new ApiCallback() {

            @Override
            public void onFailure(final ApiRequest apiRequest, Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();

                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                });
            }

            @Override
            public void onResponse(final ApiRequest apiRequest, ApiResponse apiResponse) {
                dismissLoading();

                try {
                    String response = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject jsonObject = new JSONObject(response);
                    final int errcode = jsonObject.optInt("errcode");
                    final String errmsg = jsonObject.optString("errmsg");

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (errcode == 0) {
                                CustomToast.makeText(appContext, R.string.verification_code_send, Toast.LENGTH_SHORT).show();
                            } else {
                                CustomToast.makeToast(appContext, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    // A reply that cannot be read or parsed stops the countdown and re-enables the
                    // button, so the user can ask for a new code.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            handler.removeCallbacks(countdownTask);
                            countdown = 0;
                            updateCountdownText();

                            CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            }

        });
    }

    /**
     * At zero the label is restored and the pending task removed, which ends the once-a-second
     * loop.
     */
    private void updateCountdownText() {
        if (countdown == 0) {
            yzmButton.setText("获取验证码");
            yzmButton.setEnabled(true);

            handler.removeCallbacks(countdownTask);
        } else {
            yzmButton.setText(String.format("请稍候(%ss)", countdown));
            yzmButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown run, so it does not touch the button after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever ViewAgreementAct returns for request 11 is passed on as result 11, and this
        // screen closes.
        if (requestCode == 11) {
            setResult(11);
            finish();
        }
    }

}

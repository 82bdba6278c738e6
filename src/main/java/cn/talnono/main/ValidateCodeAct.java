/*
 * SMS verification step for the signed-in account: it shows the masked phone number, sends a code
 * to it and submits the code the user enters. Both requests carry the session id, uid and the
 * token from the starting intent. Results come back through onJsonResult, with what 0 for sending
 * and 1 for checking. A 60-second countdown driven by the handler keeps the send button disabled
 * between sends. A successful check sets RESULT_OK and closes the screen after the user confirms a
 * dialog.
 */
package cn.talnono.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Account;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.TimerTask;

import org.json.JSONObject;

public class ValidateCodeAct extends BaseActivity implements View.OnClickListener {
    private Account account;
    private TextView mobileText;
    private TextView validateButton;
    private EditText codeEdit;
    private Button sureButton;
    private String token;
    /**
     * Seconds left before another code may be requested. sendCode resets it, and the countdown
     * task lowers it once per run.
     */
    private int countdown = 60; // 倒数秒数
    private Handler handler = new Handler();
    /**
     * Run as a Runnable on the handler rather than through a Timer. Each run schedules the next
     * one a second later before updating, so updateCountdown can cancel that pending run when the
     * count reaches zero.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            handler.postDelayed(this,1000);
            countdown--;
            updateCountdown();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_verification);
        App.registerActivity(this);
        token = getIntent().getStringExtra("token");
        account = App.getAccount((Context) this);
        initViews();
    }

    private void initViews(){
        TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title_act_change_time);
        if(titleFragment != null){
            titleFragment.setTitle("短信验证");
        }

        mobileText = (TextView)findViewById(R.id.tvMobile_act_sms_verification);
        mobileText.setText(String.format("您的手机号码： %s",maskPhone(account.getTel())));

        validateButton = (TextView)findViewById(R.id.btnValidate_act_sms_verification);
        validateButton.setOnClickListener(this);

        codeEdit = (EditText)findViewById(R.id.etCode_act_sms_verification);
        sureButton = (Button)findViewById(R.id.btnSure_act_sms_verification);
        sureButton.setOnClickListener(this);
    }
    
    /**
     * Keeps the first three and last four characters, so an 11-digit number shows three digits,
     * four asterisks and four digits.
     */
    private String maskPhone(String phone){
        if(!TextUtils.isEmpty(phone)){
            return String.format("%s****%s",phone.substring(0,3),phone.substring(phone.length() - 4));
        }
        return "";
    }

    /**
     * Builds a form POST to the given path with the fields both calls share; callers add their own
     * parameter afterwards.
     */
    private ApiRequest createRequest(String path){
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, path);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("token",token,ParamPosition.BODY, false);
        return request;
    }

    private void sendCode(){
        showLoading(false);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/sendyzmkaoqi");
        request = createRequest("/sendyzmkaoqi");
        request.addParam("mobile",account.getTel(), ParamPosition.BODY, false);
        requestApiWithCode(request,"api",0);
        // Set to 61 because the task is posted for an immediate run that decrements first, so the
        // button shows 60 seconds at once.
        countdown = 61;
        handler.post(countdownTask);
    }

    private void checkCode(){
        String code = codeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            showMessage("请输入验证码");
            return;
        }
        showLoading(false);
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkyzmkaoqi");
        request = createRequest("/checkyzmkaoqi");
        request.addParam("yzm",code,ParamPosition.BODY, false);
        requestApiWithCode(request,"api",1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSure_act_sms_verification:
                checkCode();
                break;
            case R.id.btnValidate_act_sms_verification:
                sendCode();
                break;
        }
    }

    private void updateCountdown(){
        // Reaching zero re-enables the button and cancels the run already scheduled. Any other
        // value keeps the button disabled and shows the seconds left, e.g. 59 as 请稍候(59s).
        if(countdown == 0){
            handler.removeCallbacks(countdownTask);
            validateButton.setEnabled(true);
            validateButton.setText("获取验证码");
        }else{
            validateButton.setEnabled(false);
            validateButton.setText(String.format("请稍候(%ss)",countdown));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending run stops the countdown from touching the views after the activity
        // is gone.
        if(handler != null){
            handler.removeCallbacks(countdownTask);
        }
    }

    @Override
    protected void onJsonResult(JSONObject jsonObject, int what) {
        super.onJsonResult(jsonObject, what);
        dismissLoading();
        // Only a successful check (what 1) finishes the screen; a sent code just dismisses the
        // loading indicator.
        if(what == 1){
            setResult(RESULT_OK);
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog("更换考期成功", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonStyle, View button) {
                            finish();
                        }
                    });
                }
            });
        }
    }
}

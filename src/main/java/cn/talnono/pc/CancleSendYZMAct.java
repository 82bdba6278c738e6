/*
 * Runs the SMS check that confirms account deregistration in three server steps. requestLogoffCode
 * obtains a sendsms_token, and requestSmsCode uses it to send a code to the account's phone.
 * checkSmsCode submits the code typed into VerifyCodeView and opens Cancellation0fSuccessAct when
 * the server accepts it. countdownTask and the countdown field drive the resend button, which
 * stays disabled while counting and, when clicked, repeats whichever step is still needed.
 * Callbacks post their screen updates through messageHandler.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;
import cn.talnono.view.VerifyCodeView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.util.TimerTask;

import org.json.JSONObject;

import app.util.CommonParams;
import app.util.NetworkUtils2;
import app.net.CloudApiClient;

public class CancleSendYZMAct extends BaseActivity implements View.OnClickListener {

    private Button btnCode;
    private TextView tvHint;
    private VerifyCodeView codeInputView;
    /**
     * Empty until requestLogoffCode succeeds. onClick uses its emptiness to choose between
     * fetching a token and resending the SMS.
     */
    private String sendsmsToken; // 获取校验验证码token
    /**
     * Seconds left before the resend button unlocks. Reaching 0 enables the button and stops
     * countdownTask.
     */
    private int countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cancle_send_yzm);
        initViews();

        // Without a phone number no token or SMS is requested, but the countdown below still runs
        // and clicks on the button do nothing.
        if(!TextUtils.isEmpty(App.getAccount(appContext).getTel())){
            requestLogoffCode();
        }
        // Starting at 61 makes the first, immediate tick show 60s.
        countdown = 61;
        messageHandler.post(countdownTask);
    }

    private void initViews(){
        tvHint = (TextView) findViewById(R.id.text_hint);
        btnCode = (Button) findViewById(R.id.btnCode_act_cancle);
        btnCode.setOnClickListener(this);

        codeInputView = (VerifyCodeView) findViewById(R.id.verify_code_view);
        // Verification starts by itself once every code digit is entered; there is no submit
        // button.
        codeInputView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                String phoneCode = codeInputView.getEditContent();
                checkSmsCode(phoneCode);
            }

            @Override
            public void onInputIncomplete() {
            }
        });
    }

    private void requestLogoffCode(){
        // Step one: the token request carries uid, sessionid and the device IP.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,"/user/logoffGetRandom");
        request.addParam("uid",App.getAccount(appContext).getUid(), ParamPosition.BODY,false);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(),ParamPosition.BODY,false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "当前无网络，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String content = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(content);
                    final int errCode = object.optInt("errcode");
                    // A non-zero errcode shows the failure hint; the resend button retries because
                    // the token stays empty.
                    if (errCode == 0) {
                        // The token must be stored before requestSmsCode runs, because that
                        // request reads this field.
                        sendsmsToken = object.optString("sendsms_token");

                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestSmsCode();
                            }
                        });
                    } else {
                        showTokenFailed();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    showTokenFailed();
                }
            }
        });
    }

    /**
     * Setting countdown to 0 and updating at once unlocks the button and cancels any pending tick,
     * so the user can retry right away.
     */
    private void showTokenFailed(){
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText("短信验证码发送失败,请点击重新获取验证码");
                countdown = 0;
                updateCountdown();
            }
        });
    }

    /**
     *  发送短信验证码
     */
    private void requestSmsCode(){
        showLoading(false);
        // Step two: sends the SMS with the token, the account's phone and a market value taken
        // from the app's BANGKAO_CHANNEL meta-data.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,"/user/logoffSendsms");
        request.addParam("mobile", App.getAccount(appContext).getTel(), ParamPosition.BODY, false);
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 when the key is absent. If the package lookup fails, the
            // market param is left out.
            int channel = appInfo.metaData.getInt("BANGKAO_CHANNEL");
            request.addParam("market", String.valueOf(channel), ParamPosition.BODY, false); // 渠道标识
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        request.addParam("uid",App.getAccount(appContext).getUid(), ParamPosition.BODY,false);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("sendsms_token", sendsmsToken, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                // Failure dismisses the loading indicator and does not restart the countdown.
                dismissLoading();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvHint.setVisibility(View.VISIBLE);
                        tvHint.setText("短信验证码发送失败,请点击重新获取验证码");
                        CustomToast.makeToast(appContext, "当前无网络，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String content = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(content);
                    final int errCode = object.optInt("errcode");
                    final String errMsg = object.optString("errmsg");
                    if (errCode == 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(appContext,R.string.verification_code_send, Toast.LENGTH_SHORT).show();
                                tvHint.setVisibility(View.VISIBLE);
                                tvHint.setText("验证码已发送至" + App.getAccount(appContext).getTel());
                            }
                        });
                    } else {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvHint.setVisibility(View.VISIBLE);
                                tvHint.setText("短信验证码发送失败,请点击重新获取验证码");
                                // The server's errmsg is matched on 频繁 to show the 24-hour limit
                                // notice.
                                if (errMsg.contains("频繁")) {
                                    CustomToast.makeToast(appContext, "获取手机验证码次数过\n多，请24小时之后重试", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // The countdown restarts after any parsed reply, success or error, but not
                    // when parsing fails.
                    countdown = 61;
                    // 避免与正在进行的倒数重复
                    messageHandler.removeCallbacks(countdownTask);
                    messageHandler.post(countdownTask);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * 验证短信验证码
     */
    private void checkSmsCode(String code){
        showLoading(false);
        // Step three: submits the typed code with uid, sessionid, phone number and the device
        // uuid.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,"/user/logoffChecksms");
        request.addParam("uid",App.getAccount(appContext).getUid(), ParamPosition.BODY,false);
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("mobile",App.getAccount(appContext).getTel(),ParamPosition.BODY,false);
        request.addParam("yzm",code,ParamPosition.BODY,false);
        request.addParam("uuid", CommonParams.getUuid(appContext),ParamPosition.BODY,false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(appContext, "当前无网络，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String content = CloudApiClient.readResponse(response, request);
                    JSONObject object = new JSONObject(content);
                    final int errCode = object.optInt("errcode");
                    final String errMsg = object.optString("errmsg");
                    if (errCode == 0) {
                        // On success the success screen is started; this activity is not finished
                        // here.
                        startActivity(new Intent(appContext,Cancellation0fSuccessAct.class));
                    }else{
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The server's error text is shown as it is.
                                CustomToast.makeToast(appContext, errMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception exception) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    /**
     * 短信验证码倒数
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // Reposting before the decrement lets updateCountdown's removeCallbacks cancel this
            // very repost when the count reaches 0, giving one tick per second.
            messageHandler.postDelayed(this, 1000);
            countdown --;
            updateCountdown();
        }
    };

    /**
     * For example, countdown 45 sets the text 45s后重新获取验证码 and keeps the button disabled.
     */
    private void updateCountdown(){
        if(countdown == 0){
            btnCode.setText("重新获取验证码");
            btnCode.setEnabled(true);
            messageHandler.removeCallbacks(countdownTask);
        }else{
            btnCode.setText(String.format("%ss后重新获取验证码",countdown));
            btnCode.setEnabled(false);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCode_act_cancle:
                // Clicks are ignored when the account has no phone number.
                if (TextUtils.isEmpty(App.getAccount(appContext).getTel())) {
                    return;
                }
                // Without a token the chain restarts at step one. Once a token exists, only the
                // SMS is resent, reusing that token.
                if (TextUtils.isEmpty(sendsmsToken)) {
                    requestLogoffCode();
                } else {
                    requestSmsCode();
                }
                break;
        }
    }
}

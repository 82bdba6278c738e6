/*
 * A single-field edit screen whose title string chooses its behaviour. With the nickname title,
 * done posts the trimmed text to /editnickname and returns it only when the server reports errcode
 * 0. Any other title returns the text at once as the "content" extra with RESULT_OK. With the name
 * title, the hint is also put in the field as its starting text. IdNumEditAct and MobileEditAct
 * extend isInputValid with format checks.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.InputMethodHelper;
import app.net.CloudApiClient;

public class EditorEditAct extends BaseActivity {
    private String title;
    private String hint;
    private EditText inputEdit;
    private ImageView clearButton;
    private TextView titleView;
    /**
     * Trimmed text captured on done; read by isInputValid and by submitNickname, so it must be set
     * before either runs.
     */
    protected String content;

    /**
     * Sends the current content with the session id and uid. Any UI messages are posted to
     * messageHandler from the callbacks.
     */
    private void submitNickname() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/editnickname");

        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);

        request.addParam("nickname", content, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendAsyncRequest(request, new ApiCallback() {

            // On a network failure, the error is logged and a network-error toast is shown; the
            // screen stays open.
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                e.printStackTrace();

                dismissLoading();

                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }

                });
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                dismissLoading();

                try {
                    String response = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject jsonObject = new JSONObject(response);

                    final int errcode = jsonObject.optInt("errcode");
                    final String errmsg = jsonObject.optString("errmsg");

                    // On success, returns the submitted nickname as "content", the same contract
                    // as the local path in the done handler.
                    if (errcode == 0) {
                        setResult(RESULT_OK, new Intent().putExtra("content", content));

                        finish();
                    } else {
                        // A server-side rejection shows the server's errmsg and keeps the screen
                        // open for another try.
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }

                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }

                    });
                } catch (IOException e) {
                    e.printStackTrace();

                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessageRes(R.string.network_error);
                        }

                    });
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.registerActivity(this);

        setContentView(R.layout.activity_user_information_edit);

        readIntentExtras(getIntent());

        initViews();
    }

    private void readIntentExtras(Intent intent) {
        title = intent.getStringExtra("title");
        // A missing hint becomes an empty string.
        if(intent.getStringExtra("hint")!=null){
            hint = intent.getStringExtra("hint");
        }else {
            hint = "";
        }

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.act_title_bar);

        titleView.setText(title);

        inputEdit = (EditText) findViewById(R.id.user_information_edit);
        inputEdit.setHint(hint);
        // For the name title, the hint doubles as the current value, so it is prefilled for
        // editing.
        if(TextUtils.equals(title,"设置姓名")){
            inputEdit.setText(hint);
        }
        clearButton = (ImageView) findViewById(R.id.user_informatio_delet);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inputEdit.getText().toString().trim().length() > 0){
                    inputEdit.setText("");
                }

            }
        });


        findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodHelper.hideKeyboard(appContext);
            finish();
            }
        });

        findViewById(R.id.act_over).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodHelper.hideKeyboard(appContext);
                // Set before isInputValid, because overrides in subclasses read content.
                content = inputEdit.getText().toString().trim();
                if (isInputValid()) {
                    // Only the nickname title goes to the server; every other title returns the
                    // text locally.
                    if(TextUtils.equals(title,"设置昵称")){
                        submitNickname();
                    }
                    else {
                        setResult(RESULT_OK, new Intent().putExtra("content", content));
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Base rule: content must be non-empty after trimming. Subclasses call this first, then add
     * their format checks.
     */
    protected boolean isInputValid() {
        if (TextUtils.isEmpty(content)) {
            showMessage("请输入内容");

            return false;
        }

        return true;
    }
}

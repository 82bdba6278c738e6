/*
 * A single-field input screen whose title and hint come from intent extras. The clear icon empties
 * the field and back closes without a result. The done action trims the text and, if isInputValid
 * accepts it, returns it as the "content" extra with RESULT_OK. isInputValid is protected, so a
 * subclass can add its own checks.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;

import app.util.InputMethodHelper;

public class EditAddressAct extends BaseActivity {
    private String title;
    private String hint;
    private EditText inputEdit;
    private ImageView clearButton;
    private TextView titleView;
    /**
     * Holds the trimmed text captured when done is tapped; isInputValid reads this field, so it
     * must be set first.
     */
    protected String content;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.registerActivity(this);

        setContentView(R.layout.activity_account_address_edit);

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

        clearButton = (ImageView) findViewById(R.id.user_informatio_delet);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears when there is visible text, so a field holding only spaces is left
                // as it is.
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
                // Captured before validation because isInputValid checks the field, not the
                // EditText.
                content = inputEdit.getText().toString().trim();
                if (isInputValid()) {
                    setResult(RESULT_OK, new Intent().putExtra("content", content));
                    finish();
                }
            }
        });
    }

    /**
     * Rejects null or empty content; since content is trimmed, spaces alone also fail.
     */
    protected boolean isInputValid() {
        if (TextUtils.isEmpty(content)) {
            showMessage("请输入内容");

            return false;
        }

        return true;
    }
}

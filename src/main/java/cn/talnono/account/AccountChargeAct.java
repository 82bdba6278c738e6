/*
 * Lets the user enter a recharge amount and opens the payment screen PalyAct with it. As the user
 * types, onTextChanged cuts the field to at most two decimal places. On submit, onClick rejects a
 * leading or trailing dot, text that does not parse, and zero or negative values. It then passes
 * the amount, formatted to two decimals, together with an accountRecharge flag.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.pc.PalyAct;

import app.util.AppUtils;
import app.util.InputMethodHelper;

/**
 * Activity that allows the user to perform an account recharge
 */
public class AccountChargeAct extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText amountEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.registerActivity(this);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_account_charge);

        amountEdit = (EditText) findViewById(R.id.txt_amount);
        // Registers this activity as the watcher, so every edit of the amount runs onTextChanged.
        amountEdit.addTextChangedListener(this);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    //text changed methods

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();

        if (text.contains(".")) {
            // index is one past the second digit after the first dot, e.g. "12.345": dot at 2,
            // index 5, length 6, so the text is cut to "12.34"; "12.34" has length 5 and stays as
            // it is.
            int index = text.indexOf(".") + 3;

            if (index < text.length()) {
                text = text.substring(0, index);

                // setText fires onTextChanged again, but the shortened text no longer exceeds the
                // limit, so it does not loop; setSelection puts the cursor back at the end.
                amountEdit.setText(text);
                amountEdit.setSelection(text.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing to do
    }

    //click methods

    @Override
    public void onClick(View v) {
        InputMethodHelper.hideKeyboard(appContext);

        if (v.getId() == R.id.btn_submit) {
            String money = amountEdit.getText().toString().trim();

            if (!TextUtils.isEmpty(money)) {
                try {
                    // Catches forms such as ".5" or "5.", which Double.parseDouble would otherwise
                    // accept.
                    if (money.startsWith(".") || money.endsWith(".")) {
                        showMessage("请填写正确的金额");
                        return;
                    }

                    Double d = Double.parseDouble(money);

                    // Zero or negative amounts also clear the field before the warning is shown.
                    if (d <= 0) {
                        amountEdit.setText("");

                        showMessage("充值金额必须大于0");

                        return;
                    }

                    Intent intent = new Intent(appContext, PalyAct.class);
                    intent.putExtra("accountRecharge", true);
                    intent.putExtra("orderprice", AppUtils.format2Decimals(d));
                    startActivity(intent);
                } catch (Exception e) {
                    showMessage("请填写正确的金额");
                }
            }
        }
    }

}

/*
 * Lets the user edit the account nickname and submit it through the base class's
 * requestApiWithIndex with index 0x700. The field is prefilled from the locally loaded account,
 * cut to at most 12 characters. A text watcher keeps the clear icon and the confirm button in step
 * with the field, and wires confirm to updateNickname only while the trimmed text is non-empty.
 * updateNickname records the submitted value in nickname, and onJsonSuccess later copies that
 * value into the stored account before finishing. Leaving before any submission returns RESULT_OK,
 * because nickname is still empty then.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prisavan.App;

import app.ui.CustomToast;
import app.util.AppLog;
import app.util.DensityUtil2;
import app.util.EmptyUtils;
import app.util.PermissionUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于修改用户的昵称的页面
 */
public class ModifyNicknameActivity extends BaseApiActivity {

    public ImageView backIcon;
    public TextView confirmTv,titleTv;
    public EditText nicknameEdit;

    public EditText getuiClientEdit;
    public ImageView clearNicknameIcon;


    public String title;
    public String nickname = "";

    public final void initViews() {
        confirmTv = findViewById(cn.talnono.R.id.confirm_tv);
        titleTv = findViewById(cn.talnono.R.id.title_tv);
        backIcon = findViewById(cn.talnono.R.id.gobcak_iv);

        backIcon.setOnClickListener(this::closeActivity);

        getuiClientEdit = findViewById(cn.talnono.R.id.show_getuiClientid);
        nicknameEdit = findViewById(cn.talnono.R.id.enternickname_et);
        if(!EmptyUtils.isEmpty2(App.loadAccount(context).getNickname())){
            // The nickname is cut to its first 12 characters: a 15-character name shows characters
            // 0 to 11, while an 8-character name is shown whole. The next line then puts the
            // cursor right after the shown text.
            nicknameEdit.setText(App.loadAccount(context).getNickname().substring(0,App.loadAccount(context).getNickname().length()>12?12:App.loadAccount(context).getNickname().length()));
            nicknameEdit.setSelection(App.loadAccount(context).getNickname().length()<=12?App.loadAccount(context).getNickname().length():12);
        }
        clearNicknameIcon = findViewById(cn.talnono.R.id.clearnickname_iv);

        // The watcher is added after the prefill, so the prefilled text does not run it, and the
        // confirm button stays unwired until the user edits the field.
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        // Filters are set after setText, so they act on later edits but not on the prefilled text.
        nicknameEdit.setFilters(DensityUtil2.createNameFilters(context));
        clearNicknameIcon.setOnClickListener(this::clearNickname);

        // Needed because the watcher missed the prefill; without it the clear icon would stay
        // hidden for a prefilled name.
        if (!"".equals(nicknameEdit.getText().toString().trim())) {
            clearNicknameIcon.setVisibility(View.VISIBLE);
        }
        // An optional title extra replaces the header text and, on success, becomes the toast text
        // with 成功 appended.
        title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            titleTv.setText(title);
        }

            getuiClientEdit.setVisibility(View.GONE);
    }

    public TextWatcher nicknameWatcher = new TextWatcher() {
        public CharSequence cs;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cs = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // onTextChanged runs before afterTextChanged for the same edit, so cs already holds
            // the current text.
            if (cs.length() > 0) {
                clearNicknameIcon.setVisibility(View.VISIBLE);
            } else {
                clearNicknameIcon.setVisibility(View.GONE);
            }
            if (cs.length() > 0) {
            }
            // Whitespace-only input counts as empty here: "  " grays the confirm text and removes
            // its listener, so tapping it does nothing.
            if ("".equals(nicknameEdit.getText().toString().trim())) {
                confirmTv.setOnClickListener(null);
                confirmTv.setTextColor(ContextCompat.getColor(context, cn.talnono.R.color.gcccccc));
            } else {
                confirmTv.setTextColor(ContextCompat.getColor(context, cn.talnono.R.color.theme_bar_other_title_text));
                confirmTv.setOnClickListener(this::onConfirmClick);
            }

        }

        private void onConfirmClick(View confirmTv) {
            updateNickname(nicknameEdit.getText().toString());
        }
    };

    /**
     * The result is RESULT_OK only if no submission has been made; once updateNickname has set
     * nickname, closing finishes without setting a result here.
     */
    private void closeActivity(View backIcon) {
        if ("".equals(nickname)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void clearNickname(View clearNicknameIcon) {
        nicknameEdit.setText("");
        clearNicknameIcon.setVisibility(View.GONE);
    }

    public final void updateNickname(String text) {
        // The check is on the raw, untrimmed text; the confirm button already blocks
        // whitespace-only input.
        if (TextUtils.isEmpty(text)) {
            AppLog.logError(className, "数据错误：text为空---------");
            showErrorMessage("昵称为空，该怎么称呼您呢？");
        } else {
            // Saved before the request so onJsonSuccess can write the same value into the account
            // once the server answers.
            nickname = text;
            // 提交修改昵称
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.loadAccount(context).getSessionid());
            params.put("uid", App.loadAccount(context).getUid());
            params.put("nickName", text);
            showLoading(false);
            requestApiWithIndex(App.baseUrl + "/userInfo/updateNickName", "【个人资料】修改昵称", params, 0x700);

        }
    }

    @Override
    public void onJsonSuccess(JSONObject response, int index) {
        switch (index) {
            // Any response with index 0x700 is handled as success: errcode is not read, and errmsg
            // is only shown when there is no title.
            case 0x700:
                String errmsg = response.optString("errmsg");
                App.loadAccount(context).setNickname(nickname);
                if(!TextUtils.isEmpty(title)){
                    setResult(RESULT_OK);
                    CustomToast.makeToast(context,title+"成功", Toast.LENGTH_LONG).show();
                }else {
                    CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG).show();
                }
                finish();

                break;
            default:
                super.onJsonSuccess(response, index);
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        // If light status-bar mode cannot be set, the bar falls back to a translucent black color.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onBackPressed() {

        // Same rule as closeActivity: RESULT_OK is set only while nickname is still empty.
        if ("".equals(nickname)) {
            setResult(RESULT_OK);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.com_modify_nickname_layout);
        initViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }


}

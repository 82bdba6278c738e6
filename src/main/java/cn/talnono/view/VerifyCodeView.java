/*
 * Shows a six-box verification code entry: a cursorless EditText from the inflated layout receives
 * the typing, and after each change its text is copied one character per box into six TextViews.
 * The same change tells an optional listener whether the code is complete, and the latest text is
 * kept for getEditContent().
 */
package cn.talnono.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

/**
 *文件名：VerifyCodeView
 *包名：cn.talnono.view
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Fixes the number of boxes; the constructor looks up exactly six views, so the value and
     * those lookups must change together.
     */
    private static int codeLength = 6;

    private TextView[] codeViews;
    private EditText editText;
    private String content;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_verify_code, this);

        codeViews = new TextView[codeLength];
        codeViews[0] = (TextView) findViewById(R.id.item_code_iv0);
        codeViews[1] = (TextView) findViewById(R.id.item_code_iv1);
        codeViews[2] = (TextView) findViewById(R.id.item_code_iv2);
        codeViews[3] = (TextView) findViewById(R.id.item_code_iv3);
        codeViews[4] = (TextView) findViewById(R.id.item_code_iv4);
        codeViews[5] = (TextView) findViewById(R.id.item_code_iv5);

        editText = (EditText) findViewById(R.id.item_edittext);
        editText.setCursorVisible(false);

        addTextWatcher();

    }

    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content = editText.getText().toString();
                if (inputCompleteListener != null) {
                    // Complete means at least six characters, and the listener is called on every
                    // change, not only when the state flips.
                    if (content.length() >= codeLength) {
                        inputCompleteListener.onInputComplete();
                    } else {
                        inputCompleteListener.onInputIncomplete();
                    }
                }

                // Characters past the sixth are not shown; boxes past the text length are cleared,
                // so deleting a character empties its box.
                for (int i = 0; i < codeLength; i++) {
                    if (i < content.length()) {
                        codeViews[i].setText(String.valueOf(content.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    public interface InputCompleteListener {
        void onInputIncomplete();
        void onInputComplete();
    }

    private InputCompleteListener inputCompleteListener;

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        // Returns null until the text has changed once.
        return content;
    }


}

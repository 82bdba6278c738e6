/*
 * Verification-code input that shows one character per box while a single edit field holds the
 * typed text. The constructor inflates the layout, collects the six boxes, focuses the edit field
 * and asks for the soft keyboard after a delay, then attaches a text watcher. After each change
 * the watcher copies the text into code, tells the listener whether at least codeLength characters
 * are present, and spreads the characters across the boxes. codeLength is static and shared by all
 * instances, while the box ids are looked up one by one.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VerifyCodeView extends RelativeLayout {
    //验证码输入框
    public TextView codeViews[] ;
    //接收输入的EditText
    public EditText editText ;
    //验证码
    public String code ;
    //验证码长度
    public static int codeLength = 6;
    //输入完成的监听器
    public InputCompleteListener inputListener ;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate attaches the layout to this view, so the findViewById calls below search inside
        // it.
        inflate(context, R.layout.view_verify_code, this);
        // 创建⻓度为6的数组
        codeViews = new TextView[codeLength];
        //将控件中的TextView全部挨个实例化添加到数组中
        codeViews[0] = (TextView) findViewById(R.id.item_code_iv0);
        codeViews[1] = (TextView) findViewById(R.id.item_code_iv1);
        codeViews[2] = (TextView) findViewById(R.id.item_code_iv2);
        codeViews[3] = (TextView) findViewById(R.id.item_code_iv3);
        codeViews[4] = (TextView) findViewById(R.id.item_code_iv4);
        codeViews[5] = (TextView) findViewById(R.id.item_code_iv5);

        editText = (EditText) findViewById(R.id.item_edittext);
        //设置光标不可见
        editText.setCursorVisible(false);
        //把焦点设置到EditText上
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        //调用系统输入法
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // The 500 ms delay gives the window time to attach before the keyboard is requested. The
        // one-thread executor is shut down and ends after the delayed task has run.
        scheduledThreadPoolExecutor.schedule(new Runnable() {
            // Runs on the executor's worker thread rather than the main thread.
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        },500, TimeUnit.MILLISECONDS);
        scheduledThreadPoolExecutor.shutdown();

        addTextWatcher();
    }

    public final void addTextWatcher(){
        //对EditText添加监听，因为EditText内容一旦改变就会响应该方法。
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                 // code stays null until the first change, so getEditContent returns null before
                 // any typing.
                 code = editText.getText().toString();
                //回调输入完成的监听，在完成的时候做点什么
                if (inputListener != null) {
                    // Lengths above codeLength also count as complete; e.g. seven characters still
                    // call onInputComplete, and only the first six are shown.
                    if (code.length() >= codeLength) {
                        // The listener is called before the boxes are updated, so during the
                        // callback they still show the previous text.
                        inputListener.onInputComplete();
                    } else {
                        inputListener.onInputIncomplete();
                    }
                }

                // Boxes past the typed length are cleared; e.g. deleting from 1234 to 123 empties
                // the fourth box.
                for (int i = 0; i < codeLength; i++) {
                    if(i<code.length()){
                        codeViews[i].setText(String.valueOf(code.charAt(i)));
                    }else {
                    codeViews[i].setText("");
                    }
                }
            }
        });

    }
    public String getEditContent() {
        return code;
    }
    /**
     * Until a listener is set, changes still update the boxes but are reported to no one.
     */
    public void setInputCompleteListener(InputCompleteListener
                                                 inputListener){
        this.inputListener = inputListener;
    }

    /**
     * Each callback fires on every text change that matches its condition, not just once when the
     * state changes.
     */
    public interface InputCompleteListener {
        void onInputComplete();
        void onInputIncomplete();
    }
}

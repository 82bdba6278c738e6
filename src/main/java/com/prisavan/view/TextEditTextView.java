/*
 * Edit text that passes the Back key to a listener before the input method handles it, so callers
 * can react when Back is pressed while the field has focus.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TextEditTextView extends EditText {

    /**
     * 键盘的隐藏的监听
     */
    public KeyHideListener keyHideListener;

    public TextEditTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of Back is reported; the press goes to the superclass unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                super.onKeyPreIme(keyCode, event);
                if (keyHideListener != null) {
                    keyHideListener.onKeyBack(keyCode,event);
                }
                // Returning false lets the Back key carry on to the input method and the rest of
                // the event chain.
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyHideListener{
        // 隐藏事件
        void onKeyBack(int keyCode, KeyEvent event);
    }
    public void setOnKeyBoardHideListener(KeyHideListener keyHideListener){
        this.keyHideListener = keyHideListener;
    }

}

/*
 * Filters what an input method commits to this edit text: onCreateInputConnection wraps the
 * platform connection in InputFilterConnection. Its commitText passes on only text made wholly of
 * Chinese characters (U+4E00 to U+9FA5) or wholly of ASCII letters, and only while inputLength is
 * at most 20; it refuses everything else. toastShown latches at 1, so the rejection toast appears
 * at most once per view instance.
 */
package com.prisavan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.CustomToast;

/**
 * 只允许输入字母和汉字的输入框
 */
public class LimitEditText extends AppCompatEditText {


	// 输入长度，超过20时不再提交
	public int inputLength;
	public int toastShown = 0;
	public int lengthWarned = 0;

	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

	}


	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new InputFilterConnection(super.onCreateInputConnection(outAttrs), false);
	}


	/**
	 * 自定义 inputConnection
	 */
	public class InputFilterConnection extends InputConnectionWrapper {

		public InputFilterConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		// 只提交纯字母或纯汉字，其他内容拦截并提示一次
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// Each committed chunk is tested as a whole: "abc" and "中文" pass, while "a中" or "a1"
			// matches neither pattern and is rejected.
			if(text.toString().matches("[\\u4E00-\\u9FA5]+") ||
					text.toString().matches("[a-zA-Z]+")){
				if(LimitEditText.getInputLength(LimitEditText.this)>20){
					if(lengthWarned==0){
						lengthWarned=1;
					}
					return false;
				}
			return super.commitText(text, newCursorPosition);
			}
			// Empty commits are refused silently, with no toast.
			if(""!=text&&!text.toString().equals("")){

				if(toastShown==0){
					toastShown=1;
					CustomToast.makeToast(getContext(), "只能输入字母和汉字",Toast.LENGTH_LONG ).show();
				}
			}
			return false;
		}

		public boolean setSelection(int start, int end) {
			return super.setSelection(start, end);
		}

		/**
		 * Key events are not filtered, so deletes and hardware keys reach the editor unchanged.
		 */
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}
	}



	public static int getInputLength(LimitEditText limitEditText) {
		return  limitEditText.inputLength ;
	}
}

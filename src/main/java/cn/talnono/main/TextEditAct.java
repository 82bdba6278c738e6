/*
 * Edits one piece of text passed in by the caller and returns it trimmed as the "content" result
 * extra. onCreate reads the title, initial text, button label and hint from the intent, then
 * builds the views. Confirming runs through one shared listener, which either the page button or
 * the title bar's right text triggers. Subclasses can replace checkContent to add validation,
 * since content is protected and is updated just before the check.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisavan.App;
import cn.talnono.R;

import app.util.InputMethodHelper;

/**
 * 文本编辑界面
 * 参数：@title: 页面的标题
 * 参数：@content: 文本的内容
 * 参数：@btnName: 按钮的名字
 * 编辑完成后返回编辑的内容
 */
public class TextEditAct extends BaseActivity
{
	private String title;
	protected String content;
	private String buttonName;
	private String hint;
	private Button confirmButton;
	private EditText editText;
	private ImageView clearImage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		App.registerActivity(this);
		loadIntentExtras(getIntent());
		initViews();
	}

	private void loadIntentExtras(Intent intent)
	{
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		buttonName = intent.getStringExtra("btnName");
		if(intent.getStringExtra("hint") != null)
		{
			hint = intent.getStringExtra("hint");
		}
		else
		{
			hint = "";
		}
	}
	
	private void initViews()
	{
		setContentView(R.layout.activity_txt_edit);
		
		TitleHomeFragment titleFragment = (TitleHomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		titleFragment.setTitle(title);
		
		confirmButton = (Button)findViewById(R.id.btnSure_activity_txt_edit);
		// With no button label the page button is hidden. The title bar's right text becomes the
		// confirm control instead, and setRightClickListener makes it visible.
		if(TextUtils.isEmpty(buttonName))
		{
			confirmButton.setVisibility(View.GONE);
			titleFragment.setRightClickListener(confirmClickListener);
		}
		else
		{
			confirmButton.setText(buttonName);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(confirmClickListener);
		}
		
		editText = (EditText)findViewById(R.id.txt_content);
		editText.setHint(hint);
		
		clearImage = (ImageView)findViewById(R.id.image_clear);
		// Prefilled text puts the cursor at its end and shows the clear icon. This happens before
		// the watcher is attached, so the icon is set here directly.
		if (!TextUtils.isEmpty(content))
		{
			editText.setText(content);
			editText.setSelection(content.length());
			clearImage.setVisibility(View.VISIBLE);
		}
		
		editText.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				clearImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		clearImage.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v)
			{
				editText.setText("");
			}
		});
	}
	
	private View.OnClickListener confirmClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			InputMethodHelper.hideKeyboard(appContext);
			
			// The stored content is replaced by the trimmed input before validation, so text made
			// only of spaces counts as empty and fails checkContent.
			content = editText.getText().toString().trim();
			
			if (checkContent())
			{
				setResult(RESULT_OK,new Intent().putExtra("content", content));
				finish();
			}
		}
	};
	
	protected boolean checkContent()
	{
		if (TextUtils.isEmpty(content))
		{
			showMessage("请输入内容");
			return false;
		}
		return true;
	}
}

/*
 * A full-width, bottom-aligned window for typing one chat message with an emoji panel. onCreate
 * reads the "message" extra, and initViews then wires the input, its text watcher, the emoji panel
 * toggle and the emoji fragment. The watcher switches between two send buttons depending on
 * whether the text holds Chinese characters, Latin letters, digits or punctuation. Tapping the
 * visible send button returns the trimmed text as the "msg" extra with RESULT_OK and closes the
 * window, and onDestroy hides the soft keyboard.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.emoji.Emojicon;

import app.filter.SoftKeyboardHelper;

import app.util.PermissionUtil;

public class ChatLiveActivity extends BaseApiActivity implements View.OnClickListener,
        EmojiconsFragment.OnEmojiconClickListener,
        EmojiconGridFragment.OnEmojiconBackspaceListener{

    public EmojiconEditText messageInput;          //内容
    public SharedPreferences recentEmojiPrefs;
    public ImageView emojiButton;                  //表情
    public EmojiconsFragment emojiFragment;
    public SoftKeyboardHelper emojiPopup;          //表情布局管理器

    public TextView sendButton;                    //发送按钮
    public TextView noContentSendButton;           //没输入内容的发送按钮
    /**
     * Set in onCreate from the "message" extra, so it is null when the extra is absent.
     */
    public String initialMessage;
    /**
     * Filled only when the send button is tapped, just before the result is returned.
     */
    public String msgText;
    // 监听输入框变化
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty extra passed in as "message" keeps the send button shown whatever the
            // input holds, even after it is cleared. Because onCreate reads it with
            // getStringExtra, a missing extra leaves this null, which TextUtils.isEmpty treats
            // as empty here.
            if(!TextUtils.isEmpty(initialMessage)){
                sendButton.setVisibility(View.VISIBLE);
            }else{
                // Input with none of the four kinds of character, such as "   ", hides sendButton
                // and shows noContentSendButton instead.
                if(containsChinese(messageInput.getText().toString()) || containsLetters(messageInput.getText().toString()) || containsDigit(messageInput.getText().toString()) || hasPunctuation(messageInput.getText().toString())){
                    sendButton.setVisibility(View.VISIBLE);
                    noContentSendButton.setVisibility(View.GONE);
                }else{
                    sendButton.setVisibility(View.GONE);
                    noContentSendButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    //判断是否包含中文
    public static boolean containsChinese(String word) {
        // find() succeeds on any single character in the range, so "ab中" returns true; the pattern
        // is compiled again on every call.
        String chinesePattern = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(chinesePattern);
        Matcher matcher = pattern.matcher(word);
        return matcher.find();
    }

    //判断是否包含英文
    public static boolean containsLetters(String word) {
        // An empty string returns false without running the regex.
        if (!word.isEmpty()) {
            // matches() must cover the whole string, so the leading and trailing ".*" let one
            // ASCII letter anywhere count; letters outside a–z and A–Z do not.
            String letterPattern = ".*[a-zA-Z]+.*";
            Pattern pattern = Pattern.compile(letterPattern);
            Matcher matcher = pattern.matcher(word);
            return matcher.matches();
        }
        return false;
    }

    //判断是否包含数字
    public static boolean containsDigit(String word) {
        // Character.isDigit accepts any Unicode decimal digit, so a full-width "１" also counts.
        for (int i = 0, count = word.length(); i < count; ++i) {
            if (Character.isDigit(word.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // 判断是否有标点符号
    public boolean hasPunctuation(String word) {
        // Removes every Unicode punctuation character; for "你好！" the length drops from 3 to 2, so
        // the method returns true.
        String replaceAll = word.replaceAll("\\p{P}", "");
        if (word.length() == replaceAll.length()) {
            // 长度相同证明没有符号
            return false;
        }
        return true;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Both fields are set in initViews, so emoji clicks that arrive before then are ignored.
        if (messageInput != null && emojiFragment != null) {
            emojiFragment.input(messageInput, emojicon);
        }
    }

    public final void initViews() {
        // Stretching the window to the display width with bottom gravity makes it sit as a strip
        // along the bottom of the screen.
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = display.getWidth();
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);

        // The "useSystemDefault" flag in the RECENT_EMOJI preferences decides how the input
        // renders emoji, and it defaults to false.
        recentEmojiPrefs = getSharedPreferences("RECENT_EMOJI", MODE_PRIVATE);
        messageInput = (EmojiconEditText) findViewById(cn.talnono.R.id.etContent_act_chat_room);
        // The text is set before the watcher is attached, so the watcher does not run for it; the
        // button state for this text is set at the end of initViews.
        messageInput.setText(initialMessage);
        if (recentEmojiPrefs != null) {
            messageInput.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }
        messageInput.addTextChangedListener(inputWatcher);
        emojiButton = (ImageView) findViewById(cn.talnono.R.id.btnEmoji_act_chat_room);
        sendButton = (TextView) findViewById(cn.talnono.R.id.content_send_msg);
        sendButton.setOnClickListener(this);
        noContentSendButton = findViewById(cn.talnono.R.id.no_content_send_msg);

        emojiPopup = SoftKeyboardHelper.create(this)
                .setPanel(findViewById(cn.talnono.R.id.act_chat_room_footer_for_emojiicons))
                .setContentView(findViewById(cn.talnono.R.id.zhanshi_chat_popuwindowlinearlayout))
                .bindEditText(messageInput)
                .bindToggleView(emojiButton);

        // Swaps the emoji button icon to match whether the emoji panel is showing.
        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View view, boolean isVisibility) {
                if (isVisibility){
                    emojiButton.setImageResource(cn.talnono.R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(cn.talnono.R.drawable.act_chat_room_emoji);
                }
            }
        });

        // Needs a fragment with this id in the layout; otherwise the cast yields null and the next
        // call throws a NullPointerException.
        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(cn.talnono.R.id.act_chat_room_emoji_layout);

        emojiFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View view, boolean isSuccess) {
                if (messageInput != null) {
                    messageInput.setUseSystemDefault(isSuccess);
                    // Setting the text to itself makes the input render again with the new
                    // useSystemDefault value. Because setText resets the cursor, the next line
                    // moves it back to the end.
                    messageInput.setText(""+messageInput.getText());
                    messageInput.setSelection(messageInput.getText().length());
                }
            }
        });

        // With a non-empty initialMessage, sendButton shows from the start, and the watcher keeps
        // it shown.
        if(!TextUtils.isEmpty(initialMessage)){
            sendButton.setVisibility(View.VISIBLE);
            noContentSendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cn.talnono.R.id.content_send_msg) {
            // When initialMessage is non-empty, the button stays visible even after the input is
            // cleared, so "msg" can be an empty string.
            msgText = messageInput.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("msg", msgText);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.dialog_chat_enter);
        if (getIntent()!=null){
            initialMessage = getIntent().getStringExtra("message");
        }else{
            // Reached only if getIntent() returns null.
            initialMessage = "";
        }
        initViews();
    }

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //hide soft-keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Uses sendButton's window token to hide the keyboard that belongs to this window.
            imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (messageInput != null && emojiFragment != null) {
            // Lets the emoji fragment's backspace key delete from messageInput.
            emojiFragment.backspace(messageInput);
        }
    }
}

/*
 * A chat input dialog drawn at the bottom of the screen for a live chat room. onCreate inflates
 * the layout, sets the window to the full display width with bottom gravity, and then wires up the
 * emoji panel. The send button trims the input and, if anything is left, hands it to
 * ChatRoomHolder.activity.sendChatMessage, clears the field and closes. Emoji fragment callbacks
 * insert characters into the input field or delete from it. onDestroy clears keepAliveOnPause on
 * that same held activity and hides the soft keyboard.
 */
package com.prisavan.baijiayun.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;

import cn.talnono.R;

import app.filter.SoftKeyboardHelper;

import app.util.PermissionUtil;
import app.util.PrefsStore;

import app.livechat.ChatRoomHolder;

import app.emoji.Emojicon;

public class BaiJiaYunChatDialogActivity extends BaseApiActivity implements View.OnClickListener,EmojiconsFragment.OnEmojiconClickListener, EmojiconGridFragment.OnEmojiconBackspaceListener {

    public View rootView;// 根布局

    /**
     * 表情操作模块
     */
    public ImageView emojiButton; // 表情布局按钮
    public SoftKeyboardHelper emojiPopup;
    public EmojiconEditText inputEditText; // 輸入框
    public EmojiconsFragment emojiFragment;
    public PrefsStore recentEmojiPrefs;
    public String messageText;


    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this,true);
    }

    @Override
    public void onEmojiconClicked(Emojicon v) {
        if (inputEditText != null && emojiFragment != null) {
            emojiFragment.input(inputEditText, v);
        }
    }

    /**
     * Static accessor that the anonymous listeners below use to reach the current emoji button.
     */
    public static ImageView getEmojiButton(BaiJiaYunChatDialogActivity bjc){
        return bjc.emojiButton;
    }

    /**
     * Static accessor the keyboard-state listener uses to reach the input field.
     */
    public static EmojiconEditText getInputEditText(BaiJiaYunChatDialogActivity bjc){
        return  bjc.inputEditText;
    }


    /**
     * Uses findViewById, so it must run after setContentView. The input field is looked up first
     * because the popup helper binds it.
     */
    public final void initEmojiViews() {

        // The saved "useSystemDefault" choice in these prefs decides whether the field starts with
        // the system emoji rendering; it defaults to false.
        recentEmojiPrefs = new PrefsStore(context, "RECENT_EMOJI", 0);

        inputEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);

        if (recentEmojiPrefs != null) {
            inputEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);

        // Ties the emoji panel, the content area, the input field and the toggle button together,
        // so that tapping the button switches between the panel and the keyboard.
        emojiPopup = SoftKeyboardHelper.create(this)
                .setPanel(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setContentView(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout))
                .bindEditText(inputEditText)
                .bindToggleView(emojiButton);

        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View view, boolean isShowing) {
                // The button shows the pressed face icon while the panel is open and the normal
                // emoji icon otherwise.
                if (isShowing) {
                    BaiJiaYunChatDialogActivity.getEmojiButton(BaiJiaYunChatDialogActivity.this).setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    BaiJiaYunChatDialogActivity.getEmojiButton(BaiJiaYunChatDialogActivity.this).setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        // The fragment must be declared in the inflated layout under this id, because the next
        // line calls it directly.
        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View view, boolean isSystemKeyboard) {
                if (BaiJiaYunChatDialogActivity.getInputEditText(BaiJiaYunChatDialogActivity.this) != null) {
                    BaiJiaYunChatDialogActivity.getInputEditText(BaiJiaYunChatDialogActivity.this).setUseSystemDefault(isSystemKeyboard);
                    // Setting the text to its own current content redraws existing emoji under the
                    // newly chosen rendering mode; the next line puts the cursor back at the end.
                    BaiJiaYunChatDialogActivity.getInputEditText(BaiJiaYunChatDialogActivity.this).setText(BaiJiaYunChatDialogActivity.getInputEditText(BaiJiaYunChatDialogActivity.this).getText() + "");
                    BaiJiaYunChatDialogActivity.getInputEditText(BaiJiaYunChatDialogActivity.this).setSelection(BaiJiaYunChatDialogActivity.getInputEditText(BaiJiaYunChatDialogActivity.this).getText().length());
                }
            }
        });
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEditText != null && emojiFragment != null) {
            emojiFragment.backspace(inputEditText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept in a field, because onDestroy needs its window token to
        // hide the keyboard.
        rootView = LayoutInflater.from(context).inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(rootView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full display width with bottom gravity makes the activity appear as a sheet along the
        // lower edge.
        lp.width = display.getWidth(); //设置宽度
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initEmojiViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhanshi_send_msg:
                // Trimming means input made only of whitespace counts as empty, and nothing is
                // sent.
                messageText = inputEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(messageText)) {
                    ChatRoomHolder.activity.sendChatMessage(messageText);
                    inputEditText.getText().clear();
                    // The dialog closes only after a send; on empty input it stays open.
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ChatRoomHolder.activity is a static reference to the chat room, and its keep-alive flag
        // is reset whenever this dialog goes away.
        ChatRoomHolder.activity.keepAliveOnPause = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is dismissed through the root view's window token.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
        }
    }
}

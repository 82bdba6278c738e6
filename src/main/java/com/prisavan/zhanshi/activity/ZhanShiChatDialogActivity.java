/*
 * Shows a full-width chat input dialog anchored at the bottom of the screen, with an emoji panel
 * that SoftKeyboardHelper swaps with the soft keyboard. Emoji picks and backspaces are applied to
 * the edit text through the emoji fragment. On send, the trimmed text goes to the shared
 * ChatFragmentHolder instance and the activity closes. On destroy it clears the holder's
 * isDialogOpened flag and hides the keyboard.
 */
package com.prisavan.zhanshi.activity;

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

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;

import holder.ChatFragmentHolder;
import app.emoji.Emojicon;
import app.filter.SoftKeyboardHelper;

import app.util.PermissionUtil;
import app.util.PrefsStore;

/**
 * @业务描述:斩时老师聊天
 */
public class ZhanShiChatDialogActivity extends BaseApiActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconClickListener, EmojiconGridFragment.OnEmojiconBackspaceListener {

    public EmojiconEditText contentEditText;// 聊天内容输入框
    public EmojiconsFragment emojiconsFragment;
    public ImageView emojiButton;
    public PrefsStore recentEmojiPrefs;
    public SoftKeyboardHelper emojiPopup;
    public String pendingMessage;//等待发送的消息

    public View rootView;//总布局

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(ZhanShiChatDialogActivity.this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept because onDestroy needs its window token to hide the keyboard.
        rootView = LayoutInflater.from(// 设置内容
                context).inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(rootView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wmLayoutParams = getWindow().getAttributes();
        // Stretches the window to the full display width and pins it to the bottom edge.
        wmLayoutParams.width = display.getWidth();
        wmLayoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wmLayoutParams);

        initViews();
    }

    public final void initViews() {
        recentEmojiPrefs = new PrefsStore(context, "RECENT_EMOJI", 0);
        contentEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        // The stored useSystemDefault choice, defaulting to false, is applied to the edit text
        // before any emoji is shown.
        if (recentEmojiPrefs != null) {
            contentEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);

        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);//发送消息
        // The helper gets the emoji panel, the content layout, the edit text and the toggle
        // button; the toggle listener then keeps the button icon in step with the panel's
        // visibility.
        emojiPopup = SoftKeyboardHelper.create(this)
                .setPanel(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setContentView(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout))
                .bindEditText(contentEditText)
                .bindToggleView(emojiButton);
        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View v, boolean popupShowing) {
                if (popupShowing) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        // The layout must declare this fragment, since the next line calls it without a null
        // check.
        emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiconsFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View parentView, boolean isUseSystemDefault) {
                if (contentEditText != null) {
                    contentEditText.setUseSystemDefault(isUseSystemDefault);
                    // Setting the same text again re-renders it under the new emoji setting. The
                    // cursor is moved back to the end because setText resets it.
                    contentEditText.setText(contentEditText.getText() + "");
                    contentEditText.setSelection(contentEditText.getText().length());
                }
            }
        });
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Both emoji callbacks do nothing until initViews has set the edit text and the fragment.
        if (contentEditText != null && emojiconsFragment != null) {
            emojiconsFragment.input(contentEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (contentEditText != null && emojiconsFragment != null) {
            emojiconsFragment.backspace(contentEditText);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zhanshi_send_msg) { //发送消息
            pendingMessage = contentEditText.getText().toString().trim();
            // Whitespace-only input trims to empty and is ignored, so the dialog stays open.
            if (!TextUtils.isEmpty(pendingMessage)) {
                ChatFragmentHolder.instance.sendMessage(pendingMessage);
                contentEditText.getText().clear();
                finish();//关闭当前页面
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every close path, whether by send or back, so the holder's flag returns to false
        // in both cases.
        ChatFragmentHolder.instance.isDialogOpened = false;
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    rootView.getWindowToken(), 0);
        }
    }

}

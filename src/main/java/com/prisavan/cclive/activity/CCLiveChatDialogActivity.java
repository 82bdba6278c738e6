/*
 * Full-width chat input dialog, anchored to the bottom of the screen, for a live stream. The user
 * types text or picks emoji from an EmojiconsFragment, and send hands the trimmed text to
 * ChatRoomSession.activity and closes the dialog. onCreate inflates the layout, sizes the window,
 * then calls initViews, which binds the input box, the emoji panel toggle and the keyboard
 * listener. Emoji clicks and backspaces go through the fragment into et_input. On destroy it
 * clears the chat room's chatDialogOpened flag and hides the soft keyboard.
 */
package com.prisavan.cclive.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;

import app.filter.SoftKeyboardHelper;

import session.ChatRoomSession;

import app.util.PermissionUtil;
import app.util.PrefsStore;

import app.emoji.Emojicon;

//看直播聊天：
public class CCLiveChatDialogActivity extends BaseApiActivity implements OnClickListener, EmojiconsFragment.OnEmojiconClickListener,
        EmojiconGridFragment.OnEmojiconBackspaceListener
{
    public String messageText;
    public View rootView;
    /**
     * Preferences file RECENT_EMOJI. Only its useSystemDefault boolean is read here, defaulting to
     * false.
     */
    public PrefsStore prefsStore;
    public EmojiconEditText et_input;
    public ImageView iv_emoji;
    public EmojiconsFragment emojiFragment;
    public SoftKeyboardHelper mEmojiPopup;

    /**
     * 点击表情时插入到输入框
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {

        if (et_input == null)
        {
            return;
        }

        if (emojiFragment != null)
        {
            emojiFragment.input(et_input, emojicon);
        }

    }

    /**
     * Must run after setContentView, since every view and the emoji fragment are looked up in the
     * inflated layout.
     */
    public final void initViews() {
        prefsStore = new PrefsStore(context, "RECENT_EMOJI", Context.MODE_PRIVATE);
        et_input = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (prefsStore != null)
        {
            et_input.setUseSystemDefault(prefsStore.getBoolean("useSystemDefault", false));
        }
        iv_emoji = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);
        // Binds the emoji panel, the content area, the input box and the toggle icon, so the
        // helper can switch between keyboard and emoji panel.
        mEmojiPopup = SoftKeyboardHelper.create(this)
                .setPanel(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setContentView(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout))
                .bindEditText(et_input)
                .bindToggleView(iv_emoji);
        mEmojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View view, boolean showing) {
                // The icon shows the pressed face while the panel is showing and the plain emoji
                // icon otherwise.
                if (showing)
                {
                    iv_emoji.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else
                {
                    iv_emoji.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener(){

            @Override
            public void onSoftKeyboardStateChanged(View softKeyboardView, boolean isOpened) {
                if (et_input == null)
                    return;

                // Setting the text again after changing the system-default flag applies the new
                // setting to the text already typed. The caret is then moved back to the end.
                et_input.setUseSystemDefault(isOpened);

                et_input.setText(et_input.getText() + "");
                et_input.setSelection(et_input.getText().length());
            }

        });
    }


    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.zhanshi_send_msg) {
            // Text is trimmed first, so "  hi " is sent as "hi". Input that is only whitespace
            // sends nothing and keeps the dialog open.
            messageText = et_input.getText().toString().trim();
            if (!TextUtils.isEmpty(messageText)) {
                ChatRoomSession.activity.sendChatMessage(messageText);
                et_input.getText().clear();
                finish();
            }
        }

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(rootView);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width is taken from the full display and gravity pins the window to the bottom edge.
        attributes.width = defaultDisplay.getWidth();
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        initViews();
    }

    public void onDestroy() {
        super.onDestroy();
        // The chat room activity may already be gone, hence the null check before clearing its
        // flag. The keyboard is then hidden using the root view's window token.
        if (ChatRoomSession.activity != null) ChatRoomSession.activity.chatDialogOpened = false;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * 监听表情退格按钮
     */
    @Override
    public void onEmojiconBackspaceClicked(View v)
    {
        if (et_input == null)
        {
            return;
        }

        if (emojiFragment != null)
        {
            emojiFragment.backspace(et_input);
        }
    }


    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, true);
    }
}

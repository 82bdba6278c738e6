/*
 * Shows a chat input panel at the bottom of the screen, stretched to the display width, with an
 * emoji picker, and hands the typed text to ChatRoomBridge. onCreate inflates the layout and sizes
 * the window, then initViews wires up the edit text, the EmojiconPopup and the EmojiconsFragment.
 * Picks and backspaces from the fragment arrive through onEmojiconClicked and
 * onEmojiconBackspaceClicked. Sending a non-empty message finishes the activity, and onDestroy
 * clears the shared chatVisible flag and hides the soft keyboard.
 */
package cn.talnono.zhanshi.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import cn.talnono.emojiUtil.EmojiKeyboardHelper;
import cn.talnono.emojiUtil.EmojiconEditText;
import cn.talnono.emojiUtil.EmojiconPopup;
import cn.talnono.emojiUtil.EmojiconsFragment;
import cn.talnono.main.BaseActivity;
import cn.talnono.zhanshi.view.ChatRoomBridge;

import app.util.PermissionUtil;

import app.emoji.Emojicon;

public class ZhanShiChatDialogActivity extends BaseActivity implements View.OnClickListener, EmojiconsFragment.EmojiconClickListener, EmojiKeyboardHelper.EmojiconBackspaceListener {
    private View rootView;
    private EmojiconEditText emojiEditText;//输入框
    private ImageView emojiButton;
    private String messageText;
    private EmojiconsFragment emojiFragment;//  显示所有表情的画板
    private EmojiconPopup emojiPopup;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field because onDestroy needs its window token to hide
        // the keyboard.
        rootView = LayoutInflater.from(appContext).inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(rootView);


        Display dm = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Setting the width to the display width and the gravity to BOTTOM turns the dialog window
        // into a full-width strip anchored to the bottom edge.
        params.width = dm.getWidth();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        initViews();
    }

    private void initViews() {

        // The stored useSystemDefault flag chooses between the system emoji set and the custom
        // one. It defaults to false, the custom set, when it was never saved.
        preferences = getSharedPreferences("RECENT_EMOJI", Context.MODE_PRIVATE);

        //emoji情感表情
        emojiEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (preferences != null) {
            emojiEditText.setUseSystemDefault(preferences.getBoolean("useSystemDefault", false));
        }

        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);

        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);

        emojiPopup = EmojiconPopup.create(this)
                .setFooterView(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setRootView(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout))
                .setEditText(emojiEditText)
                .setIconView(emojiButton);


        // The emoji button swaps icons whenever the popup reports a keyboard state change:
        // icon_dialogue_face_pre while open, act_chat_room_emoji while closed.
        emojiPopup.setOnEmojiconPopupListener(new EmojiconPopup.OnEmojiconPopupListener() {
            @Override
            public void onKeyboardStateChanged(View v, boolean isOpen) {
                if (isOpen) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        // The fragment comes from the layout, so it is looked up by id rather than created here.
        // Both emoji callbacks below depend on it being found.
        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);

        //设置监听系统表情或自定义表情的flag,true为系统默认
        emojiFragment.setOnEmojiconChangeListener(new EmojiconsFragment.OnEmojiconChangeListener() {
            @Override
            public void onEmojiconChanged(View root, boolean flag) {
                if (emojiEditText != null) {
                    emojiEditText.setUseSystemDefault(flag);
                    // Setting the text to its own string value makes the edit text redraw any
                    // existing emoji with the newly chosen set. setText then leaves the cursor at
                    // the start, so the next line moves it back to the end.
                    emojiEditText.setText(emojiEditText.getText() + "");
                    emojiEditText.setSelection(emojiEditText.getText().length());
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatRoomBridge.instance.chatVisible = false;//已经关闭了聊天界面

        //when popuwindow destory set inputmethod to false
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhanshi_send_msg:
                // The text is trimmed first, so input made only of spaces counts as empty: nothing
                // is sent and the panel stays open. Otherwise the message goes to ChatRoomBridge,
                // the field is cleared and the activity closes.
                messageText = emojiEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(messageText)) {
                    ChatRoomBridge.instance.sendMessage(messageText);
                    emojiEditText.getText().clear();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji input is ignored until initViews has set both the edit text and the fragment;
        // after that the fragment edits the text for this activity.
        if (emojiEditText == null || emojiFragment == null)
            return;
        emojiFragment.inputEmojicon(emojiEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (emojiEditText == null || emojiFragment == null)
            return;
        emojiFragment.backspace(emojiEditText);
    }


    /***实现申请权限的回调***/
    @Override
    public void initWindow() {
        PermissionUtil.setStatusBarLightMode(this, true);
    }
}

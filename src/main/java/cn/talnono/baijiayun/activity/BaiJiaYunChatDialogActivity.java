/*
 * Shows a chat input as a full-width window anchored to the bottom of the screen, with an emoji
 * panel that takes turns with the soft keyboard. Typed text is trimmed and handed to the chat room
 * activity held in ChatRoomHolder, and then this window closes. Emoji picks and backspaces from
 * the emoji fragments are routed into the same input field. On destroy the window clears the
 * holder's chatOpen flag and hides the keyboard.
 */
package cn.talnono.baijiayun.activity;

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
import cn.talnono.baijiayun.view.ChatRoomHolder;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import cn.talnono.main.BaseActivity;

import app.filter.SoftKeyboardHelper;
import app.util.PermissionUtil;
import app.emoji.Emojicon;

/**
 * 展示页-聊天
 */
public class BaiJiaYunChatDialogActivity extends BaseActivity implements
        View.OnClickListener, EmojiconsFragment.OnEmojiconClickListener,
        EmojiconGridFragment.OnEmojiconBackspaceListener {

    private View rootView;
    private EmojiconEditText inputEditText;
    private ImageView emojiButton;
    private SoftKeyboardHelper emojiPopup;
    private EmojiconsFragment emojiconsFragment;
    private String message;
    private SharedPreferences recentEmojiPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept so onDestroy can use its window token to hide the keyboard.
        rootView = LayoutInflater.from(appContext).inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(rootView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // The window is set to the display width with bottom gravity, so it spans the screen along
        // its lower edge.
        wmlp.width = display.getWidth();
        wmlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wmlp);
        initViews();
    }

    private void initViews() {
        // The stored useSystemDefault flag decides how the input field renders emoji. false is
        // used when no value has been saved.
        recentEmojiPrefs = getSharedPreferences("RECENT_EMOJI", Context.MODE_PRIVATE);
        inputEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (recentEmojiPrefs != null) {
            inputEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);
        // The helper switches between the emoji panel and the keyboard for the bound input, with
        // emojiButton as the toggle. Its listener swaps the button icon to match the panel state.
        emojiPopup = SoftKeyboardHelper.create(this).setPanel(findViewById(R.id.act_chat_room_footer_for_emojiicons)).setContentView(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout)).bindEditText(inputEditText).bindToggleView(emojiButton);
        emojiPopup.setToggleListener(new SoftKeyboardHelper.ToggleListener() {
            @Override
            public void onToggle(View view, boolean show) {
                if (show) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        emojiconsFragment = (EmojiconsFragment)getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiconsFragment.setOnSoftKeyboardStateListener(new EmojiconsFragment.OnSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardStateChanged(View view, boolean useSystemDefault) {
                if (inputEditText != null) {
                    inputEditText.setUseSystemDefault(useSystemDefault);
                    // Setting the same text again makes the field redraw its content in the new
                    // emoji mode. The cursor is then moved back to the end.
                    inputEditText.setText(inputEditText.getText() + "");// 以便刷新输入框
                    inputEditText.setSelection(inputEditText.getText().length());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatRoomHolder.activity.chatOpen = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhanshi_send_msg:
                // Whitespace-only input counts as empty: nothing is sent and the window stays
                // open.
                message = inputEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    ChatRoomHolder.activity.sendChatMessage(message);
                    inputEditText.getText().clear();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Both emoji callbacks do nothing until the input and fragment references have been set in
        // initViews.
        if (inputEditText != null && emojiconsFragment != null) {
            emojiconsFragment.input(inputEditText, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (inputEditText != null && emojiconsFragment != null) {
            emojiconsFragment.backspace(inputEditText);
        }
    }

    @Override
    public void initWindow() {
        // Overrides the window setup to switch the status bar to light mode.
        PermissionUtil.setStatusBarLightMode(this, true);
    }
}

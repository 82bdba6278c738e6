package com.prisavan.emojiUtil;

import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.emoji.Emojicon;

/**
 * The chat screens' emoji panel: a grid of emoji (EmojiconGridFragment) over a bar with a switch
 * between the system's emoji and the panel's own style and a delete key. The host activity gets
 * taps through OnEmojiconClickListener and the delete key through
 * EmojiconGridFragment.OnEmojiconBackspaceListener, and writes into its input with input and
 * backspace.
 */
public class EmojiconsFragment extends Fragment {

    private OnSoftKeyboardStateListener softKeyboardStateListener;
    private boolean useSystemDefault = false;
    private EmojiconGridFragment gridFragment;

    public interface OnEmojiconClickListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * Told when the user switches the emoji style; useSystemDefault true means the system's emoji.
     */
    public interface OnSoftKeyboardStateListener {
        void onSoftKeyboardStateChanged(View view, boolean useSystemDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout gridHolder = new FrameLayout(getContext());
        gridHolder.setId(View.generateViewId());
        root.addView(gridHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        final TextView styleSwitch = new TextView(getContext());
        styleSwitch.setText("系统表情");
        styleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useSystemDefault = !useSystemDefault;
                if (gridFragment != null) {
                    gridFragment.setUseSystemDefault(useSystemDefault);
                }
                if (softKeyboardStateListener != null) {
                    softKeyboardStateListener.onSoftKeyboardStateChanged(v, useSystemDefault);
                }
            }
        });
        TextView delete = new TextView(getContext());
        delete.setText("\u232b");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof EmojiconGridFragment.OnEmojiconBackspaceListener) {
                    ((EmojiconGridFragment.OnEmojiconBackspaceListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        bar.addView(styleSwitch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(delete);
        root.addView(bar);

        gridFragment = new EmojiconGridFragment();
        gridFragment.setUseSystemDefault(useSystemDefault);
        getChildFragmentManager().beginTransaction().replace(gridHolder.getId(), gridFragment).commit();
        return root;
    }

    public void setOnSoftKeyboardStateListener(OnSoftKeyboardStateListener listener) {
        softKeyboardStateListener = listener;
    }

    /**
     * Puts the emoji in place of the input's selection (at the cursor when nothing is selected).
     */
    public void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        Editable text = editText.getText();
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
    }

    /**
     * Deletes one character (or emoji) before the cursor as the delete key would.
     */
    public void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}

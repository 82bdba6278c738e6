package com.prisavan.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input that holds emoji as text. useSystemDefault tells whether emoji are left to the
 * system font (the only rendering this build has), as the emoji panel's setting chooses.
 */
public class EmojiconEditText extends EditText {

    private boolean useSystemDefault = false;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}

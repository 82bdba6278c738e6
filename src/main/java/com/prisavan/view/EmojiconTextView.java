/*
 * A TextView that keeps an emoji size and a system-default flag and wraps every text it receives
 * in a SpannableStringBuilder. The size comes from index 0 of the emojiconAttrs styleable, falling
 * back to the current text size in pixels.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.talnono.R;

public class EmojiconTextView extends TextView {
	public int		emojiconSize;
	public boolean	useSystemDefault = false;

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	public final void loadAttributes(AttributeSet attrs) {
		if (attrs == null) {
			emojiconSize = (int) getTextSize();
		} else {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.emojiconAttrs);
			// Index 0 is read directly. When the attribute is absent, getTextSize() is returned in
			// pixels.
			emojiconSize = (int) array.getDimension(0 , getTextSize());
			array.recycle();
		}
		// The existing text is passed through the overridden setText again after the size is set.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null becomes an empty string, so the builder always receives text.
		if (text == null) {
			text = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		super.setText(builder, type);
	}

	/**
	 * Emoji are drawn by the system font either way; the flag follows the emoji panel's style.
	 */
	public void setUseSystemDefault(boolean useSystemDefault) {
		this.useSystemDefault = useSystemDefault;
	}

	public void setEmojiconSize(int pixels) {
		emojiconSize = pixels;
	}

}

/*
 * Array adapter that shows each Emojicon in an emojicon_item row. Each row's EmojiconTextView is
 * cached in a holder stored in the view's tag. The useSystemDefault flag applies to every row, and
 * changing it redraws the list.
 */
package app.filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.talnono.R;

import com.prisavan.view.EmojiconTextView;

import java.util.ArrayList;

import app.emoji.Emojicon;

public class EmojiAdapter extends ArrayAdapter<Emojicon> {

	public boolean useSystemDefault;
	public EmojiAdapter(Context context, Emojicon[] data) {
		super(context, R.layout.emojicon_item, data);
	}
	public EmojiAdapter(Context context, ArrayList<Emojicon> data) {
		super(context, R.layout.emojicon_item, data);
	}

	/**
	 * Calls notifyDataSetChanged so rows already on screen are rebound with the new flag.
	 */
	public void setUseSystemDefault(boolean useSystemDefault) {
		this.useSystemDefault = useSystemDefault;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is passed in; the holder kept in the tag lets later
		// binds skip findViewById.
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
			ViewHolder holder = new ViewHolder();
			holder.emojiView = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
			convertView.setTag(holder);
		}

		Emojicon emoji = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Sets the flag on every bind, because a recycled row may have been bound while the old
		// value was in effect.
		holder.emojiView.setUseSystemDefault(useSystemDefault);

		// Empty, null and "0" entries clear the row's text, so a recycled row does not keep the
		// text it showed before.
		if (emoji != null && !TextUtils.isEmpty(emoji.getEmoji()) && !emoji.getEmoji().equals("0")) {
            holder.emojiView.setText(emoji.getEmoji());
        } else {
            holder.emojiView.setText("");
        }

		return convertView;
	}

	public class ViewHolder {
		public EmojiconTextView emojiView;
	}
}

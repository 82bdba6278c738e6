/*
 * Backs a live chat list with an in-memory list of Chatlog messages, dropping the oldest entries
 * as the list grows. Callers add through addMessage or addMessageWithFlag, which both refresh the
 * list. getView binds each message into a recycled row whose holder is stored as the view's tag. A
 * row shows either a teacher icon with padded content, or an avatar and a colored nickname
 * followed by the message.
 */
package chat.list;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * 是否使用系统默认
	 * */
	public boolean useSystemDefault;
	/**
	 * 消息内容
	 * */
	public List<com.prisavan.bean.Chatlog> messages = new ArrayList<com.prisavan.bean.Chatlog>();

	public LayoutInflater inflater;

	public BaseApiActivity activity;

	public ChatListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// context must be a BaseApiActivity, because it is cast here and its resources supply the
		// span colors.
		activity = (BaseApiActivity) context;
	}

	public void addMessage(com.prisavan.bean.Chatlog message) {
		// 记录超过300条后,删除前100条
		if (messages.size() >= 300) {
			messages.subList(0, 100).clear();
		}
		messages.add(message);
		notifyDataSetChanged();
	}

	public void addMessageWithFlag(com.prisavan.bean.Chatlog message, boolean flag) {
		// 记录超过300条后,删除前100条
		if (messages.size() >= 300) {
			messages.subList(0, 100).clear();
		}
		messages.add(message);
		notifyDataSetChanged();
	}

	public void clearMessages() {
		messages.clear();
		notifyDataSetChanged();
	}

	public void setUseSystemDefault(boolean flag) {
		this.useSystemDefault = flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (messages == null) {
			return 0;
		}
		return messages.size();
	}

	@Override
	public com.prisavan.bean.Chatlog getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherChatViewHolder holder;
		// Inflates and builds a holder only when there is no view to recycle; otherwise it reads
		// the holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_chat_item_other, null);
			holder = new OtherChatViewHolder();
			holder.iconView = (CircleNetworkImage) convertView
					.findViewById(R.id.icon_left_list_chat_item);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.tvDate_left_list_chat_item);
			holder.contentView = (EmojiconTextView) convertView
					.findViewById(R.id.tvContent_left_list_chat_item);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_list_chat_item);
			holder.teachIcon = (ImageView) convertView.findViewById(R.id.id_icon_teach);
			convertView.setTag(holder);
		} else {
			holder = (OtherChatViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled view keeps whatever setting it last had.
		holder.contentView.setUseSystemDefault(useSystemDefault);

		com.prisavan.bean.Chatlog message = getItem(position);
		// 加载头像
		holder.iconView.setImageUrl(
				message.getIcourl(), App.imageLoader);
		// While the URL is loading, or if loading fails, the default logo is shown.
		holder.iconView.setDefaultImageResId(R.mipmap.logo_default);
		holder.iconView.setErrorImageResId(R.mipmap.logo_default);
		// 加载条
		holder.progressBar.setVisibility(View.GONE);
		String nickname = message.getNickname();
		// 隐藏手机号码
		if (AppUtils.isMobileNumber(nickname)) {
			nickname = AppUtils.maskPhone(message.getNickname(), 4);
		}
		SpannableString ss;
		// Both branches set the teach icon and avatar visibility, because recycled rows keep the
		// previous message's values. INVISIBLE keeps the avatar's space in the layout, and the
		// content is padded with blanks instead of a nickname.
		if (message.isTeach()) {
			holder.teachIcon.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.INVISIBLE);
			ss = new SpannableString("             " + message.getChatcontent());
		} else {
			holder.teachIcon.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			// 主持人为橙色，其他为灰色
			ss = new SpannableString(nickname + "\uff1a" + message.getChatcontent());
			// The test uses the raw nickname, while the span length uses the displayed, possibly
			// masked nickname. Example: nickname "Tom" colors characters 0 to 4, which covers the
			// name and the separator.
			if (message.getNickname().indexOf("\u4e3b\u6301\u4eba") != -1) {
				ss.setSpan(new ForegroundColorSpan(activity.getResources()
								.getColor(R.color.gf8a92f)), 0, nickname.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				ss.setSpan(new ForegroundColorSpan(activity.getResources()
								.getColor(R.color.gb3b3b3)), 0, nickname.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		holder.contentView.setText(ss);

		return convertView;
	}

	public class OtherChatViewHolder {
		public CircleNetworkImage iconView;
		public TextView dateView;
		public EmojiconTextView contentView;
		public ProgressBar progressBar;
		public ImageView teachIcon;
	}
}

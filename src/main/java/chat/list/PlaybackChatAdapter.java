/*
 * Backs a playback chat list whose source is chosen by mode. With mode 3, rows come straight from
 * the playback room's chat view model; otherwise they come from the local messages list filled by
 * setMessages, addMessage and addMessages. The room constructor forces mode 3. getCount, getItem
 * and getView each branch on mode. getView turns a room message into a temporary Chatlog, so both
 * sources go through one binding path with a recycled holder, masked phone nicknames and colored
 * nickname spans.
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

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class PlaybackChatAdapter extends BaseAdapter {
	/**
	 * 是否使用系统默认
	 * */
	public boolean useSystemDefault;
	/**
	 * 消息内容
	 * */
	public List<com.prisavan.bean.Chatlog> messages = new ArrayList<com.prisavan.bean.Chatlog>();

	// 为3时消息直接从回放房间读取
	public int mode;

	public LayoutInflater inflater;

	public BaseApiActivity activity;

	public PBRoom room;

	public PlaybackChatAdapter(Context context, int mode) {
		// If mode 3 is passed here, room stays null and getCount returns 0.
		this.mode = mode;
		inflater = LayoutInflater.from(context);
		activity = (BaseApiActivity) context;
	}

	public PlaybackChatAdapter(Context context, PBRoom room) {
		this.mode = 3;
		this.room = room;
		inflater = LayoutInflater.from(context);
		activity = (BaseApiActivity) context;
	}

	/**
	 * The passed list itself is trimmed through its subList view, and its entries are then copied
	 * into messages. Example: 350 entries lose the first 150, leaving the last 200.
	 */
	public void setMessages(List<com.prisavan.bean.Chatlog> messageList) {
		// 超过300条时只保留最后200条
		if (messageList.size() >= 300) {
			messageList.subList(0, messageList.size() - 200).clear();
		}
		messages.clear();
		messages.addAll(messageList);
		notifyDataSetChanged();
	}

	public void addMessage(com.prisavan.bean.Chatlog message) {
		// 记录超过300条后,删除前100条
		if (messages.size() >= 300) {
			// Example: 300 messages drop to 200, then grow to 201.
			messages.subList(0, 100).clear();
		}
		messages.add(message);
		notifyDataSetChanged();
	}

	public void addMessageWithFlag(com.prisavan.bean.Chatlog message, boolean flag) {
		// Goes through addMessage, so the trimming rule is the same.
		addMessage(message);
	}

	public void addMessages(List<com.prisavan.bean.Chatlog> messageList) {
		// 记录超过300条后,删除前100条
		if (messages.size() >= 300) {
			messages.subList(0, 100).clear();
		}
		messages.addAll(messageList);
		notifyDataSetChanged();
	}

	public void setUseSystemDefault(boolean flag) {
		this.useSystemDefault = flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// In mode 3 the count comes from the room, and messages is not read.
		if (this.mode == 3) {
			if (room != null) {
				return room.getChatVM().getMessageCount();
			}
			return 0;
		}
		if (messages != null) {
			return messages.size();
		}
		return 0;
	}

	@Override
	public com.prisavan.bean.Chatlog getItem(int position) {
		// Returns null in mode 3, so in that mode rows can only be read through the room.
		if (this.mode == 3) {
			return null;
		}
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaybackChatViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_chat_item_other, null);
			holder = new PlaybackChatViewHolder();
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
			holder = (PlaybackChatViewHolder) convertView.getTag();
		}

		holder.contentView.setUseSystemDefault(useSystemDefault);

		com.prisavan.bean.Chatlog message = null;
		if (this.mode == 3) {
			// Copies the avatar, the sender name and the content of the room message at the same
			// position into a new Chatlog. Other Chatlog fields keep whatever values a new Chatlog
			// has.
			message = new Chatlog();
			IMessageModel chatMessage = room.getChatVM().getMessage(position);
			message.setIcourl(chatMessage.getFrom().getAvatar());
			message.setNickname(chatMessage.getFrom().getName());
			message.setChatcontent(chatMessage.getContent());
		} else {
			message = getItem(position);
		}
		int replay = 0;
		if (this.mode != 3) {
			replay = messages.size() % 20;
		}

		// 加载头像
		holder.iconView.setImageUrl(
				message.getIcourl(), App.imageLoader);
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
		// Visibility is reset in both branches, because recycled rows keep the previous values.
		if (message.isTeach()) {
			holder.teachIcon.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.INVISIBLE);
			ss = new SpannableString("             " + message.getChatcontent());
		} else {
			holder.teachIcon.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
			// 主持人与其他人的昵称使用不同颜色
			ss = new SpannableString(nickname + "   " + message.getChatcontent());
			if (message.getNickname().indexOf("\u4e3b\u6301\u4eba") != -1) {
				ss.setSpan(new ForegroundColorSpan(activity.getResources()
								.getColor(R.color.gf8a92f)), 0, nickname.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				ss.setSpan(new ForegroundColorSpan(activity.getResources()
								.getColor(R.color.gf6b445)), 0, nickname.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		holder.contentView.setText(ss);

		return convertView;
	}

	public class PlaybackChatViewHolder {
		public TextView dateView;
		public EmojiconTextView contentView;
		public ProgressBar progressBar;
		public CircleNetworkImage iconView;
		public ImageView teachIcon;
	}
}

/*
 * Backs a chat list whose rows carry a load-more control, used with the live chat room activity.
 * Messages are added through addMessage or addMessageWithFlag, with the same oldest-first trimming
 * as the other chat adapters, and getView binds each one into a recycled row. Messages flagged as
 * teacher messages get a fixed colored prefix instead of the sender's nickname. Other messages
 * show the nickname, masked if it is a phone number, colored by whether it contains a fixed
 * substring. Clicking load-more asks the hosting chat room activity to load older messages.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class TeacherChatAdapter extends BaseAdapter {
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

	public TeacherChatAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// context must be a BaseApiActivity; the load-more click also checks whether it is the
		// live chat room activity.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TeacherChatViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_chat_item, null);
			holder = new TeacherChatViewHolder();
			holder.iconView = (CircleNetworkImage) convertView
					.findViewById(R.id.icon_left_list_chat_item);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.tvDate_left_list_chat_item);
			holder.contentView = (EmojiconTextView) convertView
					.findViewById(R.id.tvContent_left_list_chat_item);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_list_chat_item);
			holder.loadMoreView = (TextView) convertView.findViewById(R.id.chatlist_loadmore);
			// The listener is attached once at inflation and stays on the view when the row is
			// recycled.
			holder.loadMoreView.setOnClickListener(loadMoreListener);
			convertView.setTag(holder);
		} else {
			holder = (TeacherChatViewHolder) convertView.getTag();
		}

		holder.contentView.setUseSystemDefault(useSystemDefault);
		com.prisavan.bean.Chatlog message = getItem(position);
		// Hidden on every bind, so this adapter's rows never show the load-more view.
		holder.loadMoreView.setVisibility(View.GONE);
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

		if (message.isTeach()) {
			// 助教老师为橙色
			ss = new SpannableString("\u52a9\u6559\u8001\u5e08\uff1a" + message.getChatcontent());
			// The prefix is five characters long, so the span 0 to 5 covers exactly the prefix.
			ss.setSpan(new ForegroundColorSpan(activity.getResources()
							.getColor(R.color.gf8a92f)), 0, 5,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			// 主持人为橙色，其他为灰色
			ss = new SpannableString(nickname + "\uff1a" + message.getChatcontent());
			// Checks the raw nickname for a fixed substring. The colored span covers the displayed
			// nickname plus the one separator character.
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

	public class TeacherChatViewHolder {
		public TextView dateView;
		public EmojiconTextView contentView;
		public ProgressBar progressBar;
		public TextView loadMoreView;
		public CircleNetworkImage iconView;
	}

	/**
	 * Created together with the adapter and shared by every row. It acts only when the host is the
	 * live chat room activity, and it passes the first entry of that activity's static
	 * chatMessages list as the point to load older messages from.
	 */
	public View.OnClickListener loadMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (activity instanceof BJYLiveChatRoomActivity) {
				// 加载历史消息
				((BJYLiveChatRoomActivity) activity).loadOldMessages(BJYLiveChatRoomActivity.chatMessages.get(0));
			}
		}
	};
}

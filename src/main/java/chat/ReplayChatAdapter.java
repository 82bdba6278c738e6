/*
 * Draws a list of replay chat messages, each as one "sender：content" line whose sender prefix is
 * colored by role. The list is kept by reference from the constructor and read on each getView, so
 * a caller that changes it must call notifyDataSetChanged itself.
 */
package chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.talnono.R;
import com.prisavan.view.EmojiconTextView;

import com.gensee.entity.ChatMsg;

import java.util.List;

/**
 * 聊天记录
 */
public class ReplayChatAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChatMsg> chatMsgs;
	private Context context;
	
	public ReplayChatAdapter(Context ctx, List<ChatMsg> chatMsgs){
		this.inflater = LayoutInflater.from(ctx);
		this.chatMsgs = chatMsgs;
		this.context = ctx;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any row.
		return chatMsgs == null ? 0 : chatMsgs.size();
	}
	
	public ChatMsg getChatMsg(int pos) {
		return chatMsgs.get(pos);
	}

	@Override
	public Object getItem(int pos) {
		return getChatMsg(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ReplayChatHolder holder;
		// Only new rows are inflated; recycled ones reuse the holder stored as the view tag.
		if (null == v) {
			holder = new ReplayChatHolder();
			v = inflater.inflate(R.layout.list_zhanshi_replaychat_item, null);
			holder.contentView = (EmojiconTextView)v.findViewById(R.id.tvContent_left_list_chat_item);
			v.setTag(holder);
		} else
			holder = (ReplayChatHolder) v.getTag();
		
		ChatMsg chatMsg = getChatMsg(pos);
		
		// The span covers the sender plus the full-width colon (length + 1); a sender containing
		// 主持人 uses g3880e6, any other gb3b3b3.
		SpannableString spannableString = new SpannableString(chatMsg.getSender() + "：" + chatMsg.getContent());
		if(chatMsg.getSender().indexOf("主持人")!=-1){
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g3880e6)), 0, chatMsg.getSender().length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gb3b3b3)), 0, chatMsg.getSender().length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		holder.contentView.setText(spannableString);
		
		return v;
	}
	
	public class ReplayChatHolder{
		public EmojiconTextView contentView;
		
	}
	
}

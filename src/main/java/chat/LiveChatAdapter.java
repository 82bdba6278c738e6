/*
 * Holds live chat messages sorted by timestamp and draws each as a row with an avatar and a
 * colored "nickname：content" line. insertBox places each message by its timestamp and skips a zero
 * or already present timestamp, while addBox appends with no check; getView reads the same list.
 * The first row shows a load-more link whenever the list size is a multiple of 20, and tapping it
 * asks the hosting live room activity for older history.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.ChatBoxes;
import com.prisavan.view.EmojiconTextView;
import cn.talnono.main.BaseActivity;
import com.prisavan.view.CircleNetworkImage;
import cn.talnono.zhanshi.activity.ZhanShiLiveChatRoomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录
 */
public class LiveChatAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept in ascending timestamp order by insertBox; addBox appends at the end without looking at
	 * the order.
	 */
	private List<ChatBoxes> chatBoxes = new ArrayList<ChatBoxes>();
	private boolean useSystemDefault;
	private BaseActivity activity;
	
	/**
	 * The context is cast to BaseActivity, so it must be one or construction throws
	 * ClassCastException; the activity supplies the colors and is checked by the load-more
	 * listener.
	 */
	public LiveChatAdapter(Context ctx){
		this.inflater = LayoutInflater.from(ctx);
		this.activity = (BaseActivity) ctx;
	}
	
	
	/**
	 * Example with timestamps [10,20,30]: 5 goes to index 0, 35 to the end, and 25 is inserted at
	 * index 2 before 30. 10, 20 or 30 are dropped because the scan meets an equal timestamp first.
	 * Pass notifyChange false to batch several inserts and refresh once.
	 */
	public void insertBox(ChatBoxes newBox,boolean notifyChange){
		// Messages with timestamp 0 are never stored.
		if(newBox.getTimestamp() == 0)
			return; 
		if(chatBoxes.size() == 0){
			chatBoxes.add(newBox);
		} else{ 
			if(newBox.getTimestamp() < chatBoxes.get(0).getTimestamp()){//新插入聊天记录比第一个较早
				chatBoxes.add(0, newBox);
			} else if(newBox.getTimestamp() > chatBoxes.get(chatBoxes.size()-1).getTimestamp()){//新插入聊天记录比最后一个较晚
				chatBoxes.add(newBox);
			}else{//新插入聊天记录的顺序处在chatBoxes中间，需要根据时间找到合适位置
				
				// The scan stops at the first timestamp that is equal (skip) or larger (insert
				// before it); since the new value lies between the first and last, one of these is
				// always reached.
				for(int i = 0;i < chatBoxes.size();i++){
					ChatBoxes chatBox = chatBoxes.get(i);
					if(chatBox.getTimestamp() == newBox.getTimestamp()){//原来存在，不插入
						break;
					} else if(chatBox.getTimestamp() > newBox.getTimestamp()){
						chatBoxes.add(i, newBox);
						break;
					}
				}
				
			}
		}
		if(notifyChange)
			notifyDataSetChanged();
	}
	
	/**
	 * Appends and refreshes at once, with no timestamp or duplicate check.
	 */
	public void addBox(ChatBoxes newBox){
		chatBoxes.add(newBox);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return chatBoxes == null ? 0 : chatBoxes.size();
	}
	
	public ChatBoxes getChatBox(int pos) {
		return chatBoxes.get(pos);
	}
	
	public void setUseSystemDefault(boolean value){
		this.useSystemDefault = value;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int pos) {
		return getChatBox(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		LiveChatHolder holder;
		// Inflates and binds a holder only for a new row; recycled rows reuse the holder stored as
		// the view tag, so the load-more listener is attached once per inflated view.
		if (null == v) {
			v = inflater.inflate(R.layout.list_chat_item, null);
			holder = new LiveChatHolder();
			holder.icon = (CircleNetworkImage)v.findViewById(R.id.icon_left_list_chat_item);
			holder.date = (TextView)v.findViewById(R.id.tvDate_left_list_chat_item);
			holder.content = (EmojiconTextView)v.findViewById(R.id.tvContent_left_list_chat_item);
			holder.progress = (ProgressBar)v.findViewById(R.id.progress_list_chat_item);
			holder.loadMore = (TextView)v.findViewById(R.id.chatlist_loadmore);
			holder.loadMore.setOnClickListener(loadMoreListener);
			v.setTag(holder);
		} else
			holder = (LiveChatHolder) v.getTag();
		
		holder.content.setUseSystemDefault(useSystemDefault);
		
		ChatBoxes chatBox = getChatBox(pos);
		
		
		Boolean showLoadMore = false;
		// With 40 messages row 0 shows the load-more link, with 41 it is hidden; every other row
		// hides it so a recycled view does not keep it visible.
		if(chatBoxes.size()%20 == 0 && pos == 0)
			showLoadMore = true;

		if(showLoadMore){
			holder.loadMore.setVisibility(View.VISIBLE);
		} else {
			holder.loadMore.setVisibility(View.GONE);
		}
		
		holder.icon.setImageUrl(chatBox.getImageUrl(), App.imageLoader);
		holder.icon.setDefaultImageResId(R.drawable.logo_default);
		holder.icon.setErrorImageResId(R.drawable.logo_default);
		
		holder.progress.setVisibility(View.GONE);
		
		// The span runs from 0 to nickname length plus one so the full-width colon is colored too;
		// a 3-character nickname colors characters 0 to 3.
		SpannableString spannableString = new SpannableString(chatBox.getNickName() + "：" + chatBox.getContent());
		// Nicknames containing 主持人 get the g3880e6 color, all others gb3b3b3.
		if(chatBox.getNickName().indexOf("主持人")!=-1){
			spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.g3880e6)), 0, chatBox.getNickName().length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gb3b3b3)), 0, chatBox.getNickName().length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		holder.content.setText(spannableString);
		
		return v;
	}
	
	public class LiveChatHolder{
		public CircleNetworkImage icon;
		public ProgressBar progress;
		public TextView date;
		public TextView loadMore;
		public EmojiconTextView content;
	}
	
	 /**
	  * Does nothing unless the hosting activity is a ZhanShiLiveChatRoomActivity; it then passes
	  * chatMessages.get(0) from that activity's static field, so that collection must not be
	  * empty.
	  */
	 View.OnClickListener loadMoreListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(activity instanceof ZhanShiLiveChatRoomActivity)
				((ZhanShiLiveChatRoomActivity)activity).loadHistoryMessages(ZhanShiLiveChatRoomActivity.chatMessages.get(0));
			
		}
	};
}

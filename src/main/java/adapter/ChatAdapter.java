/*
 * Backs a chat ListView with an in-memory list of Chatlog entries. Room and own messages go
 * through addChatlog, which trims the list, while setChatlogs swaps in a copy of a whole list;
 * every mutator ends with notifyDataSetChanged so the list redraws. getView recycles rows through
 * a ViewHolder tag and rebuilds one spannable line per message: the sender name, a separator, then
 * the text, with the name coloured. The useSystemDefault flag is pushed into each row's emoji text
 * view on every bind.
 */
package adapter;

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
import com.prisavan.bean.Chatlog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.zhanshi.fragment.ChatFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * Chat lines of a ZhanShi class room (its chat fragment): the room's messages as they come in, the user's own, or a
 * replay's pages of history; same rows and trimming as the other chat lists.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * Read on every bind and handed to each row's EmojiconTextView; setUseSystemDefault changes it
     * and redraws all rows.
     */
    public boolean useSystemDefault;
    public List<Chatlog> messages = new ArrayList<Chatlog>();
    public LayoutInflater inflater;
    public Context context;
    public ChatFragment fragment;

    public ChatAdapter(Context context, ChatFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    public void setUseSystemDefault(boolean flag) {
        this.useSystemDefault = flag;
        notifyDataSetChanged();
    }

    /** A room message; past 300 lines the oldest 100 go. */
    public void addChatlog(Chatlog chatlog, boolean isFromServerMessage) {
        // Trimming happens only on add and only at 300 or more entries. At exactly 300, indexes 0
        // to 99 are removed, leaving 200, and the new entry makes 201.
        if (messages.size() >= 300) {
            // subList().clear() removes the range from the backing list in place, so the oldest
            // entries go without building a new list.
            messages.subList(0, 100).clear();
        }
        messages.add(chatlog);
        notifyDataSetChanged();
    }

    /** The user's own message. */
    public void addSelfChatlog(Chatlog chatlog) {
        // The second argument does not change what addChatlog does, so own messages get the same
        // trimming as room messages.
        addChatlog(chatlog, false);
    }

    /** Shows this list of lines (a replay's history pages). */
    public void setChatlogs(List<Chatlog> chatlogs) {
        // A copy is taken, so later changes to the caller's list do not reach the adapter, and the
        // trim in addChatlog works on this copy.
        messages = new ArrayList<Chatlog>(chatlogs);
        notifyDataSetChanged();
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Chatlog getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so layout params on the row's XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.list_chat_item, null);
            holder = new ViewHolder();
            holder.iconView = (CircleNetworkImage) convertView.findViewById(R.id.icon_left_list_chat_item);
            holder.contentView = (EmojiconTextView) convertView.findViewById(R.id.tvContent_left_list_chat_item);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_list_chat_item);
            holder.loadMoreView = (TextView) convertView.findViewById(R.id.chatlist_loadmore);
            // The holder is kept as the view tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Chatlog message = getItem(position);
        holder.contentView.setUseSystemDefault(useSystemDefault);
        // These two views are hidden on every bind, so a recycled row never shows them.
        holder.loadMoreView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.iconView.setImageUrl(message.getIcourl(), App.imageLoader);
        holder.iconView.setDefaultImageResId(R.mipmap.logo_default);
        holder.iconView.setErrorImageResId(R.mipmap.logo_default);
        // A null nickname becomes an empty string so the length, mask and contains calls below
        // work.
        String nickname = message.getNickname() == null ? "" : message.getNickname();
        // A nickname that AppUtils treats as a mobile number is shown masked through maskPhone
        // with 4 instead of in full.
        if (AppUtils.isMobileNumber(nickname)) {
            nickname = AppUtils.maskPhone(nickname, 4);
        }
        SpannableString ss = new SpannableString(nickname + "\uff1a" + message.getChatcontent());
        // 主持人为橙色，其他为灰色
        int color = nickname.contains("\u4e3b\u6301\u4eba") ? R.color.gf8a92f : R.color.gb3b3b3;
        // The span runs from 0 to nickname.length() + 1, so it covers the name and the separator
        // after it. For the name "Amy", characters 0 to 3 are coloured: the name plus its colon.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, nickname.length() + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.contentView.setText(ss);
        return convertView;
    }

    /**
     * Holds the four views found once per inflated row. It is an inner, non-static class.
     */
    public class ViewHolder {
        public EmojiconTextView contentView;
        public ProgressBar progressBar;
        public TextView loadMoreView;
        public CircleNetworkImage iconView;
    }
}

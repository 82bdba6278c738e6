/*
 * Binds a list of ChatLog entries to rows that each show the sender's avatar and one
 * "nickname：content" line with only the nickname part coloured. getView inflates the row layout
 * only when no view is handed in. It caches the two child views in a ViewHolder stored as the
 * view's tag, so recycled rows skip the lookups. getItem and getView both read entries through
 * getChat. The list is held by reference, so the caller changes it and then refreshes the adapter.
 */
package adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.ChatLog;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;

public class ChatLogAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ChatLog> chatLogs;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getChat(i);
    }

    public ChatLogAdapter(Context act, ArrayList<ChatLog> chatLogs) {
        inflater = LayoutInflater.from(act);
        this.chatLogs = chatLogs;
        context = act;
    }

    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return chatLogs == null ? 0 : chatLogs.size();
    }

    public ChatLog getChat(int index) {
        // Expects an index between 0 and getCount() - 1; the list itself rejects anything else.
        return chatLogs.get(index);
    }

    /**
     * The position doubles as the id, so an id only stays tied to the same entry while the list
     * order is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_replaychat_item, null);
            holder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.icon_left_list_chat_item);
            holder.contentView = (EmojiconEditText) convertView.findViewById(R.id.tvContent_left_list_chat_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatLog chat = getChat(position);
        holder.avatarView.setImageUrl(chat.getIcourl(), App.imageLoader);
        // The placeholder and error images are both the default logo, so a row never shows an
        // empty avatar while loading or after a failed load.
        holder.avatarView.setDefaultImageResId(R.drawable.logo_default);
        holder.avatarView.setErrorImageResId(R.drawable.logo_default);
        /**
         * 显示“昵称：内容”，昵称部分着色：
         * 昵称含主持人的用蓝色，其他人用灰色
         */
        SpannableString ss = new SpannableString(
                chat.getNickname() + "：" + chat.getChatcontent());
        if (chat.getNickname().indexOf("主持人") != -1) {
            // The span runs from 0 to the nickname length plus one, so it also covers the
            // full-width colon: for nickname "Tom" it spans indices 0 to 4 and colours "Tom：",
            // while the content keeps its default colour.
            ss.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.g3880e6)), 0,
                    chat.getNickname().length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            ss.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.gb3b3b3)), 0,
                    chat.getNickname().length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }
        holder.contentView.setText(ss);
        return convertView;
    }

    public class ViewHolder {
        public CircleNetworkImage avatarView;
        public EmojiconEditText contentView;
    }
}

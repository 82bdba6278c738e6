/*
 * Backs a ListView with ReplayChatMsg entries. setMessages replaces the contents in place,
 * addMessages appends and clear empties; each is followed by notifyDataSetChanged. getView
 * inflates a row only when no recycled view is passed. It looks up the views on every bind, hides
 * the progress bar and the teacher icon, loads the avatar, and writes sender and content as one
 * spannable line.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.prisavan.App;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import cn.talnono.R;

/**
 * Chat of a CC replay (online or downloaded): the record's messages up to the second played, in
 * the rows of the live chat list (sender in colour, then the text).
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The same list object is kept for the adapter's life; setMessages and clear mutate it rather
     * than replacing it.
     */
    public List<ReplayChatMsg> messages = new ArrayList<ReplayChatMsg>();

    public Context context;

    public LayoutInflater inflater;

    public ChatMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void setMessages(List<ReplayChatMsg> messageList) {
        // Clearing before addAll makes this a replace; the passed list's elements are copied into
        // the adapter's own list.
        messages.clear();
        messages.addAll(messageList);
        notifyDataSetChanged();
    }

    public void addMessages(List<ReplayChatMsg> messageList) {
        // Entries are appended after the existing ones in the order given; there is no size limit
        // here.
        messages.addAll(messageList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ReplayChatMsg getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so layout params on the row's XML root are not applied.
            convertView = inflater.inflate(R.layout.list_chat_item_other, null);
        }
        // No view holder is used, so each bind repeats these findViewById lookups.
        CircleNetworkImage iconView = (CircleNetworkImage) convertView.findViewById(R.id.icon_left_list_chat_item);
        TextView contentView = (EmojiconTextView) convertView.findViewById(R.id.tvContent_left_list_chat_item);
        ((ProgressBar) convertView.findViewById(R.id.progress_list_chat_item)).setVisibility(View.GONE);
        ((ImageView) convertView.findViewById(R.id.id_icon_teach)).setVisibility(View.GONE);
        ReplayChatMsg message = getItem(position);
        iconView.setImageUrl(message.getAvatar(), App.imageLoader);
        iconView.setDefaultImageResId(R.mipmap.logo_default);
        iconView.setErrorImageResId(R.mipmap.logo_default);
        // A null user name becomes an empty string so the length and mask checks below work.
        String nickname = message.getUserName() == null ? "" : message.getUserName();
        // 隐藏手机号码
        if (AppUtils.isMobileNumber(nickname)) {
            nickname = AppUtils.maskPhone(nickname, 4);
        }
        // Three spaces separate the name from the content.
        SpannableString ss = new SpannableString(nickname + "   " + message.getContent());
        // The span covers 0 to nickname.length() + 1, which is the name plus the first of the
        // three spaces. For "Li", characters 0 to 2 are coloured gf6b445.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gf6b445)), 0,
                nickname.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        contentView.setText(ss);
        return convertView;
    }
}

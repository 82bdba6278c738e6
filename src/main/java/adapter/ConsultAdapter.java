/*
 * Serves one ListView from two lists: the stored ConsultOld history first, then TIMMessage instant
 * messages. Positions below consultItems.size() map into the history; the rest map into messages,
 * offset by that size. getView uses one row layout with left, right and system parts. History rows
 * are bound by bindConsult, and message rows by a new MessageItemBinder on each bind using the
 * message's isSelf flag. The constructor casts its context, so it must be a BaseActivity.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.EmojiconTextView;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.List;

import app.util.MessageItemBinder;
import cn.talnono.R;
import cn.talnono.domain.ConsultOld;
import cn.talnono.main.BaseActivity;

/**
 * Rows of the consult screen: first the stored history of the consultation (oldest first, the
 * student's own lines on the right, the adviser's on the left), then the instant messages of this
 * visit in the order they came, bound by MessageItemBinder.
 */
public class ConsultAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * The history always comes before the messages in adapter positions. setConsultItems replaces
     * it with a copy of the given list.
     */
    private List<ConsultOld> consultItems = new ArrayList<>();
    /**
     * Grows through addMessage and appendMessage and is never trimmed in this adapter.
     */
    private List<TIMMessage> messages = new ArrayList<>();
    private boolean useSystemDefault;

    public ConsultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException if the context is not a BaseActivity. The activity is
        // passed to every MessageItemBinder.
        activity = (BaseActivity) context;
    }

    public void setConsultItems(List<ConsultOld> items) {
        consultItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * A message that came in; notifyChange false lets the caller refresh once after a batch.
     */
    public void addMessage(TIMMessage message, boolean notifyChange) {
        // With notifyChange false, the list view keeps its old count until the caller itself calls
        // notifyDataSetChanged, which lets a batch end with a single refresh.
        messages.add(message);
        if (notifyChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * The user's own message, shown as soon as it is being sent.
     */
    public void appendMessage(TIMMessage message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is history plus messages; with 3 history items and 2 messages it is 5.
        return consultItems.size() + messages.size();
    }

    @Override
    public Object getItem(int position) {
        // In that same case, position 2 gives consultItems[2] and position 4 gives messages[4 - 3]
        // = messages[1].
        if (position < consultItems.size()) {
            return consultItems.get(position);
        }
        return messages.get(position - consultItems.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the XML layout params of the row
            // apply.
            convertView = inflater.inflate(R.layout.list_consult_item, parent, false);
            holder = new ViewHolder();
            holder.leftLayout = convertView.findViewById(R.id.consult_left_layout);
            holder.leftIcon = (CircleNetworkImage) convertView.findViewById(R.id.consult_left_icon);
            holder.leftText = (EmojiconTextView) convertView.findViewById(R.id.consult_left_text);
            holder.rightLayout = convertView.findViewById(R.id.consult_right_layout);
            holder.rightIcon = (CircleNetworkImage) convertView.findViewById(R.id.consult_right_icon);
            holder.rightText = (EmojiconTextView) convertView.findViewById(R.id.consult_right_text);
            holder.systemText = (TextView) convertView.findViewById(R.id.consult_system_text);
            holder.progressBar = convertView.findViewById(R.id.consult_progress);
            holder.loadMoreText = (TextView) convertView.findViewById(R.id.consult_loadmore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both sides receive the flag on every bind, because a recycled row may show either side.
        holder.leftText.setUseSystemDefault(useSystemDefault);
        holder.rightText.setUseSystemDefault(useSystemDefault);

        Object item = getItem(position);
        if (item instanceof ConsultOld) {
            bindConsult(holder, (ConsultOld) item);
        } else {
            // A fresh binder is built per bind; it receives the holder and fills the row's views
            // itself.
            new MessageItemBinder(activity, (TIMMessage) item, ((TIMMessage) item).isSelf()).bind(holder);
        }
        return convertView;
    }

    private void bindConsult(ViewHolder holder, ConsultOld consult) {
        // The system text, progress and load-more parts are hidden for history rows, since the
        // same holder is reused across both kinds of row.
        holder.systemText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.loadMoreText.setVisibility(View.GONE);
        // Only iscustomer == 1 puts a line on the right; any other value puts it on the left.
        boolean own = consult.getIscustomer() == 1;
        holder.leftLayout.setVisibility(own ? View.GONE : View.VISIBLE);
        holder.rightLayout.setVisibility(own ? View.VISIBLE : View.GONE);
        CircleNetworkImage icon = own ? holder.rightIcon : holder.leftIcon;
        EmojiconTextView text = own ? holder.rightText : holder.leftText;
        // The default and error images are set before setImageUrl, so they are in place when
        // loading starts.
        icon.setDefaultImageResId(R.drawable.default_headicon);
        icon.setErrorImageResId(R.drawable.default_headicon);
        icon.setImageUrl(consult.getIcourl(), App.imageLoader);
        text.setText(consult.getMessage());
    }

    public static class ViewHolder {
        public View leftLayout;
        public CircleNetworkImage leftIcon;
        public EmojiconTextView leftText;
        public View rightLayout;
        public CircleNetworkImage rightIcon;
        public EmojiconTextView rightText;
        public TextView systemText;
        public View progressBar;
        public TextView loadMoreText;
    }
}

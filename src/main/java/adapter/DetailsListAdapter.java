/*
 * Lists the replies under a question from an ArrayList held by reference. Each row shows an
 * avatar, a name, the text and the time. A reply whose workerid is "0" takes its name from title
 * and its avatar from the app account; other replies use the worker name or a fallback. The text
 * is the reply HTML turned into plain text, followed by one "[图片]" per attachment entry. setTitle
 * only stores the value, so it shows at the next bind.
 */
package adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.QuestionComplain;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.QuestionDetailsTitle;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;

/**
 * The thread under a question: each reply with its writer's avatar and name, its text (and "[图片]" for each
 * picture attached) and time. A reply with workerid "0" is the user's own (the account's avatar and name), any
 * other a teacher's.
 */
public class DetailsListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QuestionDetailsList> details;
    private QuestionDetailsTitle title;
    private QuestionComplain complaint;

    public DetailsListAdapter(Context context, ArrayList<QuestionDetailsList> details) {
        this.context = context;
        this.details = details;
    }

    public void setTitle(QuestionDetailsTitle title) {
        this.title = title;
    }

    public void setComplaint(QuestionComplain complaint) {
        this.complaint = complaint;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return details == null ? 0 : details.size();
    }

    @Override
    public QuestionDetailsList getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_reply, null);
            holder = new ViewHolder();
            holder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.reply_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.reply_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.reply_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.reply_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionDetailsList reply = getItem(position);
        // TextUtils.equals accepts null, so a null workerid is treated as a teacher's reply.
        boolean mine = TextUtils.equals("0", reply.getWorkerid());
        if (mine) {
            // Falls back to "我" when no title has been set or its username is empty.
            String name = title != null && !TextUtils.isEmpty(title.getUsername()) ? title.getUsername() : "我";
            holder.nameView.setText(name);
            holder.avatarView.setDefaultImageResId(R.drawable.question_details_my);
            // When there is no account, null is passed as the URL.
            holder.avatarView.setImageUrl(App.getAccount(context) == null ? null : App.getAccount(context).getIcon(), App.imageLoader);
        } else {
            // The name falls back to "答疑老师" when the worker name is empty.
            holder.nameView.setText(TextUtils.isEmpty(reply.getWorkername()) ? "答疑老师" : reply.getWorkername());
            holder.avatarView.setDefaultImageResId(R.drawable.logo_default);
            // Teacher rows get no URL; only the logo_default resource is set as their image.
            holder.avatarView.setImageUrl(null, App.imageLoader);
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(reply.getReply_content())) {
            // Html.fromHtml strips the tags and decodes entities; the result is trimmed.
            text.append(Html.fromHtml(reply.getReply_content()).toString().trim());
        }
        if (!TextUtils.isEmpty(reply.getReply_attachment())) {
            // The attachment string is split on a literal pipe, and one marker is added per piece.
            // "a.jpg|b.jpg" gives two markers, and "a.jpg|" gives one, because String.split drops
            // trailing empty pieces.
            for (String ignored : reply.getReply_attachment().split("\\|")) {
                text.append(" [图片]");
            }
        }
        // The final trim removes the leading space when a reply has attachments but no text.
        holder.contentView.setText(text.toString().trim());
        // Every ".0" is removed, so "12:30:00.0" becomes "12:30:00". A null time shows empty.
        holder.timeView.setText(reply.getAddtime() == null ? "" : reply.getAddtime().replace(".0", ""));
        return convertView;
    }

    class ViewHolder {
        CircleNetworkImage avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
    }
}

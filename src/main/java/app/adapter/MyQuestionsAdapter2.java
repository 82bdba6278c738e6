/*
 * Binds the user's question records to list rows, reusing each row's views through a holder kept
 * in the view's tag. setItems replaces the whole backing list and asks for a redraw. getView then
 * sets each row from its record: the title, the status label and its colour, a reply preview with
 * an unread dot, the worker name and the formatted time. It also shows or hides the divider and
 * the end-of-list footer by position. Taps on a row's inner layout go to the listener given at
 * construction, with the position and the record.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MyQuestions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.HtmlUtils;

//我的提问的适配器
public class MyQuestionsAdapter2 extends BaseAdapter {
    /**
     * The adapter owns this list; setItems copies the caller's elements into it, so later changes
     * to the caller's list do not reach the rows until setItems is called again.
     */
    public List<MyQuestions.ListBean> items = new ArrayList<>();
    public Context context;
    // 为 true 时在最后一项显示没有更多的提示
    public boolean hasMore;
    public OnQuestionClickListener listener; // 接口实例

    public MyQuestionsAdapter2(Context context, OnQuestionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clearing first makes the list hold exactly the new elements, with no rows left from an
     * earlier call.
     */
    public void setItems(List<MyQuestions.ListBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        View finalConvertView;
        View divider;
        // A new row is inflated only when there is no view to reuse; the child lookups are cached
        // in the holder so reused rows skip findViewById.
        if (convertView == null) {
            finalConvertView = LayoutInflater.from(context).inflate(R.layout.item_my_questions_lists, null);
            holder = new QuestionViewHolder();
            holder.titleView = (TextView) finalConvertView.findViewById(R.id.item_question_title);
            holder.stateView = (TextView) finalConvertView.findViewById(R.id.item_question_state);
            holder.timeView = (TextView) finalConvertView.findViewById(R.id.item_question_time);
            holder.divider = finalConvertView.findViewById(R.id.view_line);
            holder.workerView = (TextView) finalConvertView.findViewById(R.id.workername);
            holder.replyView = (TextView) finalConvertView.findViewById(R.id.reply_content);
            holder.replyLayout = (FrameLayout) finalConvertView.findViewById(R.id.replayFl);
            holder.unreadDot = (TextView) finalConvertView.findViewById(R.id.circle_point);
            holder.noMoreLayout = (LinearLayout) finalConvertView.findViewById(R.id.no_more_ll);
            holder.twLayout = (LinearLayout) finalConvertView.findViewById(R.id.twLy);
            finalConvertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
            finalConvertView = convertView;
        }
        // Only the last row hides its divider; with 5 items, position 4 gets GONE and positions 0
        // to 3 get VISIBLE, so a reused former last row gets its divider back.
        if (position == items.size() - 1) {
            divider = holder.divider;
            divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Same last-row test as above, combined with the flag; the footer shows on the last row
        // only while hasMore is true and is hidden everywhere else.
        if (position + 1 == items.size() && hasMore) {
            holder.noMoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.noMoreLayout.setVisibility(View.GONE);
        }
        int RedColor = context.getResources().getColor(R.color.gfc624d); // 新回复状态
        int BlueColor = context.getResources().getColor(R.color.g175199);
        int GreyColor = context.getResources().getColor(R.color.g999999); // 已解决
        int YellowColor = context.getResources().getColor(R.color.gfcb44d); // 待评价
        // The colour is reset on every bind because a reused row may still carry red, yellow or
        // grey from an earlier state; states 0 and 1 keep this default.
        holder.stateView.setTextColor(context.getResources().getColor(R.color.g175199));
        MyQuestions.ListBean question = getItem(position);
        // The reply preview appears only when isDefault is "0"; the unread dot is set only inside
        // this branch, shown for isRead "0".
        if ("0".equals(question.getIsDefault())) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyView.setText(question.getReply_content());
            if ("0".equals(question.getIsRead())) {
                // 未读 显示红点
                holder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.GONE);
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
        // 判断状态 [0:等待回复 1:正处理中 2:已回答 3/4:待您评价 5:已解决]
        int state = Integer.parseInt(question.getState());
        if (state == 0) {
            holder.stateView.setText("等待回复");
        } else if (state == 1) {
            holder.stateView.setText("正处理中");
        } else if (state == 2) {
            holder.stateView.setText("已回答");
            holder.stateView.setTextColor(RedColor);
        } else if (state == 3) {
            holder.stateView.setText("待您评价");
            holder.stateView.setTextColor(YellowColor);
        } else if (state == 4) {
            holder.stateView.setText("待您评价");
            holder.stateView.setTextColor(YellowColor);
        } else if (state == 5) {
            holder.stateView.setText("已解决");
            holder.stateView.setTextColor(GreyColor);
        }

        // An empty title falls back to the description; either one is passed through
        // HtmlUtils.formatHtml before the image-tag checks.
        String title =
                TextUtils.isEmpty(question.getProblem_title()) ? HtmlUtils.formatHtml(question.getProblem_description()) :
                        HtmlUtils.formatHtml(question.getProblem_title());
        // A title that begins with an image tag shows only the image label. Otherwise it is cut at
        // the first tag, so "abc<img ...>def" becomes "abc图片".
        if (title.startsWith("<img")) {
            holder.titleView.setText("图片");
        } else {
            if (title.contains("<img")) {
                title = title.substring(0, title.indexOf("<img")) + "图片";
                AppLog.logError("截图title", title);
            }
            holder.titleView.setText(title);
        }
        // One fixed worker name is swapped for a generic label on the record itself, so the change
        // stays on the object after this bind.
        if ("示例站_老师".equals(question.getWorkername())) {
            question.setWorkername("答疑老师");
        }
        holder.workerView.setText(question.getWorkername() + ":");
        // replace removes every ".0", so a value ending in ":45.0" ends in ":45". The
        // parse-and-format pass then rewrites it in the same pattern; if parsing fails, the time
        // view keeps its earlier text.
        String time = question.getAddtime().replace(".0", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            holder.timeView.setText(sdf.format(sdf.parse(time)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The click listener is set again on every bind so that a reused row reports its current
        // position and record, not the ones it was built with.
        holder.twLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, question);
            }
        });
        return finalConvertView;
    }

    @Override
    public MyQuestions.ListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public class QuestionViewHolder {
        public TextView titleView, stateView, timeView;
        public View divider;
        public TextView workerView, replyView;
        public FrameLayout replyLayout;
        public TextView unreadDot;
        public LinearLayout noMoreLayout, twLayout;
    }

    public interface OnQuestionClickListener {
        void onItemClick(int position, MyQuestions.ListBean question);
    }
}

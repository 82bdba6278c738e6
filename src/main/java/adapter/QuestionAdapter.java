/*
 * Lists the user's questions from a caller-owned list. Each row shows a title, a coloured state
 * label and the submit time, plus a divider under every row but the last. getView reuses rows
 * through a tagged ViewHolder and resets the label colour on every bind before the state switch
 * may change it.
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

import cn.talnono.R;
import cn.talnono.domain.MyQuestions;

import java.util.ArrayList;

/**
 * The user's questions: title (or the description's text), state and the time it was asked. States: 0/1 being
 * handled, 2 answered, 3 to be rated, 4 finished, 5 withdrawn.
 */
public class QuestionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyQuestions> questions;

    public QuestionAdapter(Context context, ArrayList<MyQuestions> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public MyQuestions getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_questions, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_question_title);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_question_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_question_time);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyQuestions question = getItem(position);
        // Hiding the divider on the last row relies on getCount, so after the list grows the old
        // last row must be rebound to show its line again.
        holder.lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // An empty or null title falls back to the description, for example a question with no
        // title but a description of "<p>Why?</p>" shows "Why?".
        String title = TextUtils.isEmpty(question.getProblem_title()) ? question.getProblem_description() : question.getProblem_title();
        // Html.fromHtml drops markup and toString().trim() removes the surrounding whitespace it
        // leaves; a null text becomes an empty label.
        holder.titleView.setText(title == null ? "" : Html.fromHtml(title).toString().trim());
        // The blue default is set before the switch because a reused row would otherwise keep the
        // colour of its last state; states 5, 0, 1 and any unlisted value keep it.
        holder.stateView.setTextColor(context.getResources().getColor(R.color.g298cec));
        // Any value not matched below, including 0 and 1, falls to the default "being handled"
        // label.
        switch (question.getState()) {
            case 2:
                holder.stateView.setText("已回答");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gec2929));
                break;
            case 3:
                holder.stateView.setText("待您评价");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.g51c744));
                break;
            case 4:
                holder.stateView.setText("已经完成");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                break;
            case 5:
                holder.stateView.setText("已经撤销");
                break;
            default:
                holder.stateView.setText("正处理中");
                break;
        }
        // Removes the ".0" fraction from the stamp, so a time ending in "10:15:00.0" shows as
        // "10:15:00"; a null time shows just the prefix.
        String time = question.getAddtime() == null ? "" : question.getAddtime().replace(".0", "");
        holder.timeView.setText("提交时间：" + time);
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView stateView;
        TextView timeView;
        View lineView;
    }
}

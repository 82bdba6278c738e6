/*
 * Lists a user's submitted questions in a ListView, showing each one's title, processing state and
 * submit time. setQuestions copies the given items into the adapter's own list and redraws.
 * getView turns the numeric state text into a label and color, shortens titles that contain an
 * image tag, and hides the divider under the last row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MyQuestions;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.HtmlUtils;

public class MyQuestionsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never reassigned, so the null check in getCount never changes the result.
     */
    private List<MyQuestions.ListBean> questions = new ArrayList<>();


    public MyQuestionsAdapter(Context context) {
        this.context = context;
    }

    public void setQuestions(List<MyQuestions.ListBean> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public MyQuestions.ListBean getItem(int i) {
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_questions, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_question_title);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_question_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_question_time);
            holder.dividerView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row hides its divider; the check repeats on every bind because rows are
        // recycled.
        if (i == questions.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        int red = context.getResources().getColor(R.color.gec2929);
        int green = context.getResources().getColor(R.color.g51c744);
        int gray = context.getResources().getColor(R.color.gb3b3b3);
        // Resets to the default color first, so states 0, 1 and 5 keep it and a recycled row does
        // not carry a color from an earlier state.
        holder.stateView.setTextColor(context.getResources().getColor(R.color.g298cec));
        MyQuestions.ListBean item = getItem(i);
        // Integer.parseInt throws NumberFormatException if the state is null or not integer text.
        int stateInt = Integer.parseInt(item.getState());
        // States 0 and 1 share the same label.
        if (stateInt == 0) {
            holder.stateView.setText("正处理中");
        } else if (stateInt == 1) {
            holder.stateView.setText("正处理中");
        } else if (stateInt == 2) {
            holder.stateView.setText("已回答");
            holder.stateView.setTextColor(red);
        } else if (stateInt == 3) {
            holder.stateView.setText("待您评价");
            holder.stateView.setTextColor(green);
        } else if (stateInt == 4) {
            holder.stateView.setText("已经完成");
            holder.stateView.setTextColor(gray);
        } else if (stateInt == 5) {
            holder.stateView.setText("已经撤销");
        }

        String title;
        // An empty title falls back to the description; either one goes through
        // HtmlUtils.formatHtml.
        if (TextUtils.isEmpty(item.getProblem_title())) {
            title = HtmlUtils.formatHtml(item.getProblem_description());
        } else {
            title = HtmlUtils.formatHtml(item.getProblem_title());
        }
        // A title that starts with an image tag shows as just 图片; one with an image tag later is
        // cut before the tag and 图片 is appended, so abc<img ...> becomes abc图片.
        if (title.startsWith("<img")) {
            holder.titleView.setText("图片");
        } else {
            if (title.contains("<img")) {
                title = title.substring(0, title.indexOf("<img")) + "图片";
                AppLog.logError("截图title", title);
            }
            holder.titleView.setText(title);
        }

        // Removes every ".0" in the time text, so 12:30:00.0 becomes 12:30:00.
        String time = item.getAddtime().replace(".0", "");
        holder.timeView.setText(String.format("提交时间：%s", time));

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView stateView;
        TextView timeView;
        View dividerView;
    }
}

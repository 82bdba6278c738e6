/*
 * Lists the user's questions. Each row shows the title, a status label and color, the answering
 * worker's name, the course name, and, when one exists, the reply rendered from HTML.
 * updateQuestions copies items into the adapter's own list and refreshes. showFooter makes the
 * last row show a no-more footer. A tap on a row's chat area reports that position and question to
 * the listener passed at construction.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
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
import cn.talnono.view.AutoLineSpaceTextView;

import java.util.ArrayList;
import java.util.List;

import app.html.HtmlImageGetter;
import app.util.AppLog;
import app.util.HtmlUtils;

public class QuestionListAdapter extends BaseAdapter {

    /**
     * Refilled in place by updateQuestions rather than replaced.
     */
    public List<MyQuestions.ListBean> questions= new ArrayList<>();
    /**
     * Read at bind time, so changing it takes effect only after the next refresh.
     */
    public boolean showFooter;
    public OnQuestionClickListener listener;
    public Context context;

    public QuestionListAdapter(Context context,OnQuestionClickListener listener) {
        this.context = context;
        this.listener=listener;
    }

    public void updateQuestions(List<MyQuestions.ListBean> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_my_questions_lists_copy, null);
            holder = new QuestionViewHolder();
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.item_question_title);
            holder.stateText = (TextView) convertView
                    .findViewById(R.id.item_question_state);
            holder.dividerView =  convertView.findViewById(R.id.view_line);
            holder.workerNameText = (TextView) convertView
                    .findViewById(R.id.workername);
            holder.replyContent = (AutoLineSpaceTextView) convertView
                    .findViewById(R.id.reply_content);
            holder.replyFrame = (FrameLayout) convertView.findViewById(R.id.replayFl);
            holder.replyDot = (TextView) convertView.findViewById(R.id.circle_point);
            holder.noMoreLayout = (LinearLayout) convertView
                    .findViewById(R.id.no_more_ll);
            holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.twLy);
            holder.courseNameText = (TextView) convertView
                    .findViewById(R.id.courseName);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }
        // The divider is hidden on the last row and shown on the others, set both ways so recycled
        // rows stay correct.
        if (position==questions.size()-1){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // The no-more footer shows only on the last row, and only while showFooter is true.
        if (position+1==questions.size()&&showFooter){
            holder.noMoreLayout.setVisibility(View.VISIBLE);
        }else{
            holder.noMoreLayout.setVisibility(View.GONE);
        }
        int ping = context.getResources().getColor(
                R.color.gfc624d);
        int nohui = context.getResources().getColor(
                R.color.g175199);
        int teachingCurriculaMore3 = context.getResources().getColor(
                R.color.g999999);
        int dai = context.getResources()
                .getColor(R.color.gfcb44d);
        // The status color is reset to this blue on every bind. States 0 and 1 below set text but
        // no color, and a recycled row may still carry another state's color.
        holder.stateText.setTextColor(Color.parseColor("#446BE0"));
        final MyQuestions.ListBean question = getItem(position);
        if (TextUtils.isEmpty(question.getReply_content())) {
            holder.replyFrame.setVisibility(View.GONE);
        } else {
            holder.replyFrame.setVisibility(View.VISIBLE);
            // Reply HTML is rendered, and the unread dot updated, only when isDefault is "0";
            // otherwise both are cleared. An
            // exception from decoding or rendering is printed and binding continues.
            if ("0".equals(question.getIsDefault())) {
                try {
                    new HtmlImageGetter(context, holder.replyContent, HtmlUtils.formatHtml(question.getReply_content()), false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ("0".equals(question.getIsRead())) {
                    holder.replyDot.setVisibility(View.VISIBLE);
                } else {
                    holder.replyDot.setVisibility(View.GONE);
                }
            } else {
                holder.replyContent.setText("");
                holder.replyDot.setVisibility(View.GONE);
            }
        }
        // state must be a numeric string, because Integer.parseInt throws NumberFormatException
        // for null, empty or non-numeric values. States 0 and 1 also replace the reply text set
        // above with a waiting message. States 4 and 5 share the resolved label.
        int state = Integer.parseInt(question.getState());
        if (state == 0 || state == 1) {
            holder.stateText.setText("等待回复");
            holder.replyContent.setText("等待老师回复");
        } else if (state == 2) { // 已回复
            holder.stateText.setText("已回答");
            holder.stateText.setTextColor(ping);
        } else if (state == 3) {
            holder.stateText.setText("待您评价");
            holder.stateText.setTextColor(dai);
        } else if (state == 4||state==5) {
            holder.stateText.setText("已解决");
            holder.stateText.setTextColor(Color.parseColor("#999999"));
        }

        String mStr;
        // The title falls back to the description when the title is empty. Either one is first
        // passed through HtmlUtils.formatHtml.
        if (TextUtils.isEmpty(question.getProblem_title())) {
            mStr = HtmlUtils.formatHtml(question.getProblem_description());
        } else {
            mStr = HtmlUtils.formatHtml(question.getProblem_title());
        }
        // Image markup is never shown as a title. Text that starts with <img becomes 图片. Text with
        // <img later on is cut before the first <img and ends with 图片, so "abc<img src=x>" is
        // shown as "问题:abc图片".
        if (mStr.startsWith("<img")) {
            holder.titleText.setText("图片");
        } else {
            if (mStr.contains("<img")) {
                mStr = mStr.substring(0, mStr.indexOf("<img")) + "图片";
                AppLog.logError("截图title", mStr);
            }
            holder.titleText.setText("问题:" + mStr);
        }

        // This renames the worker on the bean itself, so the item keeps the new name for later
        // binds and for the click listener.
        if("帮考网_老师".equals(question.getWorkername())){
            question.setWorkername("老师回答");
        }
        holder.workerNameText.setText(question.getWorkername());

        holder.courseNameText.setText(question.getCourseName());
        // A new listener is created on each bind and captures this position and question, so
        // recycled rows report their current item. The listener given to the constructor must be
        // non-null.
        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuestionClick(position,question);
            }
        });
        return convertView;
    }

    @Override
    public MyQuestions.ListBean getItem(int i) {
        return questions.get(i);
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class QuestionViewHolder {
        public TextView titleText;

        public TextView stateText;

        public TextView workerNameText;
        public TextView courseNameText;

        public TextView replyDot;
        public AutoLineSpaceTextView replyContent;
        public FrameLayout replyFrame;

        public View dividerView;

        public LinearLayout noMoreLayout;
        public LinearLayout chatLayout;
    }

    /**
     * Implemented by the caller to handle a tap on a row's chat area, receiving the row position
     * and its item.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(int position, MyQuestions.ListBean list);
    }
}

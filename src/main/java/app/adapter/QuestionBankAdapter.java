/*
 * Lists the chapters of a HighQuestion's error list in a ListView, one row per ErrListBean, each
 * with a title, a studied/total counter and a progress bar. The whole HighQuestion is held, and
 * its error list is read on every count and bind; a null list shows no rows. The lock icon is
 * hidden when the purchase flag equals "1".
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import app.util.EmptyUtils;

import com.prisavan.bean.HighQuestion;

public class QuestionBankAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public HighQuestion    question;
    public Context context;
    public int selectedIndex;

    public QuestionBankAdapter(HighQuestion question, Context mActivity) {
        this.question = question;
        this.context = mActivity;
        selectedIndex = 0;
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionBankViewHolder holder;
        if (convertView == null) {
            holder = new QuestionBankViewHolder();
            convertView = inflater.inflate(R.layout.adapter_question_bank_content, null);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.id_progress);
            holder.number = (TextView) convertView.findViewById(R.id.id_tv_number);
            holder.lock = (ImageView) convertView.findViewById(R.id.id_img_lock);
            convertView.setTag(holder);
        } else {
            holder = (QuestionBankViewHolder) convertView.getTag();
        }
        // getIsbuyErrList must not be null, because equals is called on it.
        if (question.getIsbuyErrList().equals("1")) {
            holder.lock.setVisibility(View.GONE);
        }
        HighQuestion.ErrListBean highQuestionErrListBean =
                question.getErrList().get(position);
        holder.title.setText(highQuestionErrListBean.getTitle());
        String first = highQuestionErrListBean.getStudyNum();
        String second = highQuestionErrListBean.getQuestionNum();
        // Empty counts are read as zero so that the parseInt calls below do not fail on an empty
        // string.
        if (first.isEmpty()) {
            first = "0";
        }
        if (second.isEmpty()) {
            second = "0";
        }
        // A total of "0" hides both the counter and the bar but keeps their layout space, since
        // INVISIBLE is used rather than GONE.
        if (!EmptyUtils.isEmpty2(second) && second.equals("0")) {
            holder.number.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.number.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // For example, 12 studied of 40 shows "12 / 40" and a bar at 12 out of 40; both counts
            // must be integer strings.
            String number = first + " / " + second;
            holder.number.setText(number);
            holder.progressBar.setMax(Integer.parseInt(second));
            holder.progressBar.setProgress(Integer.parseInt(first));
        }


        return convertView;
    }

    @Override
    public int getCount() {

        return question.getErrList() == null ? 0 : question.getErrList().size();
    }

    @Override
    public Object getItem(int position) {
        return question.getErrList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class QuestionBankViewHolder {
        public TextView         title;
        public TextView         number;
        public ProgressBar      progressBar;
        public ImageView        lock;
    }

}

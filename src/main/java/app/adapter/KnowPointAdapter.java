/*
 * Lists the key-point practice topics of a HighQuestion, each row with a title, a studied/total
 * count, a progress bar and a lock icon. getView reuses rows through a ViewHolder kept in the view
 * tag. It reads the topic at the position from the question's list on every bind. A null topic
 * list counts as zero rows.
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

import com.prisavan.bean.HighQuestion;

import app.util.EmptyUtils;

/**
 * 重难点专项列表
 *
 */
public class KnowPointAdapter extends BaseAdapter {

    /**
     * Current context
     */
    public Context context;
    public HighQuestion question;

    /**
     * Current select index
     */
    public int selectedIndex;

    public LayoutInflater mInflater;

    public KnowPointAdapter(HighQuestion question, Context context) {
        this.question = question;
        this.context = context;
        selectedIndex = 0;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return question.getKnowPointList() == null ? 0 : question.getKnowPointList().size();
    }

    @Override
    public Object getItem(int position) {
        return question.getKnowPointList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_question_bank_content, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.id_progress);
            holder.numberView = (TextView) convertView.findViewById(R.id.id_tv_number);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.id_img_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 是否购买重难点专项
        if (question.getIsbuyKnowPointList().equals("1")) {
            // 隐藏锁
            holder.lockIcon.setVisibility(View.GONE);
        }
        HighQuestion.KnowPointListBean knowPointListBean = question.getKnowPointList().get(position);
        holder.titleView.setText(knowPointListBean.getTitle());
        String study = knowPointListBean.getStudyNum();
        String qus = knowPointListBean.getQuestionNum();
        // Empty counts are replaced by "0" before they are shown and parsed.
        if (study.isEmpty()) {
            study = "0";
        }
        if (qus.isEmpty()) {
            qus = "0";
        }
        // With zero questions, the count and the bar become INVISIBLE, which keeps their space in
        // the row. Otherwise, study "3" and questions "20" show "3 / 20", with the bar's max set
        // to 20 and its progress to 3. Counts that are not numbers make Integer.parseInt throw
        // NumberFormatException.
        if (!EmptyUtils.isEmpty2(qus) && qus.equals("0")) {
            holder.numberView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.numberView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            String number = study + " / " + qus;
            holder.numberView.setText(number);
            holder.progressBar.setMax(Integer.parseInt(qus));
            holder.progressBar.setProgress(Integer.parseInt(study));
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView titleView, numberView;
        public ProgressBar progressBar;

        public ImageView lockIcon;
    }
}

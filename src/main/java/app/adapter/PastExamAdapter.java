/*
 * Lists past-exam simulation units in a ListView. setExams copies the given exams into the
 * adapter's own list and redraws, so later changes to the caller's list do not appear until it is
 * called again. getView fills each row with a completion percentage on a progress bar, the study
 * and question counts, a count of people who have done the unit, and the unit's title. It hides
 * the question count and people count when they are zero.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.SimulationPastExam;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** 真题模拟列表适配器 */
public class PastExamAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and filled only through setExams; it starts empty.
     */
    public List<SimulationPastExam> exams = new ArrayList<>();
    public Context context;

    public PastExamAdapter(Context context) {
        this.context = context;
    }

    /**
     * The argument must not be null, since addAll rejects a null collection.
     */
    public void setExams(List<SimulationPastExam> exams) {
        this.exams.clear();
        this.exams.addAll(exams);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exams == null ? 0 : exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PastExamViewHolder holder;
        if (convertView == null) {
            holder = new PastExamViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_of_the_past_years_item, null, false);
            // Field names do not match what they display: titleText receives the people count and
            // questionCountText receives the title, as bound below.
            holder.setProgressBar(convertView.findViewById(R.id.answer_progress_pb));
            holder.setStudyCountText(convertView.findViewById(R.id.all_tv));
            holder.setTitleText(convertView.findViewById(R.id.finsh_num_tv));
            holder.setPeopleCountText(convertView.findViewById(R.id.finsh_tv));
            holder.setQuestionCountText(convertView.findViewById(R.id.topic_title_tv));
            convertView.setTag(holder);
        } else {
            holder = (PastExamViewHolder) convertView.getTag();
        }

        SimulationPastExam pastExam = (SimulationPastExam) getItem(position);

        // The bar runs from 0 to 100, so progress is a whole percentage.
        holder.getProgressBar().setMax(100);
        // A unit with zero questions shows no progress, which also avoids dividing by zero.
        if (pastExam.getUnitQuestionNum() == 0) {
            holder.getProgressBar().setProgress(0);
        } else {
            // The float cast stops integer division from truncating the ratio to 0; 3 studied of 8
            // gives 37.5, which the formatter rounds half-even to "38" and parseInt turns back
            // into 38.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);
            String result = numberFormat.format((float) pastExam.getUnitStudyNum() / pastExam.getUnitQuestionNum() * 100);
            holder.getProgressBar().setProgress(Integer.parseInt(result));
        }

        // The study count is shown even when zero, while the question count and the people count
        // are hidden when zero.
        holder.getPeopleCountText().setText(pastExam.getUnitStudyNum() + "");
        if (pastExam.getUnitQuestionNum() == 0) {
            holder.getStudyCountText().setVisibility(View.GONE);
        } else {
            holder.getStudyCountText().setVisibility(View.VISIBLE);
            holder.getStudyCountText().setText(pastExam.getUnitQuestionNum() + "");
        }
        if (pastExam.getStudyPeople() == 0) {
            holder.getTitleText().setVisibility(View.GONE);
        } else {
            holder.getTitleText().setVisibility(View.VISIBLE);
            holder.getTitleText().setText(pastExam.getStudyPeople() + "人做过");
        }
        holder.getQuestionCountText().setText(pastExam.getTitle());

        return convertView;
    }

    public class PastExamViewHolder {

        public TextView    studyCountText;
        public ProgressBar progressBar;
        public TextView    titleText;
        public TextView    peopleCountText;
        public TextView    questionCountText;

        public TextView getStudyCountText() {
            return studyCountText;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getPeopleCountText() {
            return peopleCountText;
        }

        public TextView getQuestionCountText() {
            return questionCountText;
        }

        public void setStudyCountText(TextView studyCountText) {
            this.studyCountText = studyCountText;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setTitleText(TextView titleText) {
            this.titleText = titleText;
        }

        public void setPeopleCountText(TextView peopleCountText) {
            this.peopleCountText = peopleCountText;
        }

        public void setQuestionCountText(TextView questionCountText) {
            this.questionCountText = questionCountText;
        }
    }
}

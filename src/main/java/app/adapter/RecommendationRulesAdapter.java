/*
 * Shows question-and-answer pairs from ProblemData in a ListView, each row holding a title and its
 * description. getView inflates a new row and holder on every call and does not reuse convertView,
 * so each row gets fresh views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ProblemData;

import java.util.List;

public class RecommendationRulesAdapter extends BaseAdapter {

    public Context context;
    public List<ProblemData> problems;


    public RecommendationRulesAdapter(Context context, List<ProblemData> list) {
        this.context = context;
        this.problems = list;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null; it is held by reference.
        return problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call builds new views, so no state from an earlier row needs clearing before the
        // texts are set.
        View view = LayoutInflater.from(context).inflate(R.layout.recommendationrules_item, null);
        RuleViewHolder mHolder = new RuleViewHolder(view);
        mHolder.questionText.setText(problems.get(position).getTitle());
        mHolder.answerText.setText(problems.get(position).getDescribe());
        return view;
    }

    public class RuleViewHolder {
        public TextView questionText;  // 问题标题
        public TextView answerText;    // 答案内容

        /**
         * Both text views are looked up once for each inflated row.
         */
        public RuleViewHolder(View view) {
            questionText = view.findViewById(R.id.question_tv);
            answerText = view.findViewById(R.id.answer_tv);
        }

    }

}

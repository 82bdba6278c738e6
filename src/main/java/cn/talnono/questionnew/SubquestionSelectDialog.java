/*
 * Shows a dialog with a grid of numbered circles, one per subquestion of a QuestionNew, and
 * reports which one the user taps. Each circle's text color and background show the subquestion's
 * state. Result mode reads its integer isright code; otherwise the engine mode and the isRight
 * string decide, and subjectMode hides right or wrong. A tap passes currentPosition and the tapped
 * 0-based position to the listener, then closes the dialog.
 */
package cn.talnono.questionnew;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;

import app.util.AppUtils;

public class SubquestionSelectDialog extends Dialog {

    private Context context;
    private QuestionNew question;
    private boolean subjectMode;        // 考试模式
    private boolean showResult;     //是否显示答题结果
    protected LayoutInflater inflater = null;
    /**
     * Passed unchanged as fromPosition on a tap; nothing in this class changes it, and it starts
     * at 0.
     */
    public int currentPosition; //当前正在显示的小题, 从0开始
    private SubquestionSelectListener listener;

    public interface SubquestionSelectListener {
        public void onSubquestionSelected(int fromPosition, int toPosition);
    }

    /**
     * Without the fourth argument the grid shows answering state, not results.
     */
    public SubquestionSelectDialog(@NonNull Context context, QuestionNew question, boolean subjectMode) {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.question = question;
        this.subjectMode = subjectMode;
        showResult = false;
        initView();
    }

    public SubquestionSelectDialog(@NonNull Context context, QuestionNew question, boolean subjectMode, boolean showResult) {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.question = question;
        this.subjectMode = subjectMode;
        this.showResult = showResult;
        initView();
    }

    protected void initView() {

        inflater = LayoutInflater.from(context);
        // 装配数据
        final View contentview = inflater.inflate(R.layout.dialog_subquestioin_select, null);
        setContentView(contentview);
        GridView gridView = (GridView) contentview.findViewById(R.id.select_grid_view);
        gridView.setAdapter(new SubquestionAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is acted on only when a listener is set; without one the dialog stays
                // open.
                if (listener != null) {
                    listener.onSubquestionSelected(currentPosition,position);
                    dismiss();
                }
            }
        });

        // The close view dismisses without notifying the listener.
        View colse = contentview.findViewById(R.id.select_grid_colse);
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setListener(SubquestionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 适配器
     */
    public class SubquestionAdapter extends BaseAdapter {

        private Context context;

        public SubquestionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null subquestion list gives an empty grid; getQidAt and getView read the list
            // without that check.
            return question.getSubquestionList() == null ? 0 : question.getSubquestionList().size();
        }

        public String getQidAt(int pos) {
            return question.getSubquestionList().get(pos).getQid();
        }

        @Override
        public Object getItem(int position) {
            return this.getQidAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are 1-based and double as the shown number: position 0 is labelled "1".
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            View view = null;
            // Views are recycled and the holder keeps the label lookup, so each state below sets
            // both text color and background to overwrite the previous item's look.
            if (convertView == null) {
                holder = new GridItemHolder();
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.item_select_question_gridnew, null);
                holder.label = (TextView) view.findViewById(R.id.ItemText);
                view.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
                view = convertView;
            }
            holder.label.setText("" + getItemId(position));

            int white = context.getResources().getColor(R.color.white);
            int blue = context.getResources().getColor(R.color.g3880e6);

            QuestionNew subquestion = question.getSubquestionList().get(position);
            if (showResult) {
                // The score line is hidden first so a recycled view that showed a score does not
                // keep it; only isright 3 shows it again, as the score formatted by
                // AppUtils.format2Decimals with a text suffix.
                view.findViewById(R.id.report_item_record).setVisibility(View.GONE);
                if (subquestion.getIsright() == 0) {//没作答
                    holder.label.setTextColor(blue);
                    holder.label.setBackgroundResource(R.drawable.circle_question_noanswer);
                } else if (subquestion.getIsright() == 1) {//答对了
                    holder.label.setTextColor(white);
                    holder.label.setBackgroundResource(R.drawable.circle_question_right);
                } else if (subquestion.getIsright() == 2) {//答错了
                    holder.label.setTextColor(white);
                    holder.label.setBackgroundResource(R.drawable.circle_question_wrong);
                }else if (subquestion.getIsright() == 3) {//不用显示对错，显示得分
                    holder.label.setTextColor(white);
                    holder.label.setBackgroundResource(R.drawable.circle_subject_question_answer);
                    ((TextView) view.findViewById(R.id.report_item_record)).setText(AppUtils.format2Decimals(subquestion.getScore()) + "\u5206");
                    ((TextView)  view.findViewById(R.id.report_item_record)).setVisibility(View.VISIBLE);
                }

            } else {
                // Modes 1 to 3 show right for isRight "1" and wrong for any other non-"0" value,
                // unless subjectMode puts both under one neutral style. Mode 4 never shows right
                // or wrong, only whether it was answered. Any other mode is drawn as unanswered.
                // Example: mode 2 with isRight "2" and subjectMode false is drawn as wrong.
                switch (subquestion.getEnginemode()) {
                    case 1:
                    case 2:
                    case 3:
                        String isRight = subquestion.isRight();
                        if (isRight.equals("0")) {//未确定
                            holder.label.setTextColor(blue);
                            holder.label.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else if (subjectMode) {
                            holder.label.setTextColor(white);
                            holder.label.setBackgroundResource(R.drawable.circle_subject_question);
                        } else if (isRight.equals("1")) {//答对
                            holder.label.setTextColor(white);
                            holder.label.setBackgroundResource(R.drawable.circle_question_right);
                        } else {//答错
                            holder.label.setTextColor(white);
                            holder.label.setBackgroundResource(R.drawable.circle_question_wrong);
                        }
                        break;
                    case 4:
                        if (subquestion.isRight().equals("0")) {//未确定
                            holder.label.setTextColor(blue);
                            holder.label.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else if (subjectMode) {
                            holder.label.setTextColor(white);
                            holder.label.setBackgroundResource(R.drawable.circle_subject_question);
                        } else {
                            holder.label.setTextColor(white);
                            holder.label.setBackgroundResource(R.drawable.circle_subject_question_answer);
                        }
                        break;
                    default:
                        holder.label.setTextColor(blue);
                        holder.label.setBackgroundResource(R.drawable.circle_question_noanswer);
                        break;
                }
            }

            return view;
        }

        class GridItemHolder {
            TextView label;

        }
    }
}

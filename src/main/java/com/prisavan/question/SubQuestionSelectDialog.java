/*
 * Shows the sub-questions of one material question as a grid of numbered cells in a dialog, and
 * reports which cell the user taps. The constructors store the question and flags, then init
 * inflates the layout and binds the inner SubQuestionGridAdapter, which reads the outer question's
 * sub-question list and the showResult flag each time it builds a cell. A tap passes the dialog's
 * position field and the tapped index to the registered OnItemSelectListener, then closes the
 * dialog. For that reason, setOnItemSelectListener, and position if it is used, must be set before
 * the user taps. The close button only dismisses the dialog and notifies no one.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.QuestionNew;

/**
 * 材料题中选择子题平行展示
 *
 */
public class SubQuestionSelectDialog extends Dialog {

    public Context context;
    public LayoutInflater inflater;
    public QuestionNew question;
    public boolean isEditable;
    public boolean showResult;//是否展示结果
    /**
     * Handed back unchanged as desPosition on every tap. Nothing in this class assigns it, so it
     * stays 0 unless a caller sets it.
     */
    public int position;

    public OnItemSelectListener listener;

    /**
     * Leaves showResult false, so cells are styled by answer state and study mode rather than by
     * the isright grade.
     */
    public SubQuestionSelectDialog(Context context, QuestionNew question, boolean isEditable) {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.question = question;
        this.isEditable = isEditable;
        this.showResult = false;
        // init runs last because the adapter it creates reads question and showResult through this
        // dialog instance.
        init();
    }

    public SubQuestionSelectDialog(Context context, QuestionNew question, boolean isEditable, boolean showResult) {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.question = question;
        this.isEditable = isEditable;
        this.showResult = showResult;
        init();
    }

    public void init() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_subquestioin_select, null);
        setContentView(view);
        GridView gridView = (GridView) view.findViewById(R.id.select_grid_view);
        SubQuestionGridAdapter adapter = new SubQuestionGridAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener a tap does nothing and the dialog stays open. With one, the
                // listener gets the stored position first and the zero-based grid index second,
                // and only then does the dialog close.
                if (listener != null) {
                    listener.onItemSelected(SubQuestionSelectDialog.this.position, position);
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.select_grid_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public class SubQuestionGridAdapter extends BaseAdapter {
        public Context context;

        public SubQuestionGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One cell per sub-question, so getSubquestionList must not return null while the grid
            // is shown.
            return question.getSubquestionList().size();
        }

        @Override
        public String getItem(int arg0) {
            return question.getSubquestionList().get(arg0).getQid();
        }

        @Override
        public long getItemId(int arg0) {
            // Ids are one-based so they can serve as the visible question number: index 0 gives id
            // 1, and index 4 gives 5.
            return arg0 + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Recycled cells keep their holder in the view tag, so findViewById runs once per
            // inflated cell rather than on every bind.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_question_gridnew, null);
                holder.itemText = (TextView) convertView.findViewById(R.id.ItemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is the one-based id from getItemId, turned into text by string
            // concatenation; index 2 shows "3".
            holder.itemText.setText(getItemId(position) + "");
            int resultTextColor = context.getResources().getColor(R.color.white);
            int answerItemColor = context.getResources().getColor(R.color.g333333);
            QuestionNew qn = question.getSubquestionList().get(position);

            // Result mode hides the record marker and styles the cell from getIsright alone, then
            // returns early so the engine-mode styling below is skipped.
            if (showResult) {
                convertView.findViewById(R.id.report_item_record).setVisibility(View.GONE);
                // Grade 0 uses the radio shape with g333333 text, grades 1 and 2 use card shapes
                // with gffffff text, and grade 3 uses the third card shape with ge93434 text.
                if (qn.getIsright() == 0) {
                    holder.itemText.setBackgroundResource(R.drawable.shape_adapter_choose_radio);
                    holder.itemText.setTextColor(context.getResources().getColor(R.color.g333333));
                } else if (qn.getIsright() == 1) {
                    holder.itemText.setBackgroundResource(R.drawable.shape_adapter_choose_card_one);
                    holder.itemText.setTextColor(context.getResources().getColor(R.color.gffffff));
                } else if (qn.getIsright() == 2) {
                    holder.itemText.setBackgroundResource(R.drawable.shape_adapter_choose_card_two);
                    holder.itemText.setTextColor(context.getResources().getColor(R.color.gffffff));
                } else if (qn.getIsright() == 3) {
                    holder.itemText.setBackgroundResource(R.drawable.shape_adapter_choose_card_three);
                    holder.itemText.setTextColor(context.getResources().getColor(R.color.ge93434));
                }
                return convertView;
            }

            // Engine modes 1 to 4 share identical styling rules, and any other mode gets the
            // unanswered circle with dark text.
            switch (qn.getEnginemode()) {
                case 1:
                case 2:
                case 3: {
                    {
                        String result = qn.isRight();
                        // "0" marks an unanswered sub-question, which gets dark text on the
                        // no-answer circle in every study mode.
                        if (result.equals("0")) {
                            holder.itemText.setTextColor(answerItemColor);
                            holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                            if (result.equals("1")) {
                                holder.itemText.setTextColor(resultTextColor);
                                holder.itemText.setBackgroundResource(R.drawable.circle_question_right);
                            } else {
                                holder.itemText.setTextColor(resultTextColor);
                                holder.itemText.setBackgroundResource(R.drawable.circle_question_wrong);
                            }

                        } else {
                            holder.itemText.setTextColor(resultTextColor);
                            holder.itemText.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                        }
                    }
                    break;
                }
                // Mode 4 follows exactly the same three-way rule as modes 1 to 3.
                case 4: {
                    {
                        String result = qn.isRight();
                        if (result.equals("0")) {
                            holder.itemText.setTextColor(answerItemColor);
                            holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                            if (result.equals("1")) {
                                holder.itemText.setTextColor(resultTextColor);
                                holder.itemText.setBackgroundResource(R.drawable.circle_question_right);
                            } else {
                                holder.itemText.setTextColor(resultTextColor);
                                holder.itemText.setBackgroundResource(R.drawable.circle_question_wrong);
                            }
                        } else {
                            holder.itemText.setTextColor(resultTextColor);
                            holder.itemText.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                        }
                    }
                    break;
                }
                default:
                    holder.itemText.setTextColor(answerItemColor);
                    holder.itemText.setBackgroundResource(R.drawable.circle_question_noanswer);
                    break;
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView itemText;
        }

    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        /**
         * desPosition is the dialog's position field, and resPosition is the zero-based grid index
         * of the tapped sub-question.
         */
        public void onItemSelected(int desPosition, int resPosition);
    }
}

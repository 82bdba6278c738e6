/*
 * Feeds a ListView from one of two sources, chosen by the mode passed to the constructor.
 * getCount, getItem and getView all branch on mode. Mode 0 reads rows from the list inside
 * monthData, which setMonthData sets, and shows a date range plus a state or score. Any other mode
 * reads the simulationExams list, which setData sets, and shows course name, title and score.
 * Within that branch, mode 2 puts either unitNumText or the question count in the time view, and
 * any other mode shows a question-count sentence instead. getView caches each row's views in a
 * SimulationExamViewHolder stored as the view's tag.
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

import com.prisavan.App;
import com.prisavan.bean.MonthData;
import com.prisavan.bean.SimulationPastExam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 模拟试卷列表
 */

public class SimulationExamAdapter extends BaseAdapter {

    /**
     * Created once in the constructor from the given context and reused for every row inflation.
     */
    public LayoutInflater inflater;
    public Context context;
    public List<SimulationPastExam> simulationExams;
    public MonthData monthData;
    /**
     * Used only in mode 2. A non-empty value replaces the per-exam question count for every row.
     */
    public String unitNumText = "";
    //0显示MonthData数据，其余显示试卷列表
    public int mode;
    /**
     * getCount, getItem and getView all decide which list to read from the mode stored here.
     */
    public SimulationExamAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * @param unitNumText mode==2时非空则代替题数显示
     */
    public void setData(List<SimulationPastExam> simulationExams, String unitNumText) {
        // Stores the caller's list reference and redraws. In mode 0 this list is never displayed.
        this.simulationExams = simulationExams;
        this.unitNumText = unitNumText;
        notifyDataSetChanged();
    }
    /**
     * This data is read only in mode 0.
     */
    public void setMonthData(MonthData monthData) {
        this.monthData = monthData;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // In mode 0, a missing monthData or a null inner list gives zero rows.
        if(mode==0){
            return monthData == null ? 0 : (monthData.getList() != null ? monthData.getList().size() : 0);
        }
        return simulationExams == null ? 0 : simulationExams.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here, so callers must pass only positions below getCount. This
        // returns an element of whichever list the mode selects.
        if(mode==0){
            return monthData.getList().get(position);
        }
        return simulationExams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable identity, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimulationExamViewHolder viewHolder;
        // A new row inflates the layout and stores the found views in a holder set as its tag. A
        // recycled row takes that holder back from the tag and skips the lookups.
        if (convertView == null) {
            viewHolder = new SimulationExamViewHolder();
            convertView = inflater.inflate(R.layout.item_select_unitnew, null);
            SimulationExamViewHolder.setCourseNameView(viewHolder, (TextView) convertView.findViewById(R.id.select_unit_coursename));
            SimulationExamViewHolder.setTitleView(viewHolder, (TextView) convertView.findViewById(R.id.select_unit_name));
            SimulationExamViewHolder.setAccuracyView(viewHolder, (TextView) convertView.findViewById(R.id.select_unit_answer));
            SimulationExamViewHolder.setQuestionCountView(viewHolder, (TextView) convertView.findViewById(R.id.select_unit_nums));
            SimulationExamViewHolder.setTimeView(viewHolder, (TextView) convertView.findViewById(R.id.unit_time));
            SimulationExamViewHolder.setToastView(viewHolder, (TextView) convertView.findViewById(R.id.unit_toast));
            SimulationExamViewHolder.setAccuracyLayout(viewHolder, convertView.findViewById(R.id.view1));
            SimulationExamViewHolder.setDividerView(viewHolder, convertView.findViewById(R.id.view2));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SimulationExamViewHolder) convertView.getTag();
        }
        if(mode==0){
            SimulationExamViewHolder.getTitleView(viewHolder).setText(monthData.getList().get(position).getTitle());
            // The text size is set to 15 only in this mode, and rows of this adapter never switch
            // mode.
            SimulationExamViewHolder.getTitleView(viewHolder).setTextSize(15);
            //状态2、3显示蓝色
            if (monthData.getList().get(position).getState()==2||monthData.getList().get(position).getState()==3) {
                SimulationExamViewHolder.getAccuracyView(viewHolder).setTextColor(context.getResources().getColor(R.color.blue));
            } else {
                SimulationExamViewHolder.getAccuracyView(viewHolder).setTextColor(context.getResources().getColor(R.color.jdpay_txt_use_desc));

            }
            //状态3显示得分，其余显示状态名称
            if (monthData.getList().get(position).getState()==3) {
                // For a score of 90 the text reads "90分". States other than 3 show the state name
                // instead.
                SimulationExamViewHolder.getAccuracyView(viewHolder).setText(monthData.getList().get(position).getAccuracy()+"分");

            } else {
                SimulationExamViewHolder.getAccuracyView(viewHolder).setText(monthData.getList().get(position).getStatename());
            }

            // DateFormat.parse reads only the leading "yyyy-MM-dd" and ignores any text after it,
            // so the time part of the string does not affect the parse.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = null;
            try {
                curDate = formatter.parse(monthData.getList().get(position).getStarttime());//字符串转日期
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            int start_day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so 1 is added. The month at index 4 is displayed as 5.
            int start_month = calendar.get(Calendar.MONTH) + 1;
            Date curDate2 = null;
            try {//字符串转日期
                curDate2 = formatter.parse(monthData.getList().get(position).getEndtime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(curDate2);
            int end_day = calendar2.get(Calendar.DAY_OF_MONTH);
            int end_month = calendar2.get(Calendar.MONTH) + 1;
            // This mode hides the course name and question count and shows the toast and time
            // views. Setting every view keeps recycled rows consistent.
            SimulationExamViewHolder.getCourseNameView(viewHolder).setVisibility(View.GONE);
            SimulationExamViewHolder.getToastView(viewHolder).setVisibility(View.VISIBLE);
            SimulationExamViewHolder.getTimeView(viewHolder).setVisibility(View.VISIBLE);
            SimulationExamViewHolder.getQuestionCountView(viewHolder).setVisibility(View.GONE);
            // substring(11) drops the ten-character date and one separator. For a 16-character
            // start time, substring(11, 16) keeps the five-character "HH:mm" part. The text
            // becomes "M月d日HH:mm至M月d日HH:mm", with month and day taken from the parsed dates.
            SimulationExamViewHolder.getTimeView(viewHolder).setText(start_month + "月" + start_day + "日" + monthData.getList().get(position).getStarttime().substring(11, monthData.getList().get(position).getStarttime().length()) +"至"   + end_month + "月" + end_day + "日" + monthData.getList().get(position).getEndtime().substring(11, monthData.getList().get(position).getEndtime().length()));
        }else {
            // The course name comes from the selected category's first course, read again on each
            // bind, so every row shows the same name.
            SimulationExamViewHolder.getCourseNameView(viewHolder).setText(App.loadSelectedCategory().firstCourse.getTitle());
            SimulationExamViewHolder.getTitleView(viewHolder).setText(this.simulationExams.get(position).getTitle().trim());
            //无正确率时隐藏
            if(TextUtils.isEmpty(this.simulationExams.get(position).getAccuracy())){
                // Both the score text and its surrounding layout are hidden so no empty frame
                // remains.
                SimulationExamViewHolder.getAccuracyLayout(viewHolder).setVisibility(View.GONE);
                SimulationExamViewHolder.getAccuracyView(viewHolder).setVisibility(View.GONE);
            }else {
                // Both views are made visible again because a recycled row may have been hidden
                // for an exam without a score.
                SimulationExamViewHolder.getAccuracyLayout(viewHolder).setVisibility(View.VISIBLE);
                SimulationExamViewHolder.getAccuracyView(viewHolder).setVisibility(View.VISIBLE);
                SimulationExamViewHolder.getAccuracyView(viewHolder).setText(this.simulationExams.get(position).getAccuracy() + "分");
            }

            //mode==2不显示题数提示
            if(mode==2){
                //unitNumText为空时显示题数
                if(null!=unitNumText&&!unitNumText.isEmpty()){
                    // In mode 2 the time view holds this count text. With unitNumText empty and an
                    // exam of 20 questions, it shows "20".
                    SimulationExamViewHolder.getTimeView(viewHolder).setText(unitNumText);
                }else{
                    SimulationExamViewHolder.getTimeView(viewHolder).setText(""+this.simulationExams.get(position).getUnitQuestionNum());
                }
                SimulationExamViewHolder.getTimeView(viewHolder).setVisibility(View.VISIBLE);
                SimulationExamViewHolder.getQuestionCountView(viewHolder).setVisibility(View.GONE);
                SimulationExamViewHolder.getToastView(viewHolder).setVisibility(View.VISIBLE);
            }else{
                // With 50 questions the text reads "本卷共50题". The toast and time views are hidden
                // in this case.
                String noteNumText = "本卷共" + this.simulationExams.get(position).getUnitQuestionNum() + "题";
                SimulationExamViewHolder.getQuestionCountView(viewHolder).setText(noteNumText);
                SimulationExamViewHolder.getQuestionCountView(viewHolder).setVisibility(View.VISIBLE);
                SimulationExamViewHolder.getToastView(viewHolder).setVisibility(View.GONE);
                SimulationExamViewHolder.getTimeView(viewHolder).setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A plain container of cached row views. The static getters and setters read and write these
     * fields on the holder passed in.
     */
    public class SimulationExamViewHolder {

        public TextView courseNameView;
        public TextView titleView;
        public TextView accuracyView;
        public TextView questionCountView;
        public TextView timeView;
        public View accuracyLayout;
        public View dividerView;
        public TextView toastView;

        public static TextView getCourseNameView(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.courseNameView;
        }

        public static TextView getTitleView(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.titleView;
        }

        public static TextView getAccuracyView(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.accuracyView;
        }

        public static TextView getQuestionCountView(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.questionCountView;
        }

        public static TextView getTimeView(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.timeView;
        }

        public static TextView getToastView(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.toastView;
        }

        public static View getAccuracyLayout(SimulationExamViewHolder simulationExamViewHolder) {
            return simulationExamViewHolder.accuracyLayout;
        }

        public static void setCourseNameView(SimulationExamViewHolder simulationExamViewHolder, TextView textView) {
            simulationExamViewHolder.courseNameView = textView;
        }

        public static void setTitleView(SimulationExamViewHolder simulationExamViewHolder, TextView textView) {
            simulationExamViewHolder.titleView = textView;
        }

        public static void setAccuracyView(SimulationExamViewHolder simulationExamViewHolder, TextView textView) {
            simulationExamViewHolder.accuracyView = textView;
        }

        public static void setQuestionCountView(SimulationExamViewHolder simulationExamViewHolder, TextView textView) {
            simulationExamViewHolder.questionCountView = textView;
        }

        public static void setTimeView(SimulationExamViewHolder simulationExamViewHolder, TextView textView) {
            simulationExamViewHolder.timeView = textView;
        }

        public static void setToastView(SimulationExamViewHolder simulationExamViewHolder, TextView textView) {
            simulationExamViewHolder.toastView = textView;
        }

        public static void setAccuracyLayout(SimulationExamViewHolder simulationExamViewHolder, View view) {
            simulationExamViewHolder.accuracyLayout = view;
        }

        public static void setDividerView(SimulationExamViewHolder simulationExamViewHolder, View view) {
            simulationExamViewHolder.dividerView = view;
        }
    }

}

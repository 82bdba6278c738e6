/*
 * Shows unit test report rows: the current course name, the unit title, an optional score, and
 * then either the unit time or the question count. Which of those two appears depends on the
 * module type passed in at construction. getView caches the row's views in a ViewHolder tag, then
 * sets text and visibility for each row.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Unit;

import java.util.List;

/**
 * 单元测试报告的适配器
 */
public class UnitReportAdapter extends ArrayAdapter<Unit> {
    private int layoutId;
    //记录继续学习显示
    private boolean showContinue = false;
    //模块类型id
    private String unitType;

    public UnitReportAdapter(Context context, int layoutId,
                             List<Unit> datas, boolean showContinue, String unitType) {
        super(context, layoutId, datas);
        this.layoutId = layoutId;
        this.showContinue = showContinue;
        this.unitType = unitType;
    }

    public UnitReportAdapter(Context context, int layoutId,
                             List<Unit> datas, String unitType) {
        // Delegates with the continue flag off.
        this(context, layoutId, datas, false, unitType);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutId,
                    null);
            holder.courseNameView = (TextView) convertView
                    .findViewById(R.id.select_unit_coursename);
            holder.unitNameView = (TextView) convertView
                    .findViewById(R.id.select_unit_name);
            holder.answerView = (TextView) convertView
                    .findViewById(R.id.select_unit_answer);
            holder.questionNumView = (TextView) convertView
                    .findViewById(R.id.select_unit_nums);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.unit_time);
            holder.toastView = (TextView) convertView
                    .findViewById(R.id.unit_toast);
            holder.answerLayout = convertView.findViewById(R.id.view1);
            holder.questionLayout = convertView.findViewById(R.id.view2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Unit item = getItem(position);
        // The course name comes from the course held by the shared App instance, so every row
        // shows the same name whichever unit it holds.
        holder.courseNameView.setText(App.getInstance().course.getCourseName());
        holder.unitNameView.setText(item.getTitle().trim());
        //无成绩时隐藏成绩
        if (TextUtils.isEmpty(item.getScore())) {
            holder.answerLayout.setVisibility(View.GONE);
            holder.answerView.setVisibility(View.GONE);
        } else {
            // Both views are made visible again because a recycled row may have hidden them for an
            // earlier unit.
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.answerView.setVisibility(View.VISIBLE);
            holder.answerView.setText(item.getScore());
        }
        // TextUtils.equals accepts a null unitType, which takes the else branch. For "293" the row
        // shows the unit time and the toast view and hides the question count. For any other value
        // it shows the question count and hides the other two.
        if (TextUtils.equals("293", unitType)) {
            holder.timeView.setText(item.getUnittime());
            holder.timeView.setVisibility(View.VISIBLE);
            holder.questionNumView.setVisibility(View.GONE);
            holder.toastView.setVisibility(View.VISIBLE);
        } else {
            holder.questionNumView.setText(item.getQuestionnumber());
            holder.questionNumView.setVisibility(View.VISIBLE);
            holder.toastView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * holder
     *
     */
    class ViewHolder {
        private TextView courseNameView;
        private TextView unitNameView;
        private TextView answerView;
        private TextView questionNumView;
        private TextView timeView;
        private TextView toastView;
        private View answerLayout;
        private View questionLayout;

    }
}

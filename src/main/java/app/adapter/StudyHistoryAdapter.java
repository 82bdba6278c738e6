/*
 * Shows a question-bank study history in a list view, one record per row with module name, title,
 * modify time, time spent and an answered-over-total count. setData installs the records and a
 * mode string together and refreshes the view. getView reuses rows through a holder kept in each
 * row's tag. With mode "1" each row shows an accuracy arc and a percentage parsed from the record;
 * with any other mode an image takes that place.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.QuestionBankStudyHistoryData;
import com.prisavan.tools.arcView.PercentView;
import com.prisavan.view.MarqueeTextView;

import java.util.List;

public class StudyHistoryAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<QuestionBankStudyHistoryData.RecordListBean> records;
    public String mode; //为"1"时显示正确率，否则显示图片

    public StudyHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Records and mode are set in the same call, so getView always sees the mode that came with
     * the current records; getCount stays 0 while records is null.
     */
    public void setData(List<QuestionBankStudyHistoryData.RecordListBean> records, String mode) {
        this.records = records;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public QuestionBankStudyHistoryData.RecordListBean getItem(int position) {
        return records.get(position);
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HistoryViewHolder holder = null;
        // A fresh row inflates the layout and stores its looked-up views in a holder tag; a
        // recycled row takes the holder back from its tag.
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.adapter_question_bank_study_history, null);
            holder.moduleTitle = convertView.findViewById(R.id.id_module_title);
            holder.modifyTime = convertView.findViewById(R.id.id_tv_rl);
            holder.wasteTime = convertView.findViewById(R.id.id_time);
            holder.numberText = convertView.findViewById(R.id.id_tv_number);
            holder.accuracyText = convertView.findViewById(R.id.id_tv_acc);
            holder.titleText = convertView.findViewById(R.id.id_title);
            holder.bgImage = convertView.findViewById(R.id.id_image_et);
            holder.accuracyLayout = convertView.findViewById(R.id.id_rl);
            holder.accuracyArc = convertView.findViewById(R.id.id_arc);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        holder.moduleTitle.setText(records.get(position).getModuleName());
        // Ten tab characters are put before the title text.
        holder.titleText.setText("\t\t\t\t\t\t\t\t\t\t" + records.get(position).getTitle());
        holder.modifyTime.setText(records.get(position).getModifyTime());
        holder.wasteTime.setText(records.get(position).getWasteTime());
        // For example, 12 answered out of 20 gives "12/20".
        String numberText = records.get(position).getAnswerNum() + "/" + records.get(position).getTotalNum();
        holder.numberText.setText(numberText);
        if (mode.equals("1")) {
            holder.bgImage.setVisibility(View.GONE);
            holder.accuracyLayout.setVisibility(View.VISIBLE);
            // An empty or missing accuracy clears the arc and text, so a recycled row does not
            // show the previous record's value.
            if (records.get(position).getAccuracy() != null && !records.get(position).getAccuracy().isEmpty()) {
                // The last character is dropped before parsing, so an accuracy of "85.5%" becomes
                // "85.5"; the int cast then truncates it to 85, which drives both the arc and the
                // "85%" text.
                String pro = records.get(position).getAccuracy().substring(0, records.get(position).getAccuracy().length() - 1);
                int progress = (int) Float.parseFloat(pro);
                holder.accuracyArc.setData(context);
                holder.accuracyArc.animateTo(progress, 20);
                holder.accuracyText.setText(progress + "%");
            } else {
                holder.accuracyArc.setData(context);
                holder.accuracyArc.animateTo(0, 20);
                holder.accuracyText.setText("");
            }
        } else {
            // In any other mode the image shows and the accuracy block is hidden, leaving its arc
            // and text as they were.
            holder.bgImage.setVisibility(View.VISIBLE);
            holder.accuracyLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views looked up once per inflated row and kept in the row's tag for reuse.
     */
    public class HistoryViewHolder {
        public TextView moduleTitle; //模块名
        public TextView modifyTime; //做题时间
        public TextView wasteTime; //用时
        public TextView numberText; //做题进度
        public TextView accuracyText; //正确率
        public MarqueeTextView titleText; //题目标题
        public ImageView bgImage; //背景
        public RelativeLayout accuracyLayout; //正确率
        public PercentView accuracyArc;//正确率圆形进度条
    }
}

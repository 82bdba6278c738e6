/*
 * Lists special-practice chapters. Each row shows the chapter title, an accuracy figure and a
 * progress fraction, and a row tap is passed to an optional OnItemClickListener with its position.
 * The figures normally come from the practice item itself. When setAnalysisData has supplied a
 * list with an entry at the same position, that entry's figures are used instead, provided its
 * answer count does not exceed the chapter's question count. The two lists are matched by index
 * only, and both setters redraw the list.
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

import com.prisavan.bean.QuesBankSpecialPractice;
import com.prisavan.bean.ShuatiAnalysisData;

import java.util.ArrayList;

public class SpecialPracticeAdapter extends BaseAdapter {
    /**
     * The adapter owns this list, and setPractices copies the caller's items into it, so later
     * changes to the caller's list do not show until setPractices is called again.
     */
    public ArrayList<QuesBankSpecialPractice> practices = new ArrayList<QuesBankSpecialPractice>();
    public Context context;

    public void setPractices(ArrayList<QuesBankSpecialPractice> practices) {
        this.practices.clear();
        this.practices.addAll(practices);
        this.notifyDataSetChanged();
    }

    public ShuatiAnalysisData analysisData = null;

    public void setAnalysisData(ShuatiAnalysisData analysis) {
        this.analysisData = analysis;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return practices == null ? 0 : practices.size();
    }

    @Override
    public Object getItem(int i) {
        return practices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // The context is taken from the parent on every bind, because nothing else sets it, and
        // the resource lookups below read through it.
        context = viewGroup.getContext();
        SpecialPracticeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SpecialPracticeViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_quesbank_special_practice, viewGroup, false);
            viewHolder.joinIcon = convertView.findViewById(R.id.join_icon_iv);
            viewHolder.itemIcon = convertView.findViewById(R.id.item_icon_iv);
            viewHolder.container = convertView.findViewById(R.id.special_practice_cl);
            viewHolder.chapterName = convertView.findViewById(R.id.chapter_name_tv);
            viewHolder.correctRateText = convertView.findViewById(R.id.correct_rate_tv);
            viewHolder.progressRateText = convertView.findViewById(R.id.progress_rate_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpecialPracticeViewHolder) convertView.getTag();
        }

        QuesBankSpecialPractice quesBankSpecialPractice = practices.get(position);

        //初始化界面
        viewHolder.itemIcon.setBackground(context.getResources().getDrawable(R.mipmap.special_practice_item_icon));
        viewHolder.joinIcon.setBackground(context.getResources().getDrawable(R.mipmap.more_examin));
        viewHolder.chapterName.setText(quesBankSpecialPractice.getTitle());

        //条目点击监听
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) itemClickListener.onItemClick(view,position);
            }
        });

        //分析点击显示不同正确率和进度数据
        if (analysisData != null && analysisData.getList()!=null&&analysisData.getList().size()>0 && analysisData.getList().size()>position) {
            if (analysisData.getList().get(position).getAnswerNum() > quesBankSpecialPractice.getUnitQuestionNum()) {
                String toBrushNum = quesBankSpecialPractice.getUnitStudyNum() + "/" + quesBankSpecialPractice.getUnitQuestionNum();
                viewHolder.correctRateText.setText(quesBankSpecialPractice.getAccuracy() + "％");
                viewHolder.progressRateText.setText(toBrushNum);
            } else {
                String toBrushNum = String.valueOf(analysisData.getList().get(position).getAnswerNum()) + "/" + String.valueOf(quesBankSpecialPractice.getUnitQuestionNum());
                String correctRate = analysisData.getList().get(position).getAccuracy() + "%";

                viewHolder.progressRateText.setText(toBrushNum);
                viewHolder.correctRateText.setText(correctRate);
            }
        } else {
                viewHolder.correctRateText.setText(quesBankSpecialPractice.getAccuracy() + "％");
                viewHolder.progressRateText.setText(quesBankSpecialPractice.getUnitStudyNum() + "/" + quesBankSpecialPractice.getUnitQuestionNum());
        }
        return convertView;
    }

    public class SpecialPracticeViewHolder {
        //条目容器
        public RelativeLayout container;
        // 专项练习条目图标
        public ImageView itemIcon;
        //章节名称
        public TextView chapterName;
        //正确率
        public TextView correctRateText;
        //进度
        public TextView progressRateText;
        //参与数图标
        public ImageView joinIcon;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; until then row taps do nothing.
     */
    public OnItemClickListener itemClickListener = null;
}

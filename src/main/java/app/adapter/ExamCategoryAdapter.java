/*
 * Shows the exams of an ExamByCategory in a RecyclerView as rows with an icon and a short title. A
 * tap first stores the chosen exam on the host activity when that activity is a
 * SelectExaminTwoActivity. It then reports the exam's isShowUnit value to the listener set through
 * setItemClickListener. A long tap is also reported, and it is always consumed. Every read goes
 * through examCategory.getExamList() by adapter position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.CircleNetworkImage;

public class ExamCategoryAdapter extends RecyclerView.Adapter<ExamCategoryAdapter.ExamViewHolder> {

    public Context context;
    /**
     * The constructor replaces this default object with its argument.
     */
    public ExamByCategory examCategory = new ExamByCategory();
    public ExamItemListener itemClickListener;

    public ExamCategoryAdapter(ExamByCategory categories, Context context) {
        this.examCategory = categories;
        this.context = context;
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_list_examin_item_two, parent, false);
        return new ExamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        // The exam is looked up by position here and again in the click handlers, so the list must
        // keep the same order between bind and click.
        holder.nameText.setText(examCategory.getExamList().get(position).getShorttitle());
        holder.iconImage.setImageUrl(examCategory.getExamList().get(position).getIconurl(), App.imageLoader);
        // 点击事件
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored on the host activity before the listener runs, so the
                // listener can already read it.
                if (context instanceof SelectExaminTwoActivity) {
                    ((SelectExaminTwoActivity) context).item = examCategory.getExamList().get(position);
                }
                // The listener is optional; with none set, a tap only records the selection on the
                // activity.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, examCategory.getExamList().get(position).getIsShowUnit());
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v);
                }
                // Returning true consumes the long press, so no ordinary click follows it, even
                // when no listener is set.
                return true;
            }
        });
        // The tag gives the row's bound position to code that only has the view, such as the
        // listener callbacks.
        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the exam list, which must be non-null.
        return examCategory.getExamList().size();
    }

    public void setItemClickListener(ExamItemListener listener){
        this.itemClickListener = listener;
    }

    /**
     * 点击事件监听
     */
    public interface ExamItemListener {
        /**
         * isShow carries the exam's isShowUnit value unchanged.
         */
        public void onItemClick(View view, int isShow);
        void onItemLongClick(View view);
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public final CircleNetworkImage iconImage;
        public final TextView nameText;

        public ExamViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.examin_rv);
            nameText = itemView.findViewById(R.id.examin_tv);
            iconImage = itemView.findViewById(R.id.examin_iv);
        }

    }

}

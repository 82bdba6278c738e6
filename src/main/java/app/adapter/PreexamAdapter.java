/*
 * Binds PreexamQuestionsListContentData rows into a ListView using the
 * adapter_question_preexam_content layout, caching a ViewHolder in each row's tag. The type given
 * to the constructor selects what getView shows. Mode 1 fills the title, the study-people text and
 * the progress value. Mode 2 hides the progress bar, and mode 3 also hides the lock image and
 * makes the go image visible. The item list is held by reference, and a null list reports zero
 * rows.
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

import com.prisavan.bean.PreexamQuestionsListContentData;

import java.util.List;

/**
 * 预模考页adapter
 */
public class PreexamAdapter extends BaseAdapter {

    public List<PreexamQuestionsListContentData> items;

    public Context context;

    public LayoutInflater inflater;

    /**
     * Display mode read on every bind; values other than 1, 2 and 3 set no row content.
     */
    public int type;

    public PreexamAdapter(int type, List<PreexamQuestionsListContentData> items, Context context) {
        this.items = items;
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the XML root's layout params are not applied to the
            // row.
            convertView = inflater.inflate(R.layout.adapter_question_preexam_content, null);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.id_progress);
            holder.number = (TextView) convertView.findViewById(R.id.id_tv_number);
            holder.lock = (ImageView) convertView.findViewById(R.id.id_img_lock);
            holder.go = (ImageView) convertView.findViewById(R.id.id_img_go);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // While type is unchanged every row takes the same branch, so the visibility changes below
        // affect all rows alike.
        if (type == 1) {
            PreexamQuestionsListContentData temp = items.get(position);
            holder.title.setText(temp.getTitle());
            holder.progress.setProgress(temp.getPro());
            holder.number.setText(temp.getStudyPeople());
        } else if (type == 2) {
            holder.progress.setVisibility(View.GONE);
            holder.title.setText(items.get(position).getTitle());
            holder.number.setText(items.get(position).getStudyPeople());
        } else if (type == 3) {
            holder.progress.setVisibility(View.GONE);
            holder.title.setText(items.get(position).getTitle());
            holder.number.setText(items.get(position).getStudyPeople());
            holder.lock.setVisibility(View.GONE);
            holder.go.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public ProgressBar progress;
        public TextView number;
        public ImageView lock;
        public ImageView go;
    }
}

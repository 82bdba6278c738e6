/*
 * Binds a list of HighFrequencyListContentData rows into a ListView using the
 * adapter_question_bank_content layout. Each row caches a ViewHolder in its tag, so recycled rows
 * skip repeated findViewById lookups. The constructor fixes a type mode and the item list. In
 * every mode getView fills the title and number; mode 1 also sets the progress value, and modes 2
 * and 3 hide the progress bar and set the lock image's background. The list is held by reference,
 * so getCount reflects whatever the caller's list holds when the ListView asks.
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

import com.prisavan.bean.HighFrequencyListContentData;

import java.util.List;

/**
 * 高频考点页adapter
 */
public class HighFrequencyAdapter extends BaseAdapter {
    /**
     * Held as given, not copied; a null list reports zero rows through getCount.
     */
    public List<HighFrequencyListContentData> items;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Display mode read on every bind; values other than 1, 2 and 3 leave a row's content unset.
     */
    public int type;

    public HighFrequencyAdapter(int type, List<HighFrequencyListContentData> items, Context context) {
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
            // Inflated with a null parent, so layout params declared on the XML root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.adapter_question_bank_content, null);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.id_progress);
            holder.number = (TextView) convertView.findViewById(R.id.id_tv_number);
            holder.lock = (ImageView) convertView.findViewById(R.id.id_img_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (type == 1) {
            HighFrequencyListContentData temp = items.get(position);
            holder.title.setText(temp.getTitle());
            holder.progress.setProgress(temp.getPro());
            holder.number.setText(temp.getNumber());
        } else if (type == 2) {
            // In modes 2 and 3 every row runs the same steps, so the hidden bar and lock
            // background apply to all rows alike.
            holder.progress.setVisibility(View.GONE);
            holder.title.setText(items.get(position).getTitle());
            holder.number.setText(items.get(position).getNumber());
            holder.lock.setBackgroundResource(R.mipmap.more_examin);
        } else if (type == 3) {
            holder.progress.setVisibility(View.GONE);
            holder.title.setText(items.get(position).getTitle());
            holder.number.setText(items.get(position).getNumber());
            holder.lock.setBackgroundResource(R.mipmap.more_examin);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public ProgressBar progress;
        public TextView number;
        public ImageView lock;
    }
}

/*
 * Shows a list of tag strings as colored labels, each row one TextView from the tag layout. Tags
 * are supplied later through setTags, which swaps the list reference and triggers a redraw; until
 * then getCount reports zero. Rows are recycled through a TagViewHolder kept in the view tag, and
 * each label's background and text color are chosen by its row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import java.util.List;

public class DepositTagAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public List<String> tags;

    public DepositTagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than copying it, then notifies the widget so every row is
     * rebound.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise the holder cached with setTag
        // is reused.
        if(convertView == null){
            holder = new TagViewHolder();
            convertView = inflater.inflate(R.layout.adapter_deposit_tag_list,null);
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(holder);
        }else{
            holder = (TagViewHolder) convertView.getTag();
        }

        // Colors run blue, yellow, red for positions 0 to 2 and repeat for 3 to 5; a position of 6
        // or more matches no case and keeps the background and color the view already carries.
        switch (position){
            case 0:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_blue);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.g668FEA));
                break;
            case 1:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_yellow);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFDA046));
                break;
            case 2:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_red);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFF8076));
                break;
            case 3:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_blue);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.g668FEA));
                break;
            case 4:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_yellow);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFDA046));
                break;
            case 5:
                holder.tagView.setBackgroundResource(R.drawable.shape_bg_tag_red);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.gFF8076));
                break;
        }
        // Text is set after the styling for every position, including those the switch skips.
        holder.tagView.setText(tags.get(position));
        return convertView;
    }

    public class TagViewHolder{
        public TextView tagView;
    }
}

/*
 * Shows hot exam papers in a ListView, one row per paper with its title and, when positive, how
 * many people have done it. setPapers supplies the list, which is kept by reference. Until then
 * the adapter reports no rows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.HotPaper;

import java.util.List;

public class HotPaperAdapter extends BaseAdapter {

    private List<HotPaper> papers;

    public void setPapers(List<HotPaper> papers) {
        this.papers = papers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, the state before setPapers is first called, counts as empty, so getView and
        // getItem are not reached for it.
        if (papers != null) {
            return papers.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return papers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hot_examin_item, null, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.hot_papers_title_tv);
            holder.doneCountView = (TextView) convertView.findViewById(R.id.hot_papers_doit_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(papers.get(i).getTitle());
        // Zero or negative counts hide the line entirely; a count of 35 shows as 35人做过.
        if (papers.get(i).getStudyPeople() <= 0) {
            holder.doneCountView.setVisibility(View.GONE);
        } else {
            holder.doneCountView.setVisibility(View.VISIBLE);
            holder.doneCountView.setText(String.format("%s人做过", papers.get(i).getStudyPeople()));
        }

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView doneCountView;
    }
}

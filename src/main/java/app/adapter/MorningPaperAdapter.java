/*
 * ListView adapter in which each row is one morning paper: its title plus a nested ListView of the
 * paper's articles, filled by a MorningPaperAdapter3 built for that paper. The constructor keeps
 * the caller's list, and appendPapers adds later pages to that same list before refreshing. Taps
 * on a nested article show a short "OK" toast.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import app.ui.CustomToast;

import com.prisavan.bean.MorningPaper;

import java.util.ArrayList;
import java.util.List;

public class MorningPaperAdapter extends BaseAdapter {


    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so appendPapers changes the
     * caller's list object as well.
     */
    public List<MorningPaper.MorningPaperBean> papers = new ArrayList<>();
    public MorningPaperAdapter3 innerAdapter = null;

    public MorningPaperAdapter(Context context, List<MorningPaper.MorningPaperBean> papers) {
        this.papers.clear();
        this.context = context;
        this.papers = papers;
        notifyDataSetChanged();
    }

    public void appendPapers(List<MorningPaper.MorningPaperBean> papers) {
        this.papers.addAll(papers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if (papers == null) return 0;
        else if (papers.size() <= 0) return 0;
        else return papers.size();
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaperViewHolder holder;
        if (convertView == null) {
            holder = new PaperViewHolder();
            // The row is inflated with a null parent. Its holder goes into the tag so recycled
            // rows skip the view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_morning_paper, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.paper_time_title);
            holder.listView = (ListView) convertView.findViewById(R.id.item_paper_list);
            convertView.setTag(holder);
        } else {
            holder = (PaperViewHolder) convertView.getTag();
        }
        holder.titleView.setText(papers.get(position).getTitle());
        //设置文章列表
        innerAdapter = new MorningPaperAdapter3(context, papers.get(position));
        innerAdapter.notifyDataSetChanged();
        holder.listView.setAdapter(innerAdapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomToast.makeToast(context, "OK", Toast.LENGTH_SHORT).show();
            }
        });
        // The inner adapter gets an empty listener, so whatever it reports is ignored.
        innerAdapter.setListener(() -> {
        });


        return convertView;

    }

    public class PaperViewHolder {
        public TextView titleView;
        public ListView listView;
    }


}

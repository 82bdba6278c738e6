/*
 * Shows the sections of one morning paper: each row has a label and the titles of its entries
 * joined by newlines. setData stores the paper and its section list together and redraws, and
 * getCount treats a null list as empty. Every row tap opens MorningDetailsActivity for the paper's
 * id, whichever row was tapped.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.MorningDetailsActivity;
import com.prisavan.bean.MainPaperBean;

import java.util.List;

public class MorningPaperAdapter2 extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public MainPaperBean.MorningPaper morningPaper;
    public List<MainPaperBean.MorningPaper.MorningList> morningLists;

    public MorningPaperAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The extras come from the stored paper alone, with listIndex fixed at 1, so the same details
     * open from any row.
     */
    private void openDetails(View v) {
        Intent it = new Intent(context, MorningDetailsActivity.class);
        it.putExtra("id", morningPaper.getId());
        it.putExtra("listIndex", 1);
        context.startActivity(it);
    }

    /**
     * The paper supplies the id for clicks and the list supplies the rows; they are kept in step
     * only by passing both here together.
     */
    public void setData(MainPaperBean.MorningPaper morningPaper, List<MainPaperBean.MorningPaper.MorningList> morningList) {
        this.morningLists = morningList;
        this.morningPaper = morningPaper;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        MorningPaperViewHolder holder;
        if (view == null) {
            // Inflated only when no recycled view is passed; the holder in the tag spares the
            // lookups on later binds.
            v = inflater.inflate(R.layout.adapter_main_morning_paper, null);
            holder = new MorningPaperViewHolder();
            holder.labelTv = v.findViewById(R.id.tv_label);
            holder.titleTv = v.findViewById(R.id.tv_title);
            v.setTag(holder);
        } else {
            v = view;
            holder = (MorningPaperViewHolder) v.getTag();
        }
        // A null label clears the text left in a recycled row.
        if (morningLists.get(i).getLabel() != null) {
            holder.labelTv.setText(morningLists.get(i).getLabel());
        } else {
            holder.labelTv.setText("");
        }
        List<MainPaperBean.MorningPaper.MorningList.LabelList> labelLists = morningLists.get(i).getList();
        StringBuilder titles = new StringBuilder();
        if (morningLists.get(i).getList() != null) {
            // Each entry's title goes on its own line. An empty or null list clears the old text.
            for (int j = 0; j < labelLists.size(); j++) {
                // Example: titles "A", null, "B" give "A\nB"; the separator goes in only before a
                // second non-null title, so no blank line or trailing newline appears.
                if (labelLists.get(j).getTitle() == null) {
                    continue;
                }
                if (titles.length() > 0) {
                    titles.append('\n');
                }
                titles.append(labelLists.get(j).getTitle());
            }
        }
        holder.titleTv.setText(titles);

        // Replaced on each bind; the lambda receives the clicked row as its argument.
        v.setOnClickListener(v1 -> {
            openDetails(v1);
        });
        return v;
    }

    @Override
    public int getCount() {
        // A null list before setData counts as empty.
        return morningLists == null ? 0 : morningLists.size();
    }

    @Override
    public Object getItem(int i) {
        return morningLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class MorningPaperViewHolder {

        public TextView labelTv, titleTv;
    }

}

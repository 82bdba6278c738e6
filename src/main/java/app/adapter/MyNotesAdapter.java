/*
 * Lists note topics in a ListView, each with a title and a count suffixed "道". Data arrives
 * through setNotesList, which replaces the list and refreshes the view; before that call the
 * adapter reports no rows. Rows are recycled through a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MyNotesData;

import java.util.List;

public class MyNotesAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<MyNotesData.NotesListBean> notesList;

    /**
     * The inflater is fetched once here, so getView does not look it up for each row.
     */
    public MyNotesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setNotesList(List<MyNotesData.NotesListBean> notesList) {
        this.notesList = notesList;
        // Notifying after the swap makes the ListView ask getCount again and rebind the visible
        // rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until setNotesList is called, and that counts as empty.
        return notesList == null ? 0 : notesList.size();
    }

    @Override
    public Object getItem(int position) {
        return notesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotesViewHolder mHolder;
        if (convertView == null) {
            mHolder = new NotesViewHolder();
            convertView = inflater.inflate(R.layout.adapter_my_notes, null);
            mHolder.titleText = convertView.findViewById(R.id.topic_title_tv);
            mHolder.finishedNumText = convertView.findViewById(R.id.finsh_num_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (NotesViewHolder) convertView.getTag();
        }
        //处理数据
        mHolder.titleText.setText(notesList.get(position).getTitle());
        // The number is joined as text, so 12 becomes "12道".
        mHolder.finishedNumText.setText(notesList.get(position).getNum() + "道");
        return convertView;
    }


    public class NotesViewHolder {
        public TextView titleText;
        public TextView finishedNumText;
    }
}

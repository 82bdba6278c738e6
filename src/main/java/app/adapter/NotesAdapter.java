/*
 * Shows study notes as a vertical timeline in a ListView, each row with a time, content, a details
 * text and connector lines above and below. addNotes inserts each new batch at index 0 and
 * redraws, so the newest batch comes first and the positions of earlier notes shift down. Taps on
 * the details text go to an optional OnNoteClickListener along with the note and its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.NotesDataBean;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends BaseAdapter {

    public List<NotesDataBean> notes = new ArrayList<>();

    public Context context;
    public OnNoteClickListener listener = null;

    /**
     * 添加笔记数据的方法
     */
    public void addNotes(Context context, List<NotesDataBean> noteList) {
        this.context = context;
        // Inserting at the front keeps the batch's own order; a null noteList would throw.
        notes.addAll(0, noteList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int i) {
        return notes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        NoteViewHolder holder;
        if (view == null) {
            holder = new NoteViewHolder();

            // Inflated against the parent but not attached, so the parent's layout params apply to
            // the row.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_study_notes,viewGroup,false);
            holder.topLine = view.findViewById(R.id.study_notes_lineview_top);

            holder.bottomLine = view.findViewById(R.id.study_notes_lineview_bottom);
            holder.timeView = (TextView) view.findViewById(R.id.study_notes_time_tv);
            holder.detailsView = (TextView) view.findViewById(R.id.study_notes_details_tv);
            holder.contentView = (TextView) view.findViewById(R.id.study_notes_content_tv);
            view.setTag(holder);
        } else {
            holder = (NoteViewHolder) view.getTag();
        }

        NotesDataBean noteData = notes.get(position);

            // The line below is hidden on the last row and the line above on the first. With three
            // notes, row 0 hides its top, row 2 hides its bottom and row 1 shows both; a single
            // note hides both.
            if (position == notes.size() -1){
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            if (position == 0){
                holder.topLine.setVisibility(View.INVISIBLE);
            }else {
                holder.topLine.setVisibility(View.VISIBLE);
            }

        holder.contentView.setText(noteData.getContent());
        holder.timeView.setText(noteData.getUpdateTime());
        // The listener is set again on each bind so it carries this row's note and position.
        holder.detailsView.setOnClickListener(v -> onNoteClicked(noteData, position, v));

        return view;
    }


    private void onNoteClicked(NotesDataBean noteData, int position, View v) {
        if (listener != null){
            listener.onNoteClick(noteData, position);
        }
    }


    public void setOnNoteClickListener(OnNoteClickListener onNoteClickListener){
        this.listener = onNoteClickListener;
    }

    public interface OnNoteClickListener {
        void onNoteClick(NotesDataBean noteData, int position);
    }

    public class NoteViewHolder {
        public View topLine, bottomLine;
        public TextView timeView, detailsView, contentView;
    }
}

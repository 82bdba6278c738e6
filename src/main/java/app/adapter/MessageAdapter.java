/*
 * Shows count rows in the platform multiple-choice row layout without setting any text. Each row's
 * checked state is read from the checked array. The check mark drawable appears only while
 * editMode is true. The screen changes editMode or entries of checked, then calls
 * notifyDataSetChanged to redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of the other version's message list: count rows, each with a check mark the screen's edit
 * mode shows, kept in checked for select-all and delete.
 */
public class MessageAdapter extends BaseAdapter {

    public boolean editMode;
    /**
     * Sized once to count, which is final, so index i always belongs to position i and the list
     * can never grow.
     */
    public boolean[] checked;
    private final Context context;
    private final int count;

    public MessageAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
        this.checked = new boolean[count];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's check flag, autoboxed to Boolean, since the rows carry no other data.
        return checked[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView row = (CheckedTextView) convertView;
        row.setChecked(checked[position]);
        // Outside edit mode, 0 removes the check mark entirely. In edit mode the on or off
        // drawable is chosen to match the setChecked state above.
        row.setCheckMarkDrawable(!editMode ? 0
                : checked[position] ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        return row;
    }
}

/*
 * Inflates pop_drop_more and fills its ListView through TitleAdapter. A tap stores the position in
 * selectedIndex and passes it to the listener; with no listener the popup just closes. Touches
 * that reach the content view itself close it when the finger lifts. showAsDropDown sets the
 * height so the popup runs from the anchor's bottom to the bottom of the display.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;

import java.util.List;

/**
 * Drop-down under the shop tab's header listing the course titles of the tabs; picking one reports
 * its position to the listener.
 */
public class CoursePopupWindow extends PopupWindow {
    public List<String> titles;
    /**
     * TitleAdapter reads this every time it binds a row, so row colours follow it on the next
     * redraw.
     */
    public int selectedIndex;
    public OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public CoursePopupWindow(List<String> titles, Context context, int selectedIndex) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.pop_drop_more, null, false);
        setContentView(contentView);
        this.titles = titles;
        this.selectedIndex = selectedIndex;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // This MATCH_PARENT height holds only until showAsDropDown replaces it with the space
        // below the anchor.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) contentView.findViewById(R.id.home_list_drop_more);
        listView.setAdapter(new TitleAdapter(context, titles));
        setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_drop_bg));
        setFocusable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                // Consuming every event, including ACTION_DOWN, lets the content view receive the
                // ACTION_UP that dismisses the popup.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoursePopupWindow.this.selectedIndex = position;
                // When a listener is set, the popup stays open here, so the listener must call
                // dismiss if it wants the popup closed.
                if (listener != null) {
                    listener.onItemSelected(position);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View parent) {
        Rect r = new Rect();
        parent.getGlobalVisibleRect(r);
        DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
        // With a display 1920 px tall and an anchor whose visible bottom is at 300, the popup is
        // 1620 px tall and fills the rest of the screen.
        setHeight(metrics.heightPixels - r.bottom);
        super.showAsDropDown(parent);
    }

    public class TitleAdapter extends ArrayAdapter<String> {

        public TitleAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, which is what the
            // ViewHolder lint suppression covers.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
            TextView title = (TextView) view.findViewById(R.id.home_item_text_drop);
            // The row at selectedIndex is drawn in g333333 and every other row in gb5b5b5.
            title.setTextColor(getContext().getResources().getColor(position == selectedIndex ? R.color.g333333 : R.color.gb5b5b5));
            title.setText(getItem(position));
            return view;
        }
    }
}

/*
 * Shows the exams as a list in a full-size, focusable popup. Tapping one writes it to the static
 * MainAct.currentExam, asks the activity's class fragment to reload when that fragment exists, and
 * closes the popup. The adapter reads the same static field to colour the current exam's row, so
 * the highlight follows whichever exam was chosen last.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.bean.Exam;

import java.util.List;

import cn.talnono.R;
import cn.talnono.main.MainAct;

/**
 * The class tab's exam switch: drops the exam list below the title; picking an exam makes it the current exam
 * and reloads the class tab's courses for it (ClassFragment.refreshCourses). Written from its caller
 * (ClassFragment), as the live tab's DropMorePopup.
 */
public class ExamPopupWindow extends PopupWindow {
    private final MainAct activity;

    public ExamPopupWindow(MainAct act, List<Exam> exams) {
        // The final true makes the popup focusable. Width and height fill the parent, and
        // showAsDropDown trims the height on newer releases.
        super(LayoutInflater.from(act).inflate(R.layout.pop_drop_more, null, false),
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        activity = act;
        ListView listView = (ListView) getContentView().findViewById(R.id.home_list_drop_more);
        listView.setAdapter(new ExamAdapter(act, exams));
        setBackgroundDrawable(act.getResources().getDrawable(R.color.pop_drop_bg));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so it is one of the exams passed to the
                // constructor.
                MainAct.currentExam = (Exam) parent.getItemAtPosition(position);
                if (activity.classFragment != null) {
                    activity.classFragment.refreshCourses();
                }
                dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        // A MATCH_PARENT drop-down covers the whole screen on API 24+: it is limited to the space below the anchor.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The height is the screen height below the anchor's visible bottom edge. On a
            // 1920-pixel screen with the anchor ending at 300, the popup is 1620 pixels tall.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

    private static class ExamAdapter extends ArrayAdapter<Exam> {
        ExamAdapter(Context context, List<Exam> exams) {
            // Resource id 0 is never inflated, because the overridden getView builds its own rows.
            super(context, 0, exams);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, parent, false);
            }
            Exam exam = getItem(position);
            TextView text = (TextView) view.findViewById(R.id.home_item_text_drop);
            text.setText(exam.getTitle());
            // Rows are recycled, so the colour is set on every call. Exams match by id, and no row
            // is highlighted while no exam is current.
            boolean current = MainAct.currentExam != null && TextUtils.equals(exam.getId(), MainAct.currentExam.getId());
            text.setTextColor(getContext().getResources().getColor(current ? R.color.g333333 : R.color.gb5b5b5));
            return view;
        }
    }
}

/*
 * Shows a full-screen drop-down list of the exams held in LiveFragment.exams, with the exam that
 * the live fragment currently has selected drawn in a darker colour. Picking a row writes that
 * exam into the activity's liveFragment, resets its two found flags to 0, calls refresh, and then
 * dismisses the popup. An ACTION_UP that reaches the root content view also dismisses it. On API
 * 24 and later the height is trimmed so the popup fills only the space below its anchor.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.Exam;
import cn.talnono.main.LiveFragment;
import cn.talnono.main.MainAct;

import java.util.List;

public class DropMorePopup extends PopupWindow {
    private DropExamAdapter adapter;
    private MainAct activity;
    public Exam selectedExam;

    public DropMorePopup(MainAct act) {
        final View mMenuView = LayoutInflater.from(act).inflate(R.layout.pop_drop_more, null, false);
        setContentView(mMenuView);
        activity = act;
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) mMenuView.findViewById(R.id.home_list_drop_more);
        // With no exams the constructor returns early. The list then has no adapter, and the
        // background, focus and touch listeners set below are never applied.
        if (LiveFragment.exams == null || LiveFragment.exams.size() < 1) {
            return;
        }
        adapter = new DropExamAdapter(act, 0, LiveFragment.exams);
        listView.setAdapter(adapter);

        setBackgroundDrawable(act.getResources().getDrawable(R.color.pop_drop_bg));
        setFocusable(true);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout_window).getBottom();
                float y = event.getY();
                // Dismisses on any ACTION_UP that reaches the root view, wherever it lands.
                // Returning true consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Exam exam = (Exam) (parent.getItemAtPosition(position));
                selectExam(exam);
                dismiss();// 选择后隐藏
            }
        });
    }

    private void selectExam(Exam exam) {
        // The exam and both flags are written before refresh runs, so refresh sees the new values.
        activity.liveFragment.selectedExam = exam;
        activity.liveFragment.liveFoundFlag = 0;
        activity.liveFragment.vipFoundFlag = 0;
        activity.liveFragment.refresh();
    }

    @Override
    public void showAsDropDown(View parent) {
        // From API 24 the MATCH_PARENT height is replaced by the distance from the anchor's
        // visible bottom to the bottom of the display. For example, a 1920-pixel-high display with
        // the anchor ending at y=300 gives a height of 1620.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(parent);
    }

    public class DropExamAdapter extends ArrayAdapter<Exam> {

        public DropExamAdapter(Context context, int textViewResourceId,
                               List<Exam> list) {
            super(context, textViewResourceId, list);
        }

        /**
         * Inflates a new row for every position without reusing convertView. A row is greyed
         * unless its exam id matches the selected exam's id, in which case it gets the darker
         * colour. TextUtils.equals treats two null ids as equal.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Exam exam = getItem(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
            RelativeLayout dropRelativielayout = (RelativeLayout) view.findViewById(R.id.drop_relativielayout);
            TextView tv = (TextView) view.findViewById(R.id.home_item_text_drop);
            if (activity.liveFragment.selectedExam == null || !TextUtils.equals(exam.getId(), activity.liveFragment.selectedExam.getId())) {
                tv.setTextColor(activity.getResources().getColor(R.color.gb5b5b5));
            } else {
                tv.setTextColor(activity.getResources().getColor(R.color.g333333));
            }
            tv.setText(exam.getTitle());
            return view;
        }
    }

}

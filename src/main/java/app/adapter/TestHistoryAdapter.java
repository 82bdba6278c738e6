/*
 * Lists past tests in a ListView and reports redo and report taps to an OnTestActionListener by
 * row position. setTests swaps in the caller's list and redraws. getView reuses rows through a
 * holder kept in the view tag, blanks empty titles and times, and labels the first button by the
 * test's state. Taps do nothing while no listener is set.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.TestBean;

import java.io.Serializable;
import java.util.List;

/**
 * 历史测试记录Adapter
 */

public class TestHistoryAdapter extends BaseAdapter {

    public Context context;
    /**
     * Kept by reference from setTests, and null until then, which getCount treats as an empty
     * list.
     */
    public List<TestBean> tests;
    public TestHistoryAdapter.OnTestActionListener listener;

    public TestHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setTests(List<TestBean> tests) {
        this.tests = tests;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tests != null ? tests.size() : 0;
    }

    @Override
    public TestBean getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TestHistoryAdapter.
                TestHistoryViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_test_history_list_item, parent, false);
            holder = new TestHistoryAdapter.TestHistoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TestHistoryAdapter.TestHistoryViewHolder) convertView.getTag();
        }
        TestBean test = getItem(position);
        // Empty titles and times clear the text, so a recycled row never keeps the previous
        // test's title or time.
        if(!TextUtils.isEmpty(test.getTitle())) {
            TestHistoryViewHolder.getNameText(holder).setText(test.getTitle());
        } else {
            TestHistoryViewHolder.getNameText(holder).setText("");
        }
        if(!TextUtils.isEmpty(test.getAddTime())) {
            TestHistoryViewHolder.getTimeText(holder).setText(test.getAddTime());
        } else {
            TestHistoryViewHolder.getTimeText(holder).setText("");
        }
        // Listeners are rebound on each bind so a recycled row reports its current position, not
        // the one it was inflated for.
        TestHistoryViewHolder.getRedoButton(holder).setOnClickListener(v -> dispatchRedo(position, v));
        TestHistoryViewHolder.getReportButton(holder).setOnClickListener(v -> dispatchReport(position, v));

        // State "1" labels the first button 重做 and shows the report button. Any other state labels
        // it 练习 and hides the report button. getState must be non-null.
        if(test.getState().equals("1")) {
            TestHistoryViewHolder.getRedoButton(holder).setText("重做");
            TestHistoryViewHolder.getReportButton(holder).setVisibility(View.VISIBLE);
        } else {
            TestHistoryViewHolder.getRedoButton(holder).setText("练习");
            TestHistoryViewHolder.getReportButton(holder).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds a row's four views, looked up once per inflated row.
     */
    public static class TestHistoryViewHolder implements Serializable {

        public TextView nameText;
        public TextView timeText;
        public TextView redoButton;
        public TextView reportButton;

        public TestHistoryViewHolder(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.name);
            timeText = (TextView) itemView.findViewById(R.id.time);
            redoButton = (TextView) itemView.findViewById(R.id.redo_btn);
            reportButton = (TextView) itemView.findViewById(R.id.report_btn);
        }

        public static TextView getNameText(TestHistoryViewHolder holder) {
            return holder.nameText;
        }

        public static TextView getTimeText(TestHistoryViewHolder holder) {
            return holder.timeText;
        }

        public static TextView getRedoButton(TestHistoryViewHolder holder) {
            return holder.redoButton;
        }

        public static TextView getReportButton(TestHistoryViewHolder holder) {
            return holder.reportButton;
        }
    }

    public void setOnTestActionListener(TestHistoryAdapter.OnTestActionListener listener_) {
        listener = listener_;
    }

    /**
     * Only the position reaches the listener, and the tapped view is dropped.
     */
    private void dispatchRedo(int position, View view) {
        if(listener != null)
            listener.onRedoClick(position);
    }

    private void dispatchReport(int position, View view) {
        if(listener != null)
            listener.onReportClick(position);
    }

    public interface OnTestActionListener {
        void onRedoClick(int position);
        void onReportClick(int position);
    }
}

/*
 * Badge that inflates its layout into itself and shows a running count in a text view, hidden
 * until add2 first adds to it. add2 accumulates into count and caps the shown text, while reset
 * zeroes the count and hides the badge again.
 */
package cn.talnono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

/**
 * 菜单栏的小圆点
 */
public class BottomBar extends RelativeLayout {
    private Context context;
    private TextView numView;
    private int count = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.bottom_bar_view, this, true);
        numView = (TextView) view.findViewById(R.id.bar_num);
        numView.setVisibility(GONE);
    }

    /**
     * Rejects negative n with a checked Exception; an n of 0 still makes the badge visible.
     */
    public void add2(int n) throws Exception {
        if (n < 0) {
            throw new Exception(BottomBar.class.getSimpleName() + " add(int n).The param must be a positive num");
        }
        numView.setVisibility(VISIBLE);
        count += n;
        if (count < 100) {
            numView.setText(count + "");
        } else {
            // From 100 up only 99+ is shown, while count keeps its full value.
            numView.setText("99+");
        }
    }

    /**
     * The old number stays in the hidden text view until the next add2 overwrites it.
     */
    public void reset() {
        this.count = 0;
        numView.setVisibility(GONE);
    }
}

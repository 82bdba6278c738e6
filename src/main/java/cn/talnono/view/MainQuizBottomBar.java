/*
 * Bottom bar item inflated from main_quiz_bottom_bar_view into itself, with a count label that
 * stays hidden until addCount first runs and is hidden again by reset.
 */
package cn.talnono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

/**
 * 主页下方的条
 */
public class MainQuizBottomBar extends RelativeLayout{

    private Context context;

    private TextView countText;
    private ImageView icon;

    private int count = 0;

    public MainQuizBottomBar(Context context) {
        this(context, null);
    }

    public MainQuizBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainQuizBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.main_quiz_bottom_bar_view, this, true);
        countText = (TextView) root.findViewById(R.id.bar_num);
        icon = (ImageView) root.findViewById(R.id.bar_iv);

        countText.setVisibility(GONE);
    }

    /**
     * A negative n throws, while zero is accepted and still shows the label. The running total is
     * shown as is below 100 and as "99+" from 100 upward, so 98 plus 5 shows "99+".
     */
    public void addCount(int n) throws Exception {
        if (n < 0) {
            throw new Exception(PoseBottomBar.class.getSimpleName() + " add(int n).The param must be a positive num");
        }
        countText.setVisibility(VISIBLE);
        this.count += n;
        if (count < 100) {
            countText.setText(count + "");
        } else {
            countText.setText("99+");
        }
    }

    /**
     * Only the total and the visibility are reset. The old text stays in the label until the next
     * addCount replaces it.
     */
    public void reset( ) {
        count = 0;
        countText.setVisibility(GONE);
    }
}

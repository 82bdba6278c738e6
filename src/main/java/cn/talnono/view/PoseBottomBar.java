/*
 * Bottom bar item inflated from pose_bottom_bar_view, holding a Volley NetworkImageView icon and a
 * count badge that stays hidden until addCount runs. The icon comes either from a URL through the
 * shared App.imageLoader or from a drawable resource, and reset hides the badge again.
 */
package cn.talnono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 主页下方的条
 */
public class PoseBottomBar extends RelativeLayout{

    private Context context;

    private TextView countText;
    private NetworkImageView image;

    private int count = 0;

    public PoseBottomBar(Context context) {
        this(context, null);
    }

    public PoseBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoseBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pose_bottom_bar_view, this, true);
        countText = (TextView) root.findViewById(R.id.bar_num);
        image = (NetworkImageView) root.findViewById(R.id.bar_iv);

        countText.setVisibility(GONE);
    }

    /**
     * Fetching and caching are left to the NetworkImageView and the shared loader.
     */
    public void setURL(String url) {
         image.setImageUrl(url, App.imageLoader);
    }

    /**
     * Sets the view's background, not its image, so an image loaded from a URL draws on top of it.
     */
    public void setSrc(int src) {
        image.setBackgroundResource(src);
    }

    /**
     * A negative n throws, while 0 still reveals the badge. Totals of 100 or more show "99+".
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

    public void reset( ) {
        count = 0;
        countText.setVisibility(GONE);
    }
}

package cn.talnono.zhanshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talnono.R;

import com.gensee.media.VODPlayer;

/**
 * Control bar of the ZhanShi recording player: title, play/pause button, elapsed time, seek bar and total time.
 * The screen drives it: it sets the bar's range to the length (ms), moves it with the position and swaps the button's
 * icon; {@link #currentState} is 0 while playing and 1 while paused.
 */
public class ZhanshiListeningTestMediaController extends LinearLayout {
    public ImageView pauseButton;
    public SeekBar seekBar;
    public TextView nowTimeText, allTimeText;
    private TextView titleText;
    /** 0 playing, 1 paused */
    public int currentState = 0;
    /** length of the recording, ms */
    public int duration;
    /** last position the bar was moved to, ms */
    public int seekPosition;
    private VODPlayer player;

    public ZhanshiListeningTestMediaController(Context context) {
        super(context);
        initView(context);
    }

    public ZhanshiListeningTestMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        addView(titleText);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        pauseButton = new ImageView(context);
        pauseButton.setId(R.id.pauseresumeplay);
        pauseButton.setImageResource(R.drawable.zhanshi_icon_play);
        bar.addView(pauseButton);
        nowTimeText = new TextView(context);
        nowTimeText.setText("00:00:00");
        bar.addView(nowTimeText);
        seekBar = new SeekBar(context);
        bar.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        allTimeText = new TextView(context);
        allTimeText.setText("00:00:00");
        bar.addView(allTimeText);
        addView(bar);
    }

    public void setPlayer(VODPlayer player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}

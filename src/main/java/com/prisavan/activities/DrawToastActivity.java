/*
 * Shows the result of a draw as the panel chosen by the toasttype extra. "1" and "3" show a loss
 * message, "4" shows a loss message with a details button, and "2" shows the won prize's title and
 * image. The bean and prize index from the intent supply the texts. Every button goes back; the
 * details and use-now buttons first write 1 to the showdrawlist preference, while showing a win
 * writes 2.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.DrawDetailBean;

import cn.talnono.R;
import app.util.PrefsStore;
import com.bumptech.glide.Glide;

public class DrawToastActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * With a value outside "1" to "4", this code changes no panel's visibility.
     */
    public String toastType;
    public String liveId;
    public DrawDetailBean drawDetail;
    public View loseLayout, detailLayout, winningLayout;
    public TextView message1, message2, message3;
    public SharedPreferences.Editor prefsEditor;
    public ImageView winningImage;
    public PrefsStore prefs;
    public int prizeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw_toast);
        {   //窗口宽度铺满屏幕
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = display.getWidth();
            // Gravity.FILL (FILL_HORIZONTAL | FILL_VERTICAL) makes the window fill the screen
            // instead of centring.
            p.gravity = Gravity.FILL;
            getWindow().setAttributes(p);
        }

        // The editor is taken once here and reused by every write below.
        prefs = new PrefsStore(context, null, 0);
        prefsEditor = prefs.edit();

        readIntent(getIntent());
        setupViews();

        // Only the winning panel can be dismissed by a touch outside the window.
        if (TextUtils.equals("2", toastType)) {
            setFinishOnTouchOutside(true);
        }
    }

    public final void readIntent(Intent in) {
        toastType = in.getStringExtra("toasttype");
        liveId = in.getStringExtra("liveId");
        // Null when the sender passes no bean, as DrawActivity does for type "1"; the type-1
        // branch is the only one that never reads it.
        drawDetail = (DrawDetailBean) in.getSerializableExtra("drawdetailbean");
        // Falls back to 0, the first prize, if the extra is missing.
        prizeIndex = in.getIntExtra("index", 0);
    }

    public final void setupViews() {
        findViewById(R.id.close_iv_losing_lottery_layout).setOnClickListener(this);
        loseLayout = findViewById(R.id.losing_lottery_layout);
        message1 = (TextView) findViewById(R.id.toast_message1);
        detailLayout = findViewById(R.id.losing_lottery_detail_layout);
        message2 = (TextView) findViewById(R.id.toast_message2);
        findViewById(R.id.detailbtn).setOnClickListener(this);
        winningLayout = findViewById(R.id.winning_layout);
        winningImage = (ImageView) findViewById(R.id.winning_iv);
        message3 = (TextView) findViewById(R.id.toast_message3);
        findViewById(R.id.use_now_btn).setOnClickListener(this);

        // Each branch reveals only the panels it needs; any panel it does not touch keeps its
        // visibility from the layout.
        if (TextUtils.equals("1", toastType)) {
            loseLayout.setVisibility(View.VISIBLE);
            message1.setVisibility(View.VISIBLE);
            message1.setText("您没有本次活动的抽奖资格;\n如有疑问，请联系您的班主任");
        } else if (TextUtils.equals("2", toastType)) {
            // Writes 2 as soon as a win is shown; the buttons below overwrite it with 1.
            prefsEditor.putInt("showdrawlist", 2);
            prefsEditor.apply();
            winningLayout.setVisibility(View.VISIBLE);
            // prizeIndex must be a valid position in the prize list of the passed bean.
            message3.setText(drawDetail.getPrizeList().get(prizeIndex).getTitle());
            Glide.with(context)
                    .load(drawDetail.getPrizeList().get(prizeIndex).getImg()).into(winningImage);
        } else if (TextUtils.equals("3", toastType)) {
            loseLayout.setVisibility(View.VISIBLE);
            message1.setVisibility(View.VISIBLE);
            // Each full-width comma in the notice starts a new line.
            message1.setText(drawDetail.getFailedPrizeNotice().replace("，", "\n"));
        } else if (TextUtils.equals("4", toastType)) {
            loseLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            message2.setText(drawDetail.getFailedPrizeNotice().replace("，", "\n"));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv_losing_lottery_layout) {
            //取消
            onBackPressed();
        } else if (id == R.id.detailbtn) {
            //查看详情
            prefsEditor.putInt("showdrawlist", 1);
            prefsEditor.apply();
            onBackPressed();
        } else if (id == R.id.use_now_btn) {
            //立即使用
            prefsEditor.putInt("showdrawlist", 1);
            prefsEditor.apply();
            onBackPressed();
        }
    }

}

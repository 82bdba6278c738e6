/*
 * Full-width, centred screen that DrawActivity opens when no draws remain; its close button goes
 * back.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.talnono.R;

public class DrawNoTimesActivity extends BaseApiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw_notimes);
        {   //窗口宽度铺满屏幕并居中
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = display.getWidth();
            p.gravity = Gravity.CENTER;
            getWindow().setAttributes(p);
        }

        // Close uses onBackPressed, the same exit as the system back key.
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

/*
 * Shows labelled values as bars in a StudentAnalysisHistogram and pops up the value of a tapped
 * bar. The constructor stores the context, labels, values and a yTitle code before any view
 * exists, and onCreateView passes them to the chart and registers a click listener. Each bar click
 * calls showPopup, which places a HistogramPopup above the bar using the popup's pre-measured
 * size, and schedules a dismiss after three seconds. getUnitText maps the yTitle code to the unit
 * appended to the value.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;

import cn.talnono.view.StudentAnalysisHistogram;

import app.util.AppUtils;

/**
 * 学员分析统计Fragment
 */
@SuppressLint("ValidFragment")
public class HistoGramFragment extends BaseFragmentNew {

    public StudentAnalysisHistogram histogram;
    /**
     * labels and values are parallel arrays; the chart's bar count is taken from labels.length.
     */
    public String[] labels;
    public float[] values;
    public HistogramPopup popup;
    public Thread thread;
    /**
     * Passed to the chart as its y-title code; getUnitText maps 1, 10 and 100 to hours, percent
     * and the 道 unit.
     */
    public int yTitle;
    public String unit;//单位

    public HistoGramFragment(Context context, String[] labels, float[] values, int yTitle) {
        this.context = context;
        this.labels = labels;
        this.values = values;
        this.yTitle = yTitle;
    }

    /**
     * Codes other than 1, 10 or 100 leave the field unchanged, so the previous unit (null at
     * first) is returned; for example, yTitle 10 gives "%".
     */
    public String getUnitText(int yTitle) {
        if (yTitle == 1) {
            unit = "小时";
        }
        if (yTitle == 10) {
            unit = "%";
        }
        if (yTitle == 100) {
            unit = "道";
        }
        return unit;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_histogram_newreport, null);
        histogram = (StudentAnalysisHistogram) v.findViewById(R.id.staticview);
        float[] data = values;
        String[] label = labels;
        popup = new HistogramPopup(context);
        histogram.setYtitleString(yTitle);
        histogram.setNum(label.length);
        histogram.setData(data);
        histogram.setxTitleString(label);

        //自定义的view点击事件
        histogram.setOnChartClickListener(new StudentAnalysisHistogram.ChartClickListener() {
            // Each listener has its own Handler, so removeCallbacksAndMessages(null) clears only
            // the dismiss timers posted by this chart.
            private final Handler handler = new Handler();

            @Override
            public void onBarClick(int index, float x, float y, float val) {
                // val is formatted by AppUtils.formatNumber and given the unit as a suffix; x and
                // y are the tap position used to place the popup.
                showPopup(histogram, AppUtils.formatNumber(val) + getUnitText(yTitle), x, y);
                //加定时消失设置
                handler.removeCallbacksAndMessages(null);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                };
                // Each click drops any pending dismiss before posting its own, so only the latest
                // timer closes the popup.
                handler.postDelayed(runnable, 3000);
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
        }
    }

    public final void showPopup(View v, String val, float x, float y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (popup != null) {
            // A popup that is already showing is dismissed first, so it can be shown again at the
            // new offset.
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup.setValue(val);
            // Centres the popup on x with an 8-pixel nudge; for example, a width of 100 at x 200
            // gives an xOff of 158.
            int xOff = (int) (x - popup.getWidth() / 2 + 8.0F);
            // showAsDropDown anchors the popup below the chart. Subtracting the chart height moves
            // it to the chart top, adding y moves it down to the tap point, and subtracting the
            // popup height plus 5 lifts it just above. For example, a chart height of 600, y of
            // 150 and popup height of 40 give -495.
            int yoff = (int) (-histogram.getHeight() + y - popup.getHeight() - 5.0F);
            popup.showAsDropDown(histogram, xOff, yoff);
        }
    }

    /**
     * A popup window that measures its layout once, so showPopup can compute offsets before the
     * window is shown.
     */
    public class HistogramPopup extends PopupWindow {

        public int height;
        public int width;
        public View contentView;
        public TextView value_tv;

        @SuppressWarnings("deprecation")
        public HistogramPopup(Context context) {
            super(context);
            contentView = LayoutInflater.from(context).inflate(R.layout.toast_histogram, null);
            // measure(0, 0) uses unspecified size specs, which yields the content's natural size
            // before the popup is ever shown.
            contentView.measure(0, 0);
            height = contentView.getMeasuredHeight();
            width = contentView.getMeasuredWidth();
            value_tv = (TextView) contentView.findViewById(R.id.my);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            this.setContentView(contentView);

        }

        public void setValue(String value) {
            if (value_tv != null) {
                value_tv.setText("我的：" + value);
            }
        }

        /**
         * Overridden because the window size is set to WRAP_CONTENT; returning the measured height
         * gives showPopup a real pixel size.
         */
        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }


    }

}

/*
 * Draws an animated bar chart on a fixed 1670 by 400 design grid that is scaled to the view's real
 * size: six y-axis labels with grid lines, a row of x labels and one gradient bar per value.
 * Callers must supply the bar count, data, x labels and y scale before anything is drawn. Each
 * draw posts the view itself as a Runnable, and each run advances animProgress by one and redraws,
 * so unfinished bars grow one percent of the plot height per frame until progress passes 100.
 * Touching a bar reports its 1-based position, an anchor point and its raw value to a listener.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.talnono.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentAnalysisHistogram extends View implements Runnable {
    public interface ChartClickListener {
        void onBarClick(int select, float x, float y, float value);
    }

    private Handler handler = new Handler();
    private Paint gridPaint;
    private Paint dividerPaint;
    private Paint titlePaint;
    private Paint transparentPaint;
    private Paint barPaint;
    private Paint valuePaint;
    private Paint axisTextPaint;
    private Paint hiddenTextPaint;
    private String[] titles;
    /**
     * -1 means not yet set; onDraw draws nothing until setNum gives a non-negative count.
     */
    private int barCount = -1;
    private int[] yLabels;
    /**
     * Growth progress in percent of full bar height, advanced only by run().
     */
    private float animProgress;
    private float[] data;

    private float scaleX;
    private float scaleY;
    /**
     * Divides raw data into the 0 to 100 range the bars are drawn in; set only by setYtitleString.
     */
    float valueScale;
    private ChartClickListener clickListener;

    NumberFormat numberFormat;
    /**
     * 柱子渐变颜色位置
     */
    private float[] gradientPositions = {0, 100};
    private float barValue;
    /**
     * Slot spacing in design units, assigned in onDraw, so touch hit-testing sees 0 until the
     * first draw.
     */
    private int barSpacing;

    public StudentAnalysisHistogram(Context context) {
        this(context, null);
    }

    public StudentAnalysisHistogram(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentAnalysisHistogram(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        gridPaint = new Paint();
        dividerPaint = new Paint();
        titlePaint = new Paint();
        transparentPaint = new Paint();
        barPaint = new Paint();
        valuePaint = new Paint();
        axisTextPaint = new Paint();
        hiddenTextPaint = new Paint();

        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(3);
        gridPaint.setColor(getContext().getResources().getColor(
                R.color.cccccc));
        dividerPaint.setColor(getContext().getResources()
                .getColor(R.color.cccccc));
        titlePaint.setColor(getContext().getResources()
                .getColor(R.color.g333333));
        titlePaint.setTextSize(26);
        transparentPaint.setColor(getContext().getResources().getColor(
                R.color.transparent));
        //柱子
        SweepGradient barShader = new SweepGradient(
                8421548,
                1065484400,
                new int[]{
                        getContext().getResources().getColor(R.color.g01adfd),
                        getContext().getResources().getColor(R.color.g3880e6)

                },
                gradientPositions
        );
        barPaint.setShader(barShader);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(26);
        axisTextPaint.setColor(getContext().getResources().getColor(
                R.color.g333333));
        axisTextPaint.setTextSize(26);
        hiddenTextPaint.setColor(getContext().getResources().getColor(
                R.color.transparent));
        hiddenTextPaint.setTextSize(26);

        gridPaint.setAntiAlias(true);
        dividerPaint.setAntiAlias(true);
        titlePaint.setAntiAlias(true);
        transparentPaint.setAntiAlias(true);
        barPaint.setAntiAlias(true);
        valuePaint.setAntiAlias(true);
        axisTextPaint.setAntiAlias(true);
        hiddenTextPaint.setAntiAlias(true);
    }

    public void setNum(int num) {
        this.barCount = num;
        invalidate();
    }

    public void setData(float[] data) {
        this.data = data;
        invalidate();
    }

    public void setTitle(String[] title) {
        // Stores the x labels as given, without date formatting or a redraw.
        this.titles = title;
    }

    public void setxTitleString(String[] xTitle) {
        titles = formatDates(xTitle);
        invalidate();
    }

    /**
     * Builds the y labels top to bottom as 10, 8, 6, 4, 2, 0 times ytitle, so ytitle 5 gives 50
     * down to 0 and the top label maps to bar value 100. It must run before the first draw, since
     * onDraw reads yLabels and valueScale.
     */
    public void setYtitleString(int ytitle) {
        yLabels = new int[6];
        yLabels[0] = 10;
        yLabels[1] = 8;
        yLabels[2] = 6;
        yLabels[3] = 4;
        yLabels[4] = 2;
        yLabels[5] = 0;
        for (int i = 0; i < yLabels.length; i++) {
            yLabels[i] = yLabels[i] * ytitle;
        }
        if (ytitle == 1) {
            valueScale = ytitle / 10.00f;
        } else {
            // Float division here: ytitle 5 gives 0.5, so a value of 50 becomes 100. ytitle
            // 20 gives 2, so a value of 200 becomes 100.
            valueScale = ytitle / 10f;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || titles == null) {
            return;
        }
        if (barCount < 0) {
            return;
        }
        int axisTextHeight = (int) axisTextPaint.getFontMetrics().descent;
        float mWidth = getWidth();
        float mHeight = getHeight();
        // Every position below is in design units multiplied by these scales; an 835 by 200 view
        // gives 0.5 for both, so the baseline at 346 lands at 173 pixels.
        scaleY = mHeight / 400f;
        scaleX = mWidth / 1670f;
        //绘制刻度值
        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at x 88, rows sit 56 units apart from 72: 72, 128, 184, 240, 296 and 352,
        // each shifted down by the font descent.
        for (int i = 0; i < yLabels.length; i++) {
            canvas.drawText(String.valueOf(yLabels[i]), 88 * scaleX, (72
                    + i * 56) * scaleY + axisTextHeight, axisTextPaint);
        }
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        hiddenTextPaint.setTextAlign(Paint.Align.CENTER);
        //绘制x坐标
        TextPaint xTextPaint = new TextPaint();
        xTextPaint.setColor(getContext().getResources().getColor(
                R.color.g333333));
        xTextPaint.setTextSize(26);
        barSpacing = 50;
        // Label i is centred at 100 + 50 * (i + 1), the slot of bar i; the 20 added to y is in
        // pixels, not design units.
        for (int i = titles.length - 1; i >= 0; i--) {
            canvas.drawText(titles[i], (100 + (i + 1) * barSpacing) * scaleX, 370
                    * scaleY + 20, axisTextPaint);
        }
        for (int i = 0; i < barCount; i++) {
            RectF rect = new RectF();
            rect.left = 95f * scaleX + barSpacing * (i + 1) * scaleX;
            rect.right = 110f * scaleX + barSpacing * (i + 1) * scaleX;
            rect.top = 70f * scaleY;
            rect.bottom = 338f * scaleY;
        }
        //绘制灰色横线
        for (int i = 0; i < 6; i++) {
            // Grid rows keep the label spacing of 56 but start at 66, then rise 6 pixels, running
            // from the axis at x 100 to the right edge.
            canvas.drawLine(100 * scaleX, (66 + i * 56) * scaleY + axisTextHeight - 6, mWidth, (66 + i * 56) *
                    scaleY + axisTextHeight - 6, gridPaint);
        }
        //绘制纵轴
        canvas.drawLine(100 * scaleX, 66 * scaleY + axisTextHeight - 6, 100 * scaleX, 346 * scaleY + axisTextHeight -
                6, gridPaint);

        // Posted from onDraw, so every redraw, including ones the animation did not cause, queues
        // another run().
        handler.postDelayed(this, 1);
        for (int i = 0; i < barCount; i++) {
            RectF rect = new RectF();
            rect.left = 95f * scaleX + barSpacing * (i + 1) * scaleX;
            rect.right = 110f * scaleX + barSpacing * (i + 1) * scaleX;
            //动态颜色柱状图
            SweepGradient barShader = new SweepGradient(
                    mWidth / 2,
                    mHeight / 2,
                    new int[]{
                            getContext().getResources().getColor(R.color.g01adfd),
                            getContext().getResources().getColor(R.color.g3880e6)

                    },
                    gradientPositions
            );
            // Each bar gets a fresh sweep gradient centred on the view, replacing the shader set
            // in initPaints.
            barPaint.setShader(barShader);
            // Bars are filled from the end of data: bar 0 shows data[barCount - 1], so data needs
            // at least barCount entries. With ytitle 10, valueScale is 1 and a value of 45 gives
            // barValue 45.
            barValue = data[barCount - 1 - i] / valueScale;
            // Values of exactly 0 or 100 skip the animation and are drawn at their final height at
            // once.
            if (barValue == 0) {//刻度为0
                rect.top = 346f * scaleY;
            } else if (barValue == 100) {//刻度为10
                rect.top = 70f * scaleY;
            } else {//刻度为1-9
                // A bar stops at its own height once progress reaches it; until then unfinished
                // bars share the height progress / 100 of 276. For barValue 60 at progress 30, top
                // is 346 - 82.8 = 263.2 design units.
                if (animProgress >= barValue) {
                    rect.top = 346f * scaleY - barValue / 100f * 276 * scaleY;
                } else {
                    rect.top = 346f * scaleY - 276f * scaleY * (animProgress / 100f);
                }
            }
            rect.bottom = 346f * scaleY;
            //防止越界，顶到最大刻度
            if (rect.top < 70 * scaleY) {
                // Values above 100 would rise past the top grid row, so their top is capped at the
                // 100 line.
                rect.top = 70 * scaleY;
            }
            canvas.drawRect(rect, barPaint);
        }
    }

    @Override
    public void run() {
        animProgress += 1;
        // Stops once progress passes 100. Since bar heights use animProgress / 100 of
        // 276, the bars finish growing at progress 100, which is the last frame drawn.
        if (animProgress > 100f) {
            return;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        // Only ACTION_DOWN is acted on; every event is consumed by returning true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                for (int i = 0; i < barCount; i++) {
                    // Hit zones reach 25 units (barSpacing / 2 in integer math) past each side of
                    // the bar, so bar i spans 120 + 50i to 185 + 50i and neighbours overlap by 15;
                    // the loop breaks on the first hit, so the lower index wins.
                    float barLeft = 95f * scaleX + barSpacing * (i + 1) * scaleX - barSpacing / 2 * scaleX;
                    float barRight = 110f * scaleX + barSpacing * (i + 1) * scaleX + barSpacing / 2 * scaleX;
                    if (x < barLeft) {
                        continue;
                    } else if (barLeft <= x && x <= barRight) {
                        // Uses the bar's final height rather than the animated one, so a bar still
                        // growing can be hit above its drawn top.
                        float top = 346f * scaleY - data[barCount - 1 - i] / valueScale / 100f * 276 * scaleY;
                        float bottom = 346f * scaleY;
                        //看看y坐标是否有在柱子内
                        if (y < top || y > bottom) {
                            continue;
                        }
                        if (clickListener != null) {
                            Log.e("ss", "x" + x + ";y:" + y);
                            // Reports a 1-based position, x as barLeft plus one slot minus 40
                            // pixels, the bar's top as y, and the unscaled value.
                            clickListener.onBarClick(i + 1, (barLeft + barSpacing * scaleX) - 40f, top, data[barCount - 1 - i]);
                        }
                        break;
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("touch", "ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Log.e("touch", "ACTION_UP");
                break;
        }
        return true;
    }

    public void setOnChartClickListener(ChartClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 格式化时间
     *
     * @param datesStr
     */
    private String[] formatDates(String[] datesStr) {
        // Turns "yyyy-MM-dd" into "MM/dd", one entry per date given.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd");
        // Parses all entries first and formats in a second pass; an entry that fails to parse has
        // its error printed and leaves dates[i] null.
        String[] dateStrings = new String[datesStr.length];
        Date[] dates = new Date[datesStr.length];
        int i = 0;
        for (; i < datesStr.length; i++) {
            try {
                dates[i] = sdf1.parse(datesStr[i]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        for (i = 0; i < datesStr.length; i++) {
            dateStrings[i] = sdf2.format(dates[i]);
        }
        return dateStrings;
    }

}

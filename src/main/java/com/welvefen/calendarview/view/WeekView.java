/*
 * Draws one row of seven day cells from the dates and lunar strings that ScreenUtils.getWeekData
 * returns, so each list needs at least seven entries. Each draw rebuilds cellRects and fills a
 * circle behind today and behind the selected date. It writes lunar text under the other dates and
 * adds dots for eventMap keys that equal a cell's date text. A single tap reports the date under
 * the finger to listener.onClickCurrentWeek.
 */
package com.welvefen.calendarview.view;

import calendarlistener.WeekSelectListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.util.ScreenUtils;

import timeline.CalendarDate;

import java.util.List;
import java.util.Map;

public class WeekView extends WeekCalendarView {
    public List<String> lunarTexts;
    public WeekSelectListener listener;
    public List<CalendarDate> days;


    public WeekView(Context context, CalendarDate initDate, WeekSelectListener listener,
                    Map<String, Object> eventMap) {
        super(context, eventMap);
        this.listener = listener;
        this.initialDateTime = initDate;

        // Initialize the above lists here

        ScreenUtils.CalendarData calendarData = ScreenUtils.getWeekData(initDate);
        lunarTexts = calendarData.lunarTexts;
        days = calendarData.days;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        cellRects.clear();
        for (int i = 0; i < 7; i++) {
            // Each cell spans the full height; a 700-wide view puts column 3 at x 300 to 400.
            Rect cellRect = new Rect(i * viewWidth / 7, 0, i * viewWidth / 7 + viewWidth / 7,
                    viewHeight);
            cellRects.add(cellRect);
            CalendarDate date = days.get(i);

            // Draw day text
            Paint.FontMetricsInt fm = dayPaint.getFontMetricsInt();
            int dayTextY = (cellRect.bottom + cellRect.top - fm.bottom - fm.top) / 2;

            // There is no same-month check here, unlike MonthView, so today is highlighted
            // wherever it falls in the week.
            if (ScreenUtils.isToday(date)) {
                dayPaint.setColor(selectedBackgroundColor);
                int circleRadius = Math.min(Math.min(cellRect.width() / 2, cellRect.height() / 2)
                        , this.circleRadius);
                canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), circleRadius, dayPaint);
                dayPaint.setColor(selectedTextColor);
                canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
            } else if (selectDateTime != null && date.toLocalDate().equals(selectDateTime.toLocalDate())) { // Highlight selected day
                // The selected date gets one filled circle in innerCircleColor rather than
                // MonthView's ring, and today's style wins when both apply.
                int circleRadius = Math.min(Math.min(cellRect.width() / 2, cellRect.height() / 2)
                        , this.circleRadius);
                dayPaint.setColor(innerCircleColor);
                canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), circleRadius, dayPaint);
                dayPaint.setColor(selectedTextColor);
                canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
            } else {
                dayPaint.setColor(normalTextColor);
                canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
                // weekPaint is not recolored here, so the lunar text keeps the weekTextColor set
                // at construction and is indexed by column alone.
                if (showWeekText) {
                    float weekTextY = cellRect.bottom - ScreenUtils.dp2px(getContext(), 5);
                    canvas.drawText(lunarTexts.get(i), cellRect.centerX(), weekTextY, weekPaint);
                }
            }

            // Every map entry is checked for every cell. Type 0 uses a fixed color parsed from the
            // literal, type 1 uses dotColor, and other types keep dayPaint's last color; a
            // non-Integer value fails the cast.
            for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
                String eventDate = entry.getKey();
                int eventType = (int) entry.getValue();
                if (TextUtils.equals(date.toLocalDate().toString(), eventDate)) {
                    if (eventType == 0) {
                        dayPaint.setColor(Color.parseColor("#ff5e65"));
                    } else if (eventType == 1) {
                        dayPaint.setColor(dotColor);
                    }
                    // This offset comes from the field circleRadius in integer math, not from the
                    // local clamped radius: circleRadius 35 gives 25, so the dot sits at (centerX
                    // + 25, centerY - 25).
                    canvas.drawCircle(cellRect.centerX() + circleRadius * 5 / 7,
                            cellRect.centerY() - circleRadius * 5 / 7, dotRadius, dayPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Initialized during construction, after the View constructor has set the context that
     * getContext returns. onTouchEvent sends every touch here.
     */
    public GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    int touchX = (int) e.getX();
                    int touchY = (int) e.getY();

                    // cellRects holds seven rectangles after a draw, so index i matches days. A
                    // tap before the first draw matches nothing, and the listener must be non-null
                    // when a cell is hit.
                    for (int i = 0; i < cellRects.size(); i++) {
                        if (cellRects.get(i).contains(touchX, touchY)) {
                            // 获取当前点击位置对应的日期
                            CalendarDate touchedDate = days.get(i);

                            // Handle date selection logic
                            listener.onClickCurrentWeek(touchedDate);
                            break;
                        }
                    }
                    return true; // 表示成功处理点击事件
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true; // Required for other gestures to be detected
                }
            });
}

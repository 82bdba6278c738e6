/*
 * Draws a six-by-seven grid for the month of initialDateTime from the dates and lunar strings that
 * ScreenUtils.getMonthData returns, so both lists need at least 42 entries. Each draw rebuilds
 * cellRects and styles in-month today, the in-month selected date, other in-month dates and dates
 * of other months differently. It also adds a dot wherever an eventMap key equals a cell's date
 * text. A single tap finds the cell under the finger and tells the listener whether that date is
 * in the previous, next or current month relative to initialDateTime.
 */
package com.welvefen.calendarview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import calendarlistener.DaySelectListener;

import app.util.ScreenUtils;

import timeline.CalendarDate;

import java.util.List;
import java.util.Map;

public class MonthView extends MonthCalendarView {
    public List<String> lunarTexts;
    public List<String> festivalTexts;
    public DaySelectListener listener;
    public List<CalendarDate> days;

    public MonthView(Context context, CalendarDate initDate, DaySelectListener listener,
                     Map<String, Object> eventMap) {
        super(context, eventMap);
        this.initialDateTime = initDate;
        this.listener = listener;
        // Initialize the above lists here
        ScreenUtils.CalendarData calendarData = ScreenUtils.getMonthData(initDate);
        lunarTexts = calendarData.lunarTexts;
        festivalTexts = calendarData.festivalTexts;
        days = calendarData.days;
    }

    /**
     * Draws the lunarTexts entry at row-major index i * 7 + j, 5 dp above the cell bottom. It
     * recolors weekPaint on each call so in-month and other-month cells can differ.
     */
    public final void drawWeekText(Canvas canvas, Rect rect, int weekTextColor, int i, int j) {
        if (showWeekText) {
            weekPaint.setColor(weekTextColor);
            float weekTextY = rect.bottom - ScreenUtils.dp2px(getContext(), 5);// Adjusted for bottom of cell
            canvas.drawText(lunarTexts.get(i * 7 + j), rect.centerX(), weekTextY, weekPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Cleared first so the list ends with exactly 42 rectangles matching days by index. A tap
        // before the first draw finds no rectangle and calls no listener.
        cellRects.clear();
        List<CalendarDate> tempList = days;

        for (int i = 0; i < 6; i++) { // 6 rows for month view
            for (int j = 0; j < 7; j++) { // 7 columns for weekdays
                // Uses integer arithmetic: for a 700 x 600 view, cell i = 1, j = 2 is Rect(200,
                // 100, 300, 200).
                Rect cellRect = new Rect(j * viewWidth / 7, i * viewHeight / 6,
                        j * viewWidth / 7 + viewWidth / 7, i * viewHeight / 6 + viewHeight / 6);
                cellRects.add(cellRect);
                int index = i * 7 + j;
                CalendarDate date = tempList.get(index);

                // Draw day text
                Paint.FontMetricsInt fm = dayPaint.getFontMetricsInt();
                // Sets the baseline that centers the glyphs vertically. fm.top is negative, so
                // with top 100, bottom 200, fm.top -30 and fm.bottom 8 the baseline is (300 - 8 +
                // 30) / 2 = 161.
                int dayTextY = (cellRect.bottom + cellRect.top - fm.bottom - fm.top) / 2;

                // Only dates in initialDateTime's month get today or selection styling. A date
                // from another month is drawn in otherMonthTextColor even if it is today or
                // selected.
                if (ScreenUtils.isSameMonth(date, initialDateTime)) {
                    if (ScreenUtils.isToday(date)) { // 判断是否是今天
                        dayPaint.setColor(selectedBackgroundColor);
                        // The local radius is clamped to half the smaller cell side. It shadows
                        // the field only inside this branch, so the event dot below still uses the
                        // field circleRadius.
                        int circleRadius = Math.min(Math.min(cellRect.width() / 2, cellRect.height() / 2), this.circleRadius);
                        canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), circleRadius, dayPaint);
                        dayPaint.setColor(selectedTextColor);
                        canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
                    } else if (selectDateTime != null && date.toLocalDate().equals(selectDateTime.toLocalDate())) { // Highlight selected day
                        dayPaint.setColor(selectedBackgroundColor);
                        int circleRadius = Math.min(Math.min(cellRect.width() / 2, cellRect.height() / 2), this.circleRadius);
                        canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), circleRadius, dayPaint);
                        dayPaint.setColor(innerCircleColor); // 内圈颜色
                        // Filling a smaller circle over the first leaves a ring innerCircleWidth
                        // wide: radius 40 with width 4 gives a 4 px ring in
                        // selectedBackgroundColor around innerCircleColor.
                        canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), circleRadius - innerCircleWidth, dayPaint); // 绘制内圈
                        dayPaint.setColor(selectedTextColor);
                        canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
                    } else {
                        dayPaint.setColor(normalTextColor);
                        canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
                        drawWeekText(canvas, cellRect, weekTextColor, i, j);
                    }
                } else {
                    dayPaint.setColor(otherMonthTextColor);
                    canvas.drawText(date.getDayOfMonth() + "", cellRect.centerX(), dayTextY, dayPaint);
                    drawWeekText(canvas, cellRect, otherMonthTextColor, i, j);
                }

                // Every map entry is checked for every cell. Keys must equal
                // date.toLocalDate().toString() exactly, and a value that is not an Integer fails
                // the int cast.
                for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
                    String eventDate = entry.getKey();
                    int eventType = (int) entry.getValue();
                    if (TextUtils.equals(date.toLocalDate().toString(), eventDate)) {
                        // Type 0 uses a fixed color parsed from the literal, and type 1 uses
                        // dotColor. Any other type draws the dot in whatever color dayPaint last
                        // held.
                        if (eventType == 0) {
                            dayPaint.setColor(Color.parseColor("#ff5e65"));
                        } else if (eventType == 1) {
                            dayPaint.setColor(dotColor);
                        }
                        // The dot sits up and to the right of center by circleRadius / 2 -
                        // dotRadius: radius 40 and dot radius 4 put it at (centerX + 16, centerY -
                        // 16).
                        canvas.drawCircle(cellRect.centerX() + (circleRadius / 2 - dotRadius), cellRect.centerY() - (circleRadius / 2 - dotRadius), dotRadius, dayPaint);
                    }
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
                    for (int i = 0; i < cellRects.size(); i++) {
                        // Rect.contains excludes the right and bottom edges, so a tap on a shared
                        // border belongs to only one cell, and the loop stops at the first match.
                        if (cellRects.get(i).contains(touchX, touchY)) {
                            CalendarDate touchedDate = days.get(i);
                            // Handle date selection logic
                            if (ScreenUtils.isLastMonth(touchedDate, initialDateTime)) {
                                listener.onClickLastMonth(touchedDate);
                            } else if (ScreenUtils.isNextMonth(touchedDate, initialDateTime)) {
                                listener.onClickNextMonth(touchedDate);
                            } else {
                                listener.onClickCurrentMonth(touchedDate);
                            }
                            break;
                        }
                    }
                    // Returns true even when no cell was hit, so the tap is consumed either way.
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true; // Required for other gestures to be detected
                }
            });
}

/*
 * Builds a swipeable month grid entirely in code. init() creates the weekday header and 42 day
 * cells once; every later change (swipe, jump, tap, new marks) only updates year, month and
 * selectedDay and then calls refresh(), which rewrites each cell's number, click state, dot flag
 * and selection circle. Page changes go through turnTo() or jumpToDate(), which keep the year
 * inside 1990-2030 and notify the pager listener, while a tap changes only the day and notifies
 * the item listener. Nothing is drawn before init(), because refresh() returns while the cell list
 * is empty.
 */
package com.prisavan.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import listener.CalendarItemClickListener;
import listener.CalendarPagerChangeListener;

/**
 * Month calendar of the live schedule (SyllabusActivity, SyllabusCopyActivity), written from its
 * callers: one month of day cells under a row of weekday names, paged a month at a time by a
 * horizontal swipe or {@link #showPreviousMonth()}/{@link #showNextMonth()}; the days handed to
 * {@link #setShowIndicator} carry a dot, the selected day a filled circle. A tapped day is
 * selected and reported to the item listener; a new page selects its first day (today in the
 * current month) and is reported to the pager listener.
 */
public class CalendarView extends LinearLayout {
    /**
     * Bounds for turnTo() and jumpToDate(): paging past December 2030 or before January 1990 does
     * nothing.
     */
    private static final int MIN_YEAR = 1990;
    private static final int MAX_YEAR = 2030;
    /**
     * Header order starts on Sunday, matching the column offset refresh() computes as DAY_OF_WEEK
     * minus SUNDAY.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = Color.parseColor("#ff7a2e");
    private static final int MARK_COLOR = Color.parseColor("#ff7a2e");

    /**
     * Set once per init(); backToToday() reads it but uses the clock instead when the date has
     * changed since.
     */
    private CalendarDay dateInit;
    private int year;
    /**
     * Counted 1-12 and converted to Calendar's 0-based months only where a Calendar is set.
     */
    private int month;
    /**
     * Day of the shown month that gets the circle; turnTo() and jumpToDate() keep it within the
     * month.
     */
    private int selectedDay;
    /**
     * Filled by copying the list given to setShowIndicator, so later adds or removes on the
     * caller's list are not seen.
     */
    private final List<Calendar> indicators = new ArrayList<>();
    /**
     * 42 cells in row-major order, index 0 being the Sunday column of the first week.
     */
    private final List<DayCell> cells = new ArrayList<>();
    private CalendarPagerChangeListener pagerChangeListener;
    private CalendarItemClickListener itemClickListener;
    private GestureDetector gestureDetector;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the cells and shows the current month with today selected. */
    public void init() {
        // Clearing first lets a repeated init() replace the grid instead of appending a second
        // one.
        removeAllViews();
        cells.clear();
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        dateInit = new CalendarDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);

        LinearLayout names = new LinearLayout(getContext());
        for (String name : WEEK_NAMES) {
            TextView label = new TextView(getContext());
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            names.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 36 dp per cell converted to pixels, e.g. 108 px at density 3.0.
        int cellHeight = (int) (36 * getResources().getDisplayMetrics().density);
        // Six weeks cover every month: a 31-day month starting on Saturday has offset 6, so day 31
        // lands at index 36, in the sixth row.
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                DayCell cell = new DayCell(getContext());
                cell.setOnClickListener(onDayClick);
                cells.add(cell);
                week.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignores flings without a start event and flings that move more vertically than
                // horizontally.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A right-to-left swipe goes forward a month, left-to-right goes back.
                if (e2.getX() < e1.getX()) {
                    showNextMonth();
                } else {
                    showPreviousMonth();
                }
                return true;
            }
        });
        // The cells now exist, so this first refresh fills them; any earlier refresh() call
        // returned at once.
        refresh();
    }

    /** The date the calendar was opened on (today at {@link #init()}). */
    public CalendarDay getDateInit() {
        return dateInit;
    }

    /** The selected day as {year, month, day}. */
    public int[] getCurrentDate() {
        return new int[]{year, month, selectedDay};
    }

    /** Marks the days that have a live class (the times of day are ignored). */
    public void setShowIndicator(List<Calendar> marks) {
        indicators.clear();
        // Null clears all marks, the same as an empty list.
        if (marks != null) {
            indicators.addAll(marks);
        }
        refresh();
    }

    public void setOnPagerChangeListener(CalendarPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnItemClickListener(CalendarItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Shows and selects the given day. False (nothing changes) when it is no day of the calendar:
     * month outside 1-12, day past the month's end, year outside the calendar's years.
     */
    public boolean jumpToDate(int year, int month, int day) {
        // daysInMonth rejects dates such as 30 February or 31 April; rejected input leaves the
        // page and selection untouched.
        if (year < MIN_YEAR || year > MAX_YEAR || month < 1 || month > 12
                || day < 1 || day > daysInMonth(year, month)) {
            return false;
        }
        // The pager listener fires only when the month changes; jumping to another day of the
        // shown month just moves the circle and notifies no listener.
        boolean pageChanged = year != this.year || month != this.month;
        this.year = year;
        this.month = month;
        this.selectedDay = day;
        refresh();
        if (pageChanged && pagerChangeListener != null) {
            pagerChangeListener.onPageChanged(getCurrentDate());
        }
        return true;
    }

    public void backToToday() {
        int[] today = dateInit.getDateArray();
        Calendar now = Calendar.getInstance();
        // If the clock has moved to another day since init(), the current date wins; dateInit
        // itself is not updated.
        if (now.get(Calendar.YEAR) != today[0] || now.get(Calendar.MONTH) + 1 != today[1]
                || now.get(Calendar.DAY_OF_MONTH) != today[2]) {
            today = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        }
        // After 2030 this jump returns false and the view stays where it was; the result is not
        // checked.
        jumpToDate(today[0], today[1], today[2]);
    }

    public void showPreviousMonth() {
        // Wraps January back to December of the previous year; turnTo() rejects the year if it
        // falls below 1990.
        if (month == 1) {
            turnTo(year - 1, 12);
        } else {
            turnTo(year, month - 1);
        }
    }

    public void showNextMonth() {
        // Wraps December to January of the next year, subject to the same year check.
        if (month == 12) {
            turnTo(year + 1, 1);
        } else {
            turnTo(year, month + 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A fling ends on ACTION_UP: taking it then keeps the day under the finger from being
        // clicked.
        return gestureDetector != null && gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture from ACTION_DOWN, so later move and up events reach
        // the detector and a fling can be recognised.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void turnTo(int newYear, int newMonth) {
        if (newYear < MIN_YEAR || newYear > MAX_YEAR) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // A page holding today selects today, any other page its 1st; paging from today's month to
        // the next selects day 1.
        int day = now.get(Calendar.YEAR) == newYear && now.get(Calendar.MONTH) + 1 == newMonth
                ? now.get(Calendar.DAY_OF_MONTH) : 1;
        year = newYear;
        month = newMonth;
        selectedDay = day;
        refresh();
        if (pagerChangeListener != null) {
            pagerChangeListener.onPageChanged(getCurrentDate());
        }
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only the date set next counts; getActualMaximum
        // then gives e.g. 29 for February 2024 and 28 for February 2023.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Linear scan of all marks for each day of the month on every refresh.
     */
    private boolean isMarked(int day) {
        for (Calendar mark : indicators) {
            if (mark.get(Calendar.YEAR) == year && mark.get(Calendar.MONTH) + 1 == month
                    && mark.get(Calendar.DAY_OF_MONTH) == day) {
                return true;
            }
        }
        return false;
    }

    private void refresh() {
        // Before init() there are no cells, so calls from setShowIndicator or jumpToDate only
        // store state.
        if (cells.isEmpty()) {
            return;
        }
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // Columns start on Sunday, so a month beginning on Wednesday (DAY_OF_WEEK 4) gives offset
        // 3 and its 1st sits in cell 3.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = daysInMonth(year, month);
        for (int i = 0; i < cells.size(); i++) {
            DayCell cell = cells.get(i);
            // Continuing that example, cell 0 gives day -2 and is blanked, and cell 33 gives day
            // 31.
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                // 0 marks a blank cell; the click handler returns early on it.
                cell.day = 0;
                cell.setText("");
                cell.setClickable(false);
                cell.marked = false;
                cell.setBackground(null);
            } else {
                cell.day = day;
                cell.setText(String.valueOf(day));
                cell.setClickable(true);
                cell.marked = isMarked(day);
                if (day == selectedDay) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(SELECTED_COLOR);
                    cell.setBackground(circle);
                    cell.setTextColor(Color.WHITE);
                } else {
                    cell.setBackground(null);
                    cell.setTextColor(Color.DKGRAY);
                }
            }
            // marked is a plain field the view does not watch, so a redraw is forced for the dot
            // to follow it.
            cell.invalidate();
        }
    }

    /**
     * Shared by all 42 cells; the day comes from the tapped cell, the year and month from the
     * shown page.
     */
    private final OnClickListener onDayClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DayCell cell = (DayCell) v;
            if (cell.day == 0) {
                return;
            }
            // A tap changes only the day, so the pager listener is not called here.
            selectedDay = cell.day;
            refresh();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, new CalendarDay(year, month, cell.day));
            }
        }
    };

    /** A day of the page; a marked day draws a dot under its number. */
    static class DayCell extends TextView {
        /**
         * 0 for a blank cell, otherwise the day of month refresh() gave it.
         */
        int day;
        boolean marked;
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayCell(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            dotPaint.setColor(MARK_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (marked) {
                // 2.5 dp radius, horizontally centred, with the dot's centre two radii above the
                // bottom edge: at density 3.0 that is a 7.5 px radius, 15 px up.
                float radius = 2.5f * getResources().getDisplayMetrics().density;
                canvas.drawCircle(getWidth() / 2f, getHeight() - radius * 2, radius, dotPaint);
            }
        }
    }
}

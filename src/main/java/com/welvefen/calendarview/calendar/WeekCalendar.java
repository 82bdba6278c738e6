/*
 * Shows one week per page, with the page in the middle holding this week, and the selected day is
 * drawn on every page. Each page is a WeekView that gets its week, this class as its tap listener,
 * and the shared point map. The pages currently created are kept in a map, so selecting a day or
 * changing the marks reaches the live pages, while a page created later reads the stored
 * selection. A tap goes to onClickCurrentWeek, which stores the day, pushes it to the live pages
 * and then tells the click listener.
 */
package com.welvefen.calendarview.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvefen.calendarview.listener.OnWeekClickListener;
import com.welvefen.calendarview.listener.OnWeekPageChangeListener;
import com.welvefen.calendarview.view.WeekView;

import calendarlistener.WeekSelectListener;
import timeline.CalendarDate;

import java.util.HashMap;
import java.util.Map;

/**
 * A pager of weeks (one WeekView a page) around this week: a tap selects a day and reports it, paging reports the
 * new week, and the days of the point map get a dot.
 */
public class WeekCalendar extends ViewPager implements WeekSelectListener {
    /**
     * About 500 pages lie on each side of this week, so the pager reaches roughly 9.6 years back
     * and forward.
     */
    static final int PAGES = 1000;
    static final int TODAY_PAGE = PAGES / 2;

    private final CalendarDate today = new CalendarDate();
    /**
     * Holds only the pages the pager has created and not yet destroyed, keyed by page position.
     */
    private final Map<Integer, WeekView> shown = new HashMap<>();
    private Map<String, Object> pointMap = new HashMap<>();
    private CalendarDate selected;
    private OnWeekClickListener clickListener;
    private OnWeekPageChangeListener pageListener;

    public WeekCalendar(Context context) {
        this(context, null);
    }

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same pointMap object is passed to every page. setMapPointList refills it
                // rather than replacing it.
                WeekView view = new WeekView(getContext(), weekOf(position), WeekCalendar.this, pointMap);
                view.setSelectDateTime(selected);
                container.addView(view);
                shown.put(position, view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                shown.remove(position);
            }
        });
        // This runs before the page listener is added, so the first jump to this week is never
        // reported.
        setCurrentItem(TODAY_PAGE, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) pageListener.onWeekPageChange(weekOf(position));
            }
        });
    }

    /** A day of the week shown on the page. */
    CalendarDate weekOf(int position) {
        // Page 500 gives today and page 497 gives the same weekday three weeks earlier.
        return today.plusWeeks(position - TODAY_PAGE);
    }

    public void setOnClickWeekCalendarListener(OnWeekClickListener listener) {
        clickListener = listener;
    }

    public void setOnWeekCalendarPageChangeListener(OnWeekPageChangeListener listener) {
        pageListener = listener;
    }

    /** Marks days: the keys are "yyyy-MM-dd", the values 0 or 1 pick the dot's colour. */
    public void setMapPointList(Map<String, Object> map) {
        pointMap.clear();
        pointMap.putAll(map);
        for (WeekView v : shown.values()) v.invalidate();
    }

    /** Shows the week of the day and selects it. */
    public void selectDate(int year, int month, int day) {
        CalendarDate date = new CalendarDate(year, month, day);
        select(date);
        // The difference in milliseconds between the two week starts is rounded, so a day of 23 or
        // 25 hours still counts as whole weeks. For example, two weeks minus one hour is 1.994
        // weeks and rounds to 2.
        double weeks = (startOfWeek(date).getTimeInMillis() - startOfWeek(today).getTimeInMillis()) / (7.0 * 24 * 3600 * 1000);
        setCurrentItem(TODAY_PAGE + (int) Math.round(weeks), false);
    }

    static CalendarDate startOfWeek(CalendarDate d) {
        // Steps back to the day whose getDayOfWeek is 1. A day with value 4 moves back 3 days, and
        // a day with value 1 stays where it is.
        return d.plusDays(1 - d.getDayOfWeek());
    }

    private void select(CalendarDate date) {
        selected = date;
        for (WeekView v : shown.values()) v.setSelectDateTime(date);
    }

    @Override
    public void onClickCurrentWeek(CalendarDate date) {
        select(date);
        if (clickListener != null) clickListener.onWeekClick(date);
    }
}

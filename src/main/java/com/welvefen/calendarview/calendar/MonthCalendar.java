package com.welvefen.calendarview.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvefen.calendarview.listener.OnMonthClickListener;
import com.welvefen.calendarview.listener.OnMonthPageChangeListener;
import com.welvefen.calendarview.view.MonthView;

import calendarlistener.DaySelectListener;
import timeline.CalendarDate;

import java.util.HashMap;
import java.util.Map;

/**
 * A pager of months (one MonthView a page) around this month: a tap on a day selects and reports it (a day of the
 * month before or after pages there first), paging reports the new month, and the days of the point map get a dot.
 */
public class MonthCalendar extends ViewPager implements DaySelectListener {
    static final int PAGES = 1000;
    static final int TODAY_PAGE = PAGES / 2;

    private final CalendarDate today = new CalendarDate();
    private final Map<Integer, MonthView> shown = new HashMap<>();
    private Map<String, Object> pointMap = new HashMap<>();
    private CalendarDate selected;
    private OnMonthClickListener clickListener;
    private OnMonthPageChangeListener pageListener;

    public MonthCalendar(Context context) {
        this(context, null);
    }

    public MonthCalendar(Context context, AttributeSet attrs) {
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
                MonthView view = new MonthView(getContext(), monthOf(position), MonthCalendar.this, pointMap);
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
        setCurrentItem(TODAY_PAGE, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) pageListener.onMonthPageChange(monthOf(position));
            }
        });
    }

    /** The first day of the month shown on the page. */
    CalendarDate monthOf(int position) {
        return today.firstDayOfMonth().plusMonths(position - TODAY_PAGE);
    }

    public void setOnClickMonthCalendarListener(OnMonthClickListener listener) {
        clickListener = listener;
    }

    public void setOnMonthCalendarPageChangeListener(OnMonthPageChangeListener listener) {
        pageListener = listener;
    }

    /** Marks days: the keys are "yyyy-MM-dd", the values 0 or 1 pick the dot's colour. */
    public void setMapPointList(Map<String, Object> map) {
        pointMap.clear();
        pointMap.putAll(map);
        for (MonthView v : shown.values()) v.invalidate();
    }

    /** Shows the month of the day and selects it. */
    public void selectDate(int year, int month, int day) {
        selectDate(year, month, day, false);
    }

    /** As selectDate(y, m, d), scrolling to the month when smoothScroll. */
    public void selectDate(int year, int month, int day, boolean smoothScroll) {
        CalendarDate date = new CalendarDate(year, month, day);
        select(date);
        int months = (date.getYear() - today.getYear()) * 12 + date.getMonth() - today.getMonth();
        setCurrentItem(TODAY_PAGE + months, smoothScroll);
    }

    private void select(CalendarDate date) {
        selected = date;
        for (MonthView v : shown.values()) v.setSelectDateTime(date);
    }

    @Override
    public void onClickCurrentMonth(CalendarDate date) {
        select(date);
        if (clickListener != null) clickListener.onMonthClick(date);
    }

    @Override
    public void onClickLastMonth(CalendarDate date) {
        setCurrentItem(getCurrentItem() - 1, true);
        onClickCurrentMonth(date);
    }

    @Override
    public void onClickNextMonth(CalendarDate date) {
        setCurrentItem(getCurrentItem() + 1, true);
        onClickCurrentMonth(date);
    }
}

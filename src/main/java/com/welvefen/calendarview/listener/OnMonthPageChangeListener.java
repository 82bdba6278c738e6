package com.welvefen.calendarview.listener;

import timeline.CalendarDate;

/** The month calendar paged to another month (the date is a day of it). */
public interface OnMonthPageChangeListener {
    void onMonthPageChange(CalendarDate date);
}

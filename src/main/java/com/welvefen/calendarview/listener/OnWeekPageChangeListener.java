package com.welvefen.calendarview.listener;

import timeline.CalendarDate;

/** The week calendar paged to another week (the date is a day of it). */
public interface OnWeekPageChangeListener {
    void onWeekPageChange(CalendarDate date);
}

package com.welvefen.calendarview.listener;

import timeline.CalendarDate;

/** A tap on a day of the month calendar. */
public interface OnMonthClickListener {
    void onMonthClick(CalendarDate date);
}

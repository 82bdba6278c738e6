package com.welvefen.calendarview.listener;

import timeline.CalendarDate;

/** A tap on a day of the week calendar. */
public interface OnWeekClickListener {
    void onWeekClick(CalendarDate date);
}

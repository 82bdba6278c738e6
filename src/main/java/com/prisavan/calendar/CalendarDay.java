package com.prisavan.calendar;

/**
 * A day of the live schedule's calendar ({@link CalendarView}): year, month (1-12) and day of
 * month, as the schedule screens read it through {@link #getDateArray()}.
 */
public class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** {year, month, day}, month counted from 1. */
    public int[] getDateArray() {
        return new int[]{year, month, day};
    }
}
